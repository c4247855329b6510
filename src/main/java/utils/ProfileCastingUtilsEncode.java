/*
 * Turns the profile held in ProfileSingleton into a ProfileJSON whose answers carry numeric
 * element ids, using tables that map localized display strings to integers. The constructor only
 * keeps the Context, and init_tables must run before convert, because convert reads the tables and
 * every table field is null until init_tables assigns it. init_tables builds each table from
 * string resources of that Context, so a profile value encodes only if it exactly equals the
 * resource text resolved when the tables were built. convert then reads the singleton field by
 * field, wraps each answer in a ProfileOptionElementJSON inside a ProfileOptionJSON with a fixed
 * option id, and appends these in a fixed order. encode_interest is a separate single-value lookup
 * that rebuilds the interest table on every call, so it works with or without init_tables.
 */
package utils;

import android.content.Context;

import com.elrebex.fairtime.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.ProfileJSON;
import models.ProfileOptionElementJSON;
import models.ProfileOptionJSON;
import models.ProfileSingleton;

/**
 * Holds one Context and a set of string-to-id tables. After a single init_tables call one instance
 * can encode any number of profiles, since convert only reads the tables and never changes them;
 * only encode_interest replaces a table, and it refills it with the same pairs.
 */
public class ProfileCastingUtilsEncode {
    /**
     * Source of every string resource used as a table key; all keys depend on the configuration
     * this Context has when init_tables or encode_interest runs.
     */
    private Context context;

    private HashMap<String, Integer> general_questions;
    /**
     * Nationality display string to id 1..96, used for option 1.
     */
    private HashMap<String, Integer> nationality;
    private HashMap<String, Integer> native_language;
    /**
     * Language display string to id 1..41; convert uses this one table for both the native
     * language (option 2) and the list of spoken languages (option 3), so both share one
     * numbering.
     */
    private HashMap<String, Integer> languages;
    /**
     * Maps true to 1 and false to 2; used for the gender and has-children answers.
     */
    private HashMap<Boolean, Integer> bool_table;
    private HashMap<String, Integer> age;
    /**
     * Country display string to id 1..71, used for option 6.
     */
    private HashMap<String, Integer> country;
    /**
     * City display string to an id; besides cities_1..52 it holds one extra entry with id 53.
     */
    private HashMap<String, Integer> city;
    /**
     * Education level display string to id 1..10, used for option 8.
     */
    private HashMap<String, Integer> education;
    /**
     * Marital status display string to id 1..5, used for option 9.
     */
    private HashMap<String, Integer> marital_status;
    /**
     * Household role display string to id 1..5, used for option 11.
     */
    private HashMap<String, Integer> rol_home;
    private int people_home;
    private HashMap<Boolean, Integer> childrens;
    private int nchildens;
    /**
     * Children's age band to id 1..5; the keys are fixed literals, not resources, so the singleton
     * must hold exactly these texts, such as "3-7".
     */
    private HashMap<String, Integer> age_childrens;
    /**
     * Job display string to id 1..55, used for option 15.
     */
    private HashMap<String, Integer> job;
    /**
     * Salary band display string to id 1..6, used for option 16.
     */
    private HashMap<String, Integer> Salary;
    /**
     * Yes/no question text to id 1..26, in the same order that convert uses for its question list.
     */
    private HashMap<String, Integer> questionsyn;
    /**
     * Hobby display string to id 1..31; convert sends -1 for any hobby not found here.
     */
    private HashMap<String, Integer> hobbies_int;
    /**
     * Interest field display string to id 1..45; filled by init_tables and rebuilt with identical
     * pairs by every encode_interest call.
     */
    private HashMap<String, Integer> interest_fields_int;
    /**
     * Brand display string to id 1..182; convert sends -1 for any brand not found here.
     */
    private HashMap<String, Integer> brands_int;
    /**
     * This class is in charge of providing the correct matching between the profile inserted by the user
     * and the encoded version on the server side.
     *
     * @param activity The calling activity.
     */
    public ProfileCastingUtilsEncode(Context activity) {

        // Only the Context is stored; no table exists yet, so calling convert before init_tables
        // fails on the first lookup with a NullPointerException.
        context = activity;

    }
    /**
     * This method is in charge of initialize the tables used by the class.
     *
     */
    public void init_tables(){
        // initialization methods
        this.nationality = new HashMap<>();
        // Every table is a fresh HashMap, so calling init_tables again rebuilds the tables from
        // scratch under the Context's current strings rather than adding to the old entries.
        this.native_language = new HashMap<>();
        this.languages = new HashMap<>();
        this.bool_table = new HashMap<>();
        this.age = new HashMap<>();
        this.country = new HashMap<>();
        this.city = new HashMap<>();
        this.education = new HashMap<>();
        this.marital_status = new HashMap<>();
        this.rol_home = new HashMap<>();
        this.people_home= 0;
        this.childrens = new HashMap<>();
        this.nchildens= 0;
        this.age_childrens = new HashMap<>();
        this.job = new HashMap<>();
        this.Salary = new HashMap<>();
        this.questionsyn = new HashMap<>();
        this.hobbies_int = new HashMap<>();
        this.interest_fields_int = new HashMap<>();
        this.brands_int = new HashMap<>();
        // Ids follow resource order, so education1 is 1 and education10 is 10. If two of these
        // strings resolve to the same text, HashMap.put overwrites and that text ends up with the
        // later, larger id.
        this.education.put(context.getString(R.string.education1), 1);
        this.education.put(context.getString(R.string.education2), 2);
        this.education.put(context.getString(R.string.education3), 3);
        this.education.put(context.getString(R.string.education4), 4);
        this.education.put(context.getString(R.string.education5), 5);
        this.education.put(context.getString(R.string.education6), 6);
        this.education.put(context.getString(R.string.education7), 7);
        this.education.put(context.getString(R.string.education8), 8);
        this.education.put(context.getString(R.string.education9), 9);
        this.education.put(context.getString(R.string.education10), 10);

        // Age brackets use literal keys rather than resources, so they do not change with the
        // language; ids rise with the bracket, from "12-14" as 1 up to "+65" as 8.
        age.put("12-14",1);
        age.put("15-17",2);
        age.put("18-26",3);
        age.put("27-35",4);
        age.put("36-46",5);
        age.put("47-54",6);
        age.put("55-65",7);
        age.put("+65",8);

        // Marital status strings get ids 1..5 in resource order; a repeated text would keep only
        // the last id put.
        marital_status.put(context.getString(R.string.marital_status_1), 1);
        marital_status.put(context.getString(R.string.marital_status_2), 2);
        marital_status.put(context.getString(R.string.marital_status_3), 3);
        marital_status.put(context.getString(R.string.marital_status_4), 4);
        marital_status.put(context.getString(R.string.marital_status_5), 5);

        // Household role strings get ids 1..5 in resource order; convert looks up the singleton's
        // role text here for option 11.
        rol_home.put(context.getString(R.string.family_rol_1), 1);
        rol_home.put(context.getString(R.string.family_rol_2), 2);
        rol_home.put(context.getString(R.string.family_rol_3), 3);
        rol_home.put(context.getString(R.string.family_rol_4), 4);
        rol_home.put(context.getString(R.string.family_rol_5), 5);

        // Children's age bands use literal keys with ids 1..5 from youngest to oldest; convert
        // looks up each entry of the singleton's list here for option 14.
        age_childrens.put("<3",1);
        age_childrens.put("3-7",2);
        age_childrens.put("8-14",3);
        age_childrens.put("15-18",4);
        age_childrens.put("+18",5);

        // The 55 job strings get ids equal to their resource suffix, so job_12 encodes as 12; the
        // server side is expected to share this numbering, so reordering these lines changes the
        // ids that are sent.
        job.put(context.getString(R.string.job_1),1);
        job.put(context.getString(R.string.job_2),2);
        job.put(context.getString(R.string.job_3),3);
        job.put(context.getString(R.string.job_4),4);
        job.put(context.getString(R.string.job_5),5);
        job.put(context.getString(R.string.job_6),6);
        job.put(context.getString(R.string.job_7),7);
        job.put(context.getString(R.string.job_8),8);
        job.put(context.getString(R.string.job_9),9);
        job.put(context.getString(R.string.job_10),10);
        job.put(context.getString(R.string.job_11),11);
        job.put(context.getString(R.string.job_12),12);
        job.put(context.getString(R.string.job_13),13);
        job.put(context.getString(R.string.job_14),14);
        job.put(context.getString(R.string.job_15),15);
        job.put(context.getString(R.string.job_16),16);
        job.put(context.getString(R.string.job_17),17);
        job.put(context.getString(R.string.job_18),18);
        job.put(context.getString(R.string.job_19),19);
        job.put(context.getString(R.string.job_20),20);
        job.put(context.getString(R.string.job_21),21);
        job.put(context.getString(R.string.job_22),22);
        job.put(context.getString(R.string.job_23),23);
        job.put(context.getString(R.string.job_24),24);
        job.put(context.getString(R.string.job_25),25);
        job.put(context.getString(R.string.job_26),26);
        job.put(context.getString(R.string.job_27),27);
        job.put(context.getString(R.string.job_28),28);
        job.put(context.getString(R.string.job_29),29);
        job.put(context.getString(R.string.job_30),30);
        job.put(context.getString(R.string.job_31),31);
        job.put(context.getString(R.string.job_32),32);
        job.put(context.getString(R.string.job_33),33);
        job.put(context.getString(R.string.job_34),34);
        job.put(context.getString(R.string.job_35),35);
        job.put(context.getString(R.string.job_36),36);
        job.put(context.getString(R.string.job_37),37);
        job.put(context.getString(R.string.job_38),38);
        job.put(context.getString(R.string.job_39),39);
        job.put(context.getString(R.string.job_40),40);
        job.put(context.getString(R.string.job_41),41);
        job.put(context.getString(R.string.job_42),42);
        job.put(context.getString(R.string.job_43),43);
        job.put(context.getString(R.string.job_44),44);
        job.put(context.getString(R.string.job_45),45);
        job.put(context.getString(R.string.job_46),46);
        job.put(context.getString(R.string.job_47),47);
        job.put(context.getString(R.string.job_48),48);
        job.put(context.getString(R.string.job_49),49);
        job.put(context.getString(R.string.job_50),50);
        job.put(context.getString(R.string.job_51),51);
        job.put(context.getString(R.string.job_52),52);
        job.put(context.getString(R.string.job_53),53);
        job.put(context.getString(R.string.job_54),54);
        job.put(context.getString(R.string.job_55),55);

        // Salary bands get ids 1..6 in resource order, used for option 16.
        Salary.put(context.getString(R.string.salary_1),1);
        Salary.put(context.getString(R.string.salary_2),2);
        Salary.put(context.getString(R.string.salary_3),3);
        Salary.put(context.getString(R.string.salary_4),4);
        Salary.put(context.getString(R.string.salary_5),5);
        Salary.put(context.getString(R.string.salary_6),6);

        // The 26 yes/no question texts get ids 1..26; convert builds its own list of the same
        // strings in the same order and derives the option ids from the list position instead.
        questionsyn.put(context.getString(R.string.profileynq1),1);
        questionsyn.put(context.getString(R.string.profileynq2),2);
        questionsyn.put(context.getString(R.string.profileynq3),3);
        questionsyn.put(context.getString(R.string.profileynq4),4);
        questionsyn.put(context.getString(R.string.profileynq5),5);
        questionsyn.put(context.getString(R.string.profileynq6),6);
        questionsyn.put(context.getString(R.string.profileynq7),7);
        questionsyn.put(context.getString(R.string.profileynq8),8);
        questionsyn.put(context.getString(R.string.profileynq9),9);
        questionsyn.put(context.getString(R.string.profileynq10),10);
        questionsyn.put(context.getString(R.string.profileynq11),11);
        questionsyn.put(context.getString(R.string.profileynq12),12);
        questionsyn.put(context.getString(R.string.profileynq13),13);
        questionsyn.put(context.getString(R.string.profileynq14),14);
        questionsyn.put(context.getString(R.string.profileynq15),15);
        questionsyn.put(context.getString(R.string.profileynq16),16);
        questionsyn.put(context.getString(R.string.profileynq17),17);
        questionsyn.put(context.getString(R.string.profileynq18),18);
        questionsyn.put(context.getString(R.string.profileynq19),19);
        questionsyn.put(context.getString(R.string.profileynq20),20);
        questionsyn.put(context.getString(R.string.profileynq21),21);
        questionsyn.put(context.getString(R.string.profileynq22),22);
        questionsyn.put(context.getString(R.string.profileynq23),23);
        questionsyn.put(context.getString(R.string.profileynq24),24);
        questionsyn.put(context.getString(R.string.profileynq25),25);
        questionsyn.put(context.getString(R.string.profileynq26),26);

        // The 96 nationality strings get ids matching their resource suffix; convert unboxes the
        // lookup result directly, so a nationality text absent from this table makes convert
        // throw.
        nationality.put(context.getString(R.string.nationalities_1), 1);
        nationality.put(context.getString(R.string.nationalities_2), 2);
        nationality.put(context.getString(R.string.nationalities_3), 3);
        nationality.put(context.getString(R.string.nationalities_4), 4);
        nationality.put(context.getString(R.string.nationalities_5), 5);
        nationality.put(context.getString(R.string.nationalities_6), 6);
        nationality.put(context.getString(R.string.nationalities_7), 7);
        nationality.put(context.getString(R.string.nationalities_8), 8);
        nationality.put(context.getString(R.string.nationalities_9), 9);
        nationality.put(context.getString(R.string.nationalities_10), 10);
        nationality.put(context.getString(R.string.nationalities_11), 11);
        nationality.put(context.getString(R.string.nationalities_12), 12);
        nationality.put(context.getString(R.string.nationalities_13), 13);
        nationality.put(context.getString(R.string.nationalities_14), 14);
        nationality.put(context.getString(R.string.nationalities_15), 15);
        nationality.put(context.getString(R.string.nationalities_16), 16);
        nationality.put(context.getString(R.string.nationalities_17), 17);
        nationality.put(context.getString(R.string.nationalities_18), 18);
        nationality.put(context.getString(R.string.nationalities_19), 19);
        nationality.put(context.getString(R.string.nationalities_20), 20);
        nationality.put(context.getString(R.string.nationalities_21), 21);
        nationality.put(context.getString(R.string.nationalities_22), 22);
        nationality.put(context.getString(R.string.nationalities_23), 23);
        nationality.put(context.getString(R.string.nationalities_24), 24);
        nationality.put(context.getString(R.string.nationalities_25), 25);
        nationality.put(context.getString(R.string.nationalities_26), 26);
        nationality.put(context.getString(R.string.nationalities_27), 27);
        nationality.put(context.getString(R.string.nationalities_28), 28);
        nationality.put(context.getString(R.string.nationalities_29), 29);
        nationality.put(context.getString(R.string.nationalities_30), 30);
        nationality.put(context.getString(R.string.nationalities_31), 31);
        nationality.put(context.getString(R.string.nationalities_32), 32);
        nationality.put(context.getString(R.string.nationalities_33), 33);
        nationality.put(context.getString(R.string.nationalities_34), 34);
        nationality.put(context.getString(R.string.nationalities_35), 35);
        nationality.put(context.getString(R.string.nationalities_36), 36);
        nationality.put(context.getString(R.string.nationalities_37), 37);
        nationality.put(context.getString(R.string.nationalities_38), 38);
        nationality.put(context.getString(R.string.nationalities_39), 39);
        nationality.put(context.getString(R.string.nationalities_40), 40);
        nationality.put(context.getString(R.string.nationalities_41), 41);
        nationality.put(context.getString(R.string.nationalities_42), 42);
        nationality.put(context.getString(R.string.nationalities_43), 43);
        nationality.put(context.getString(R.string.nationalities_44), 44);
        nationality.put(context.getString(R.string.nationalities_45), 45);
        nationality.put(context.getString(R.string.nationalities_46), 46);
        nationality.put(context.getString(R.string.nationalities_47), 47);
        nationality.put(context.getString(R.string.nationalities_48), 48);
        nationality.put(context.getString(R.string.nationalities_49), 49);
        nationality.put(context.getString(R.string.nationalities_50), 50);
        nationality.put(context.getString(R.string.nationalities_51), 51);
        nationality.put(context.getString(R.string.nationalities_52), 52);
        nationality.put(context.getString(R.string.nationalities_53), 53);
        nationality.put(context.getString(R.string.nationalities_54), 54);
        nationality.put(context.getString(R.string.nationalities_55), 55);
        nationality.put(context.getString(R.string.nationalities_56), 56);
        nationality.put(context.getString(R.string.nationalities_57), 57);
        nationality.put(context.getString(R.string.nationalities_58), 58);
        nationality.put(context.getString(R.string.nationalities_59), 59);
        nationality.put(context.getString(R.string.nationalities_60), 60);
        nationality.put(context.getString(R.string.nationalities_61), 61);
        nationality.put(context.getString(R.string.nationalities_62), 62);
        nationality.put(context.getString(R.string.nationalities_63), 63);
        nationality.put(context.getString(R.string.nationalities_64), 64);
        nationality.put(context.getString(R.string.nationalities_65), 65);
        nationality.put(context.getString(R.string.nationalities_66), 66);
        nationality.put(context.getString(R.string.nationalities_67), 67);
        nationality.put(context.getString(R.string.nationalities_68), 68);
        nationality.put(context.getString(R.string.nationalities_69), 69);
        nationality.put(context.getString(R.string.nationalities_70), 70);
        nationality.put(context.getString(R.string.nationalities_71), 71);
        nationality.put(context.getString(R.string.nationalities_72), 72);
        nationality.put(context.getString(R.string.nationalities_73), 73);
        nationality.put(context.getString(R.string.nationalities_74), 74);
        nationality.put(context.getString(R.string.nationalities_75), 75);
        nationality.put(context.getString(R.string.nationalities_76), 76);
        nationality.put(context.getString(R.string.nationalities_77), 77);
        nationality.put(context.getString(R.string.nationalities_78), 78);
        nationality.put(context.getString(R.string.nationalities_79), 79);
        nationality.put(context.getString(R.string.nationalities_80), 80);
        nationality.put(context.getString(R.string.nationalities_81), 81);
        nationality.put(context.getString(R.string.nationalities_82), 82);
        nationality.put(context.getString(R.string.nationalities_83), 83);
        nationality.put(context.getString(R.string.nationalities_84), 84);
        nationality.put(context.getString(R.string.nationalities_85), 85);
        nationality.put(context.getString(R.string.nationalities_86), 86);
        nationality.put(context.getString(R.string.nationalities_87), 87);
        nationality.put(context.getString(R.string.nationalities_88), 88);
        nationality.put(context.getString(R.string.nationalities_89), 89);
        nationality.put(context.getString(R.string.nationalities_90), 90);
        nationality.put(context.getString(R.string.nationalities_91), 91);
        nationality.put(context.getString(R.string.nationalities_92), 92);
        nationality.put(context.getString(R.string.nationalities_93), 93);
        nationality.put(context.getString(R.string.nationalities_94), 94);
        nationality.put(context.getString(R.string.nationalities_95), 95);
        nationality.put(context.getString(R.string.nationalities_96), 96);

        // The 71 country strings get ids matching their resource suffix, read by convert for
        // option 6.
        country.put(context.getString(R.string.countries_1), 1);
        country.put(context.getString(R.string.countries_2), 2);
        country.put(context.getString(R.string.countries_3), 3);
        country.put(context.getString(R.string.countries_4), 4);
        country.put(context.getString(R.string.countries_5), 5);
        country.put(context.getString(R.string.countries_6), 6);
        country.put(context.getString(R.string.countries_7), 7);
        country.put(context.getString(R.string.countries_8), 8);
        country.put(context.getString(R.string.countries_9), 9);
        country.put(context.getString(R.string.countries_10), 10);
        country.put(context.getString(R.string.countries_11), 11);
        country.put(context.getString(R.string.countries_12), 12);
        country.put(context.getString(R.string.countries_13), 13);
        country.put(context.getString(R.string.countries_14), 14);
        country.put(context.getString(R.string.countries_15), 15);
        country.put(context.getString(R.string.countries_16), 16);
        country.put(context.getString(R.string.countries_17), 17);
        country.put(context.getString(R.string.countries_18), 18);
        country.put(context.getString(R.string.countries_19), 19);
        country.put(context.getString(R.string.countries_20), 20);
        country.put(context.getString(R.string.countries_21), 21);
        country.put(context.getString(R.string.countries_22), 22);
        country.put(context.getString(R.string.countries_23), 23);
        country.put(context.getString(R.string.countries_24), 24);
        country.put(context.getString(R.string.countries_25), 25);
        country.put(context.getString(R.string.countries_26), 26);
        country.put(context.getString(R.string.countries_27), 27);
        country.put(context.getString(R.string.countries_28), 28);
        country.put(context.getString(R.string.countries_29), 29);
        country.put(context.getString(R.string.countries_30), 30);
        country.put(context.getString(R.string.countries_31), 31);
        country.put(context.getString(R.string.countries_32), 32);
        country.put(context.getString(R.string.countries_33), 33);
        country.put(context.getString(R.string.countries_34), 34);
        country.put(context.getString(R.string.countries_35), 35);
        country.put(context.getString(R.string.countries_36), 36);
        country.put(context.getString(R.string.countries_37), 37);
        country.put(context.getString(R.string.countries_38), 38);
        country.put(context.getString(R.string.countries_39), 39);
        country.put(context.getString(R.string.countries_40), 40);
        country.put(context.getString(R.string.countries_41), 41);
        country.put(context.getString(R.string.countries_42), 42);
        country.put(context.getString(R.string.countries_43), 43);
        country.put(context.getString(R.string.countries_44), 44);
        country.put(context.getString(R.string.countries_45), 45);
        country.put(context.getString(R.string.countries_46), 46);
        country.put(context.getString(R.string.countries_47), 47);
        country.put(context.getString(R.string.countries_48), 48);
        country.put(context.getString(R.string.countries_49), 49);
        country.put(context.getString(R.string.countries_50), 50);
        country.put(context.getString(R.string.countries_51), 51);
        country.put(context.getString(R.string.countries_52), 52);
        country.put(context.getString(R.string.countries_53), 53);
        country.put(context.getString(R.string.countries_54), 54);
        country.put(context.getString(R.string.countries_55), 55);
        country.put(context.getString(R.string.countries_56), 56);
        country.put(context.getString(R.string.countries_57), 57);
        country.put(context.getString(R.string.countries_58), 58);
        country.put(context.getString(R.string.countries_59), 59);
        country.put(context.getString(R.string.countries_60), 60);
        country.put(context.getString(R.string.countries_61), 61);
        country.put(context.getString(R.string.countries_62), 62);
        country.put(context.getString(R.string.countries_63), 63);
        country.put(context.getString(R.string.countries_64), 64);
        country.put(context.getString(R.string.countries_65), 65);
        country.put(context.getString(R.string.countries_66), 66);
        country.put(context.getString(R.string.countries_67), 67);
        country.put(context.getString(R.string.countries_68), 68);
        country.put(context.getString(R.string.countries_69), 69);
        country.put(context.getString(R.string.countries_70), 70);
        country.put(context.getString(R.string.countries_71), 71);

        // The 41 language strings get ids matching their resource suffix; both the native-language
        // answer and every spoken-language answer are looked up here.
        languages.put(context.getString(R.string.languages_1), 1);
        languages.put(context.getString(R.string.languages_2), 2);
        languages.put(context.getString(R.string.languages_3), 3);
        languages.put(context.getString(R.string.languages_4), 4);
        languages.put(context.getString(R.string.languages_5), 5);
        languages.put(context.getString(R.string.languages_6), 6);
        languages.put(context.getString(R.string.languages_7), 7);
        languages.put(context.getString(R.string.languages_8), 8);
        languages.put(context.getString(R.string.languages_9), 9);
        languages.put(context.getString(R.string.languages_10), 10);
        languages.put(context.getString(R.string.languages_11), 11);
        languages.put(context.getString(R.string.languages_12), 12);
        languages.put(context.getString(R.string.languages_13), 13);
        languages.put(context.getString(R.string.languages_14), 14);
        languages.put(context.getString(R.string.languages_15), 15);
        languages.put(context.getString(R.string.languages_16), 16);
        languages.put(context.getString(R.string.languages_17), 17);
        languages.put(context.getString(R.string.languages_18), 18);
        languages.put(context.getString(R.string.languages_19), 19);
        languages.put(context.getString(R.string.languages_20), 20);
        languages.put(context.getString(R.string.languages_21), 21);
        languages.put(context.getString(R.string.languages_22), 22);
        languages.put(context.getString(R.string.languages_23), 23);
        languages.put(context.getString(R.string.languages_24), 24);
        languages.put(context.getString(R.string.languages_25), 25);
        languages.put(context.getString(R.string.languages_26), 26);
        languages.put(context.getString(R.string.languages_27), 27);
        languages.put(context.getString(R.string.languages_28), 28);
        languages.put(context.getString(R.string.languages_29), 29);
        languages.put(context.getString(R.string.languages_30), 30);
        languages.put(context.getString(R.string.languages_31), 31);
        languages.put(context.getString(R.string.languages_32), 32);
        languages.put(context.getString(R.string.languages_33), 33);
        languages.put(context.getString(R.string.languages_34), 34);
        languages.put(context.getString(R.string.languages_35), 35);
        languages.put(context.getString(R.string.languages_36), 36);
        languages.put(context.getString(R.string.languages_37), 37);
        languages.put(context.getString(R.string.languages_38), 38);
        languages.put(context.getString(R.string.languages_39), 39);
        languages.put(context.getString(R.string.languages_40), 40);
        languages.put(context.getString(R.string.languages_41), 41);

        // The only_spain entry is put first with id 53 and cities_1..52 follow; if only_spain
        // resolved to the same text as some cities_n, the later put would leave that text with id
        // n instead of 53.
        city.put(context.getString(R.string.only_spain), 53);
        city.put(context.getString(R.string.cities_1), 1);
        city.put(context.getString(R.string.cities_2), 2);
        city.put(context.getString(R.string.cities_3), 3);
        city.put(context.getString(R.string.cities_4), 4);
        city.put(context.getString(R.string.cities_5), 5);
        city.put(context.getString(R.string.cities_6), 6);
        city.put(context.getString(R.string.cities_7), 7);
        city.put(context.getString(R.string.cities_8), 8);
        city.put(context.getString(R.string.cities_9), 9);
        city.put(context.getString(R.string.cities_10), 10);
        city.put(context.getString(R.string.cities_11), 11);
        city.put(context.getString(R.string.cities_12), 12);
        city.put(context.getString(R.string.cities_13), 13);
        city.put(context.getString(R.string.cities_14), 14);
        city.put(context.getString(R.string.cities_15), 15);
        city.put(context.getString(R.string.cities_16), 16);
        city.put(context.getString(R.string.cities_17), 17);
        city.put(context.getString(R.string.cities_18), 18);
        city.put(context.getString(R.string.cities_19), 19);
        city.put(context.getString(R.string.cities_20), 20);
        city.put(context.getString(R.string.cities_21), 21);
        city.put(context.getString(R.string.cities_22), 22);
        city.put(context.getString(R.string.cities_23), 23);
        city.put(context.getString(R.string.cities_24), 24);
        city.put(context.getString(R.string.cities_25), 25);
        city.put(context.getString(R.string.cities_26), 26);
        city.put(context.getString(R.string.cities_27), 27);
        city.put(context.getString(R.string.cities_28), 28);
        city.put(context.getString(R.string.cities_29), 29);
        city.put(context.getString(R.string.cities_30), 30);
        city.put(context.getString(R.string.cities_31), 31);
        city.put(context.getString(R.string.cities_32), 32);
        city.put(context.getString(R.string.cities_33), 33);
        city.put(context.getString(R.string.cities_34), 34);
        city.put(context.getString(R.string.cities_35), 35);
        city.put(context.getString(R.string.cities_36), 36);
        city.put(context.getString(R.string.cities_37), 37);
        city.put(context.getString(R.string.cities_38), 38);
        city.put(context.getString(R.string.cities_39), 39);
        city.put(context.getString(R.string.cities_40), 40);
        city.put(context.getString(R.string.cities_41), 41);
        city.put(context.getString(R.string.cities_42), 42);
        city.put(context.getString(R.string.cities_43), 43);
        city.put(context.getString(R.string.cities_44), 44);
        city.put(context.getString(R.string.cities_45), 45);
        city.put(context.getString(R.string.cities_46), 46);
        city.put(context.getString(R.string.cities_47), 47);
        city.put(context.getString(R.string.cities_48), 48);
        city.put(context.getString(R.string.cities_49), 49);
        city.put(context.getString(R.string.cities_50), 50);
        city.put(context.getString(R.string.cities_51), 51);
        city.put(context.getString(R.string.cities_52), 52);
        // Boolean answers encode as 1 for true and 2 for false; the yes/no loop in convert uses
        // the same pairing inline.
        bool_table.put(true, 1);
        bool_table.put(false, 2);
        // The 45 interest strings get ids matching their resource suffix; encode_interest fills
        // the same table with the same pairs.
        interest_fields_int.put(context.getString(R.string.interest_1),1);
        interest_fields_int.put(context.getString(R.string.interest_2),2);
        interest_fields_int.put(context.getString(R.string.interest_3),3);
        interest_fields_int.put(context.getString(R.string.interest_4),4);
        interest_fields_int.put(context.getString(R.string.interest_5),5);
        interest_fields_int.put(context.getString(R.string.interest_6),6);
        interest_fields_int.put(context.getString(R.string.interest_7),7);
        interest_fields_int.put(context.getString(R.string.interest_8),8);
        interest_fields_int.put(context.getString(R.string.interest_9),9);
        interest_fields_int.put(context.getString(R.string.interest_10),10);
        interest_fields_int.put(context.getString(R.string.interest_11),11);
        interest_fields_int.put(context.getString(R.string.interest_12),12);
        interest_fields_int.put(context.getString(R.string.interest_13),13);
        interest_fields_int.put(context.getString(R.string.interest_14),14);
        interest_fields_int.put(context.getString(R.string.interest_15),15);
        interest_fields_int.put(context.getString(R.string.interest_16),16);
        interest_fields_int.put(context.getString(R.string.interest_17),17);
        interest_fields_int.put(context.getString(R.string.interest_18),18);
        interest_fields_int.put(context.getString(R.string.interest_19),19);
        interest_fields_int.put(context.getString(R.string.interest_20),20);
        interest_fields_int.put(context.getString(R.string.interest_21),21);
        interest_fields_int.put(context.getString(R.string.interest_22),22);
        interest_fields_int.put(context.getString(R.string.interest_23),23);
        interest_fields_int.put(context.getString(R.string.interest_24),24);
        interest_fields_int.put(context.getString(R.string.interest_25),25);
        interest_fields_int.put(context.getString(R.string.interest_26),26);
        interest_fields_int.put(context.getString(R.string.interest_27),27);
        interest_fields_int.put(context.getString(R.string.interest_28),28);
        interest_fields_int.put(context.getString(R.string.interest_29),29);
        interest_fields_int.put(context.getString(R.string.interest_30),30);
        interest_fields_int.put(context.getString(R.string.interest_31),31);
        interest_fields_int.put(context.getString(R.string.interest_32),32);
        interest_fields_int.put(context.getString(R.string.interest_33),33);
        interest_fields_int.put(context.getString(R.string.interest_34),34);
        interest_fields_int.put(context.getString(R.string.interest_35),35);
        interest_fields_int.put(context.getString(R.string.interest_36),36);
        interest_fields_int.put(context.getString(R.string.interest_37),37);
        interest_fields_int.put(context.getString(R.string.interest_38),38);
        interest_fields_int.put(context.getString(R.string.interest_39),39);
        interest_fields_int.put(context.getString(R.string.interest_40),40);
        interest_fields_int.put(context.getString(R.string.interest_41),41);
        interest_fields_int.put(context.getString(R.string.interest_42),42);
        interest_fields_int.put(context.getString(R.string.interest_43),43);
        interest_fields_int.put(context.getString(R.string.interest_44),44);
        interest_fields_int.put(context.getString(R.string.interest_45),45);
        // The 31 hobby strings get ids matching their resource suffix; convert checks membership
        // first, so unknown hobbies do not throw.
        hobbies_int.put(context.getString(R.string.hobbies_1),1);
        hobbies_int.put(context.getString(R.string.hobbies_2),2);
        hobbies_int.put(context.getString(R.string.hobbies_3),3);
        hobbies_int.put(context.getString(R.string.hobbies_4),4);
        hobbies_int.put(context.getString(R.string.hobbies_5),5);
        hobbies_int.put(context.getString(R.string.hobbies_6),6);
        hobbies_int.put(context.getString(R.string.hobbies_7),7);
        hobbies_int.put(context.getString(R.string.hobbies_8),8);
        hobbies_int.put(context.getString(R.string.hobbies_9),9);
        hobbies_int.put(context.getString(R.string.hobbies_10),10);
        hobbies_int.put(context.getString(R.string.hobbies_11),11);
        hobbies_int.put(context.getString(R.string.hobbies_12),12);
        hobbies_int.put(context.getString(R.string.hobbies_13),13);
        hobbies_int.put(context.getString(R.string.hobbies_14),14);
        hobbies_int.put(context.getString(R.string.hobbies_15),15);
        hobbies_int.put(context.getString(R.string.hobbies_16),16);
        hobbies_int.put(context.getString(R.string.hobbies_17),17);
        hobbies_int.put(context.getString(R.string.hobbies_18),18);
        hobbies_int.put(context.getString(R.string.hobbies_19),19);
        hobbies_int.put(context.getString(R.string.hobbies_20),20);
        hobbies_int.put(context.getString(R.string.hobbies_21),21);
        hobbies_int.put(context.getString(R.string.hobbies_22),22);
        hobbies_int.put(context.getString(R.string.hobbies_23),23);
        hobbies_int.put(context.getString(R.string.hobbies_24),24);
        hobbies_int.put(context.getString(R.string.hobbies_25),25);
        hobbies_int.put(context.getString(R.string.hobbies_26),26);
        hobbies_int.put(context.getString(R.string.hobbies_27),27);
        hobbies_int.put(context.getString(R.string.hobbies_28),28);
        hobbies_int.put(context.getString(R.string.hobbies_29),29);
        hobbies_int.put(context.getString(R.string.hobbies_30),30);
        hobbies_int.put(context.getString(R.string.hobbies_31),31);
        // The 182 brand strings get ids matching their resource suffix; as with hobbies and
        // interests, convert sends -1 for a brand not in this table.
        brands_int.put(context.getString(R.string.brand_1),1);
        brands_int.put(context.getString(R.string.brand_2),2);
        brands_int.put(context.getString(R.string.brand_3),3);
        brands_int.put(context.getString(R.string.brand_4),4);
        brands_int.put(context.getString(R.string.brand_5),5);
        brands_int.put(context.getString(R.string.brand_6),6);
        brands_int.put(context.getString(R.string.brand_7),7);
        brands_int.put(context.getString(R.string.brand_8),8);
        brands_int.put(context.getString(R.string.brand_9),9);
        brands_int.put(context.getString(R.string.brand_10),10);
        brands_int.put(context.getString(R.string.brand_11),11);
        brands_int.put(context.getString(R.string.brand_12),12);
        brands_int.put(context.getString(R.string.brand_13),13);
        brands_int.put(context.getString(R.string.brand_14),14);
        brands_int.put(context.getString(R.string.brand_15),15);
        brands_int.put(context.getString(R.string.brand_16),16);
        brands_int.put(context.getString(R.string.brand_17),17);
        brands_int.put(context.getString(R.string.brand_18),18);
        brands_int.put(context.getString(R.string.brand_19),19);
        brands_int.put(context.getString(R.string.brand_20),20);
        brands_int.put(context.getString(R.string.brand_21),21);
        brands_int.put(context.getString(R.string.brand_22),22);
        brands_int.put(context.getString(R.string.brand_23),23);
        brands_int.put(context.getString(R.string.brand_24),24);
        brands_int.put(context.getString(R.string.brand_25),25);
        brands_int.put(context.getString(R.string.brand_26),26);
        brands_int.put(context.getString(R.string.brand_27),27);
        brands_int.put(context.getString(R.string.brand_28),28);
        brands_int.put(context.getString(R.string.brand_29),29);
        brands_int.put(context.getString(R.string.brand_30),30);
        brands_int.put(context.getString(R.string.brand_31),31);
        brands_int.put(context.getString(R.string.brand_32),32);
        brands_int.put(context.getString(R.string.brand_33),33);
        brands_int.put(context.getString(R.string.brand_34),34);
        brands_int.put(context.getString(R.string.brand_35),35);
        brands_int.put(context.getString(R.string.brand_36),36);
        brands_int.put(context.getString(R.string.brand_37),37);
        brands_int.put(context.getString(R.string.brand_38),38);
        brands_int.put(context.getString(R.string.brand_39),39);
        brands_int.put(context.getString(R.string.brand_40),40);
        brands_int.put(context.getString(R.string.brand_41),41);
        brands_int.put(context.getString(R.string.brand_42),42);
        brands_int.put(context.getString(R.string.brand_43),43);
        brands_int.put(context.getString(R.string.brand_44),44);
        brands_int.put(context.getString(R.string.brand_45),45);
        brands_int.put(context.getString(R.string.brand_46),46);
        brands_int.put(context.getString(R.string.brand_47),47);
        brands_int.put(context.getString(R.string.brand_48),48);
        brands_int.put(context.getString(R.string.brand_49),49);
        brands_int.put(context.getString(R.string.brand_50),50);
        brands_int.put(context.getString(R.string.brand_51),51);
        brands_int.put(context.getString(R.string.brand_52),52);
        brands_int.put(context.getString(R.string.brand_53),53);
        brands_int.put(context.getString(R.string.brand_54),54);
        brands_int.put(context.getString(R.string.brand_55),55);
        brands_int.put(context.getString(R.string.brand_56),56);
        brands_int.put(context.getString(R.string.brand_57),57);
        brands_int.put(context.getString(R.string.brand_58),58);
        brands_int.put(context.getString(R.string.brand_59),59);
        brands_int.put(context.getString(R.string.brand_60),60);
        brands_int.put(context.getString(R.string.brand_61),61);
        brands_int.put(context.getString(R.string.brand_62),62);
        brands_int.put(context.getString(R.string.brand_63),63);
        brands_int.put(context.getString(R.string.brand_64),64);
        brands_int.put(context.getString(R.string.brand_65),65);
        brands_int.put(context.getString(R.string.brand_66),66);
        brands_int.put(context.getString(R.string.brand_67),67);
        brands_int.put(context.getString(R.string.brand_68),68);
        brands_int.put(context.getString(R.string.brand_69),69);
        brands_int.put(context.getString(R.string.brand_70),70);
        brands_int.put(context.getString(R.string.brand_71),71);
        brands_int.put(context.getString(R.string.brand_72),72);
        brands_int.put(context.getString(R.string.brand_73),73);
        brands_int.put(context.getString(R.string.brand_74),74);
        brands_int.put(context.getString(R.string.brand_75),75);
        brands_int.put(context.getString(R.string.brand_76),76);
        brands_int.put(context.getString(R.string.brand_77),77);
        brands_int.put(context.getString(R.string.brand_78),78);
        brands_int.put(context.getString(R.string.brand_79),79);
        brands_int.put(context.getString(R.string.brand_80),80);
        brands_int.put(context.getString(R.string.brand_81),81);
        brands_int.put(context.getString(R.string.brand_82),82);
        brands_int.put(context.getString(R.string.brand_83),83);
        brands_int.put(context.getString(R.string.brand_84),84);
        brands_int.put(context.getString(R.string.brand_85),85);
        brands_int.put(context.getString(R.string.brand_86),86);
        brands_int.put(context.getString(R.string.brand_87),87);
        brands_int.put(context.getString(R.string.brand_88),88);
        brands_int.put(context.getString(R.string.brand_89),89);
        brands_int.put(context.getString(R.string.brand_90),90);
        brands_int.put(context.getString(R.string.brand_91),91);
        brands_int.put(context.getString(R.string.brand_92),92);
        brands_int.put(context.getString(R.string.brand_93),93);
        brands_int.put(context.getString(R.string.brand_94),94);
        brands_int.put(context.getString(R.string.brand_95),95);
        brands_int.put(context.getString(R.string.brand_96),96);
        brands_int.put(context.getString(R.string.brand_97),97);
        brands_int.put(context.getString(R.string.brand_98),98);
        brands_int.put(context.getString(R.string.brand_99),99);
        brands_int.put(context.getString(R.string.brand_100),100);
        brands_int.put(context.getString(R.string.brand_101),101);
        brands_int.put(context.getString(R.string.brand_102),102);
        brands_int.put(context.getString(R.string.brand_103),103);
        brands_int.put(context.getString(R.string.brand_104),104);
        brands_int.put(context.getString(R.string.brand_105),105);
        brands_int.put(context.getString(R.string.brand_106),106);
        brands_int.put(context.getString(R.string.brand_107),107);
        brands_int.put(context.getString(R.string.brand_108),108);
        brands_int.put(context.getString(R.string.brand_109),109);
        brands_int.put(context.getString(R.string.brand_110),110);
        brands_int.put(context.getString(R.string.brand_111),111);
        brands_int.put(context.getString(R.string.brand_112),112);
        brands_int.put(context.getString(R.string.brand_113),113);
        brands_int.put(context.getString(R.string.brand_114),114);
        brands_int.put(context.getString(R.string.brand_115),115);
        brands_int.put(context.getString(R.string.brand_116),116);
        brands_int.put(context.getString(R.string.brand_117),117);
        brands_int.put(context.getString(R.string.brand_118),118);
        brands_int.put(context.getString(R.string.brand_119),119);
        brands_int.put(context.getString(R.string.brand_120),120);
        brands_int.put(context.getString(R.string.brand_121),121);
        brands_int.put(context.getString(R.string.brand_122),122);
        brands_int.put(context.getString(R.string.brand_123),123);
        brands_int.put(context.getString(R.string.brand_124),124);
        brands_int.put(context.getString(R.string.brand_125),125);
        brands_int.put(context.getString(R.string.brand_126),126);
        brands_int.put(context.getString(R.string.brand_127),127);
        brands_int.put(context.getString(R.string.brand_128),128);
        brands_int.put(context.getString(R.string.brand_129),129);
        brands_int.put(context.getString(R.string.brand_130),130);
        brands_int.put(context.getString(R.string.brand_131),131);
        brands_int.put(context.getString(R.string.brand_132),132);
        brands_int.put(context.getString(R.string.brand_133),133);
        brands_int.put(context.getString(R.string.brand_134),134);
        brands_int.put(context.getString(R.string.brand_135),135);
        brands_int.put(context.getString(R.string.brand_136),136);
        brands_int.put(context.getString(R.string.brand_137),137);
        brands_int.put(context.getString(R.string.brand_138),138);
        brands_int.put(context.getString(R.string.brand_139),139);
        brands_int.put(context.getString(R.string.brand_140),140);
        brands_int.put(context.getString(R.string.brand_141),141);
        brands_int.put(context.getString(R.string.brand_142),142);
        brands_int.put(context.getString(R.string.brand_143),143);
        brands_int.put(context.getString(R.string.brand_144),144);
        brands_int.put(context.getString(R.string.brand_145),145);
        brands_int.put(context.getString(R.string.brand_146),146);
        brands_int.put(context.getString(R.string.brand_147),147);
        brands_int.put(context.getString(R.string.brand_148),148);
        brands_int.put(context.getString(R.string.brand_149),149);
        brands_int.put(context.getString(R.string.brand_150),150);
        brands_int.put(context.getString(R.string.brand_151),151);
        brands_int.put(context.getString(R.string.brand_152),152);
        brands_int.put(context.getString(R.string.brand_153),153);
        brands_int.put(context.getString(R.string.brand_154),154);
        brands_int.put(context.getString(R.string.brand_155),155);
        brands_int.put(context.getString(R.string.brand_156),156);
        brands_int.put(context.getString(R.string.brand_157),157);
        brands_int.put(context.getString(R.string.brand_158),158);
        brands_int.put(context.getString(R.string.brand_159),159);
        brands_int.put(context.getString(R.string.brand_160),160);
        brands_int.put(context.getString(R.string.brand_161),161);
        brands_int.put(context.getString(R.string.brand_162),162);
        brands_int.put(context.getString(R.string.brand_163),163);
        brands_int.put(context.getString(R.string.brand_164),164);
        brands_int.put(context.getString(R.string.brand_165),165);
        brands_int.put(context.getString(R.string.brand_166),166);
        brands_int.put(context.getString(R.string.brand_167),167);
        brands_int.put(context.getString(R.string.brand_168),168);
        brands_int.put(context.getString(R.string.brand_169),169);
        brands_int.put(context.getString(R.string.brand_170),170);
        brands_int.put(context.getString(R.string.brand_171),171);
        brands_int.put(context.getString(R.string.brand_172),172);
        brands_int.put(context.getString(R.string.brand_173),173);
        brands_int.put(context.getString(R.string.brand_174),174);
        brands_int.put(context.getString(R.string.brand_175),175);
        brands_int.put(context.getString(R.string.brand_176),176);
        brands_int.put(context.getString(R.string.brand_177),177);
        brands_int.put(context.getString(R.string.brand_178),178);
        brands_int.put(context.getString(R.string.brand_179),179);
        brands_int.put(context.getString(R.string.brand_180),180);
        brands_int.put(context.getString(R.string.brand_181),181);
        brands_int.put(context.getString(R.string.brand_182),182);

    }

    /**
     * Returns the interest id for one display string by rebuilding the interest table and looking
     * the string up, so it needs no earlier init_tables call. The result of get is an Integer
     * unboxed to int, so a string that is not one of the 45 interest texts makes this method throw
     * NullPointerException instead of returning a sentinel. Example: the text of interest_7
     * returns 7.
     */
    public int encode_interest(String interest){
        // Replacing the field also changes the table convert reads, but since the same 45 pairs
        // are put back, convert's results are unaffected.
        interest_fields_int = new HashMap<>();
        interest_fields_int.put(context.getString(R.string.interest_1),1);
        interest_fields_int.put(context.getString(R.string.interest_2),2);
        interest_fields_int.put(context.getString(R.string.interest_3),3);
        interest_fields_int.put(context.getString(R.string.interest_4),4);
        interest_fields_int.put(context.getString(R.string.interest_5),5);
        interest_fields_int.put(context.getString(R.string.interest_6),6);
        interest_fields_int.put(context.getString(R.string.interest_7),7);
        interest_fields_int.put(context.getString(R.string.interest_8),8);
        interest_fields_int.put(context.getString(R.string.interest_9),9);
        interest_fields_int.put(context.getString(R.string.interest_10),10);
        interest_fields_int.put(context.getString(R.string.interest_11),11);
        interest_fields_int.put(context.getString(R.string.interest_12),12);
        interest_fields_int.put(context.getString(R.string.interest_13),13);
        interest_fields_int.put(context.getString(R.string.interest_14),14);
        interest_fields_int.put(context.getString(R.string.interest_15),15);
        interest_fields_int.put(context.getString(R.string.interest_16),16);
        interest_fields_int.put(context.getString(R.string.interest_17),17);
        interest_fields_int.put(context.getString(R.string.interest_18),18);
        interest_fields_int.put(context.getString(R.string.interest_19),19);
        interest_fields_int.put(context.getString(R.string.interest_20),20);
        interest_fields_int.put(context.getString(R.string.interest_21),21);
        interest_fields_int.put(context.getString(R.string.interest_22),22);
        interest_fields_int.put(context.getString(R.string.interest_23),23);
        interest_fields_int.put(context.getString(R.string.interest_24),24);
        interest_fields_int.put(context.getString(R.string.interest_25),25);
        interest_fields_int.put(context.getString(R.string.interest_26),26);
        interest_fields_int.put(context.getString(R.string.interest_27),27);
        interest_fields_int.put(context.getString(R.string.interest_28),28);
        interest_fields_int.put(context.getString(R.string.interest_29),29);
        interest_fields_int.put(context.getString(R.string.interest_30),30);
        interest_fields_int.put(context.getString(R.string.interest_31),31);
        interest_fields_int.put(context.getString(R.string.interest_32),32);
        interest_fields_int.put(context.getString(R.string.interest_33),33);
        interest_fields_int.put(context.getString(R.string.interest_34),34);
        interest_fields_int.put(context.getString(R.string.interest_35),35);
        interest_fields_int.put(context.getString(R.string.interest_36),36);
        interest_fields_int.put(context.getString(R.string.interest_37),37);
        interest_fields_int.put(context.getString(R.string.interest_38),38);
        interest_fields_int.put(context.getString(R.string.interest_39),39);
        interest_fields_int.put(context.getString(R.string.interest_40),40);
        interest_fields_int.put(context.getString(R.string.interest_41),41);
        interest_fields_int.put(context.getString(R.string.interest_42),42);
        interest_fields_int.put(context.getString(R.string.interest_43),43);
        interest_fields_int.put(context.getString(R.string.interest_44),44);
        interest_fields_int.put(context.getString(R.string.interest_45),45);
        // The lookup uses the strings as resolved now, so a value saved under another language
        // configuration misses and the unboxing throws.
        return interest_fields_int.get(interest);
    }


    /**
     * Builds a new ProfileJSON from the current ProfileSingleton values; init_tables must have run
     * first. Each single-answer field becomes an option with one element holding the display text
     * as name and its table id; the list fields (languages, children's ages, hobbies, interests,
     * brands) become one option with one element per entry. Lookups for single answers, languages
     * and children's ages unbox directly and throw on an unknown value, while hobbies, interests
     * and brands fall back to id -1. Nothing is cached, so each call reflects the singleton at
     * that moment.
     */
    public ProfileJSON convert() {
        // basic information
        // Information from the loaded question
        ProfileJSON profile = new ProfileJSON();
        // question and answer are reassigned to fresh objects before each field, so no element is
        // shared between options.
        ProfileOptionJSON question = new ProfileOptionJSON();
        ProfileOptionElementJSON answer = new ProfileOptionElementJSON();
        // The option list is filled in the order the fields are processed below, which is the
        // order the resulting JSON lists them.
        profile.profile_option = new ArrayList<>();
        // Every field is read from the one shared singleton instance, which must already hold the
        // user's answers when convert runs.
        String nationalityaux= ProfileSingleton.getInstance().getNationality();
        // HashMap.get yields null for an unknown key, and assigning that to int throws
        // NullPointerException, so a nationality text that is not a table key aborts the whole
        // conversion.
        int encoding= nationality.get(nationalityaux);
        answer.name = nationalityaux;
        answer.profile_option_element_id = encoding;
        // Option id 1 marks the nationality answer; these option ids are fixed numbers the
        // receiving side must share.
        question.profile_option_id = 1;
        question.profile_option_element = new ArrayList<>();
        question.profile_option_element.add(answer);
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // The native language is encoded through the languages table, so for example the text of
        // languages_3 becomes id 3 under option 2.
        String native_languageaux = ProfileSingleton.getInstance().getNative_language();
        encoding= languages.get(native_languageaux);
        answer.name = native_languageaux;
        answer.profile_option_element_id = encoding;
        question.profile_option_id = 2;
        question.profile_option_element = new ArrayList<>();
        question.profile_option_element.add(answer);
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // Spoken languages form one option (id 3) with one element per entry; an empty list yields
        // option 3 with no elements.
        List<String> languagesaux= ProfileSingleton.getInstance().getLanguages();
        question.profile_option_id = 3;
        question.profile_option_element = new ArrayList<>();
        // Each entry gets its own element object; the answer created just above is replaced on the
        // first pass and is not added.
        for(int i= 0; i<languagesaux.size(); i++){
            answer= new ProfileOptionElementJSON();
            // Unboxed directly, so one unknown language in the list throws and no profile is
            // returned.
            encoding= languages.get(languagesaux.get(i));
            answer.profile_option_element_id = encoding;
            answer.name = languagesaux.get(i);
            question.profile_option_element.add(answer);
        }
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // Gender is a boolean; bool_table turns true into 1 and false into 2.
        boolean genderaux= ProfileSingleton.getInstance().isGender();
        encoding= bool_table.get(genderaux);
        // Concatenating with "" yields the text "true" or "false" as the element name.
        answer.name = genderaux + "";
        answer.profile_option_element_id = encoding;
        question.profile_option_id = 4;
        question.profile_option_element = new ArrayList<>();
        question.profile_option_element.add(answer);
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // Country lookup for option 6; an unknown text throws as with nationality.
        String countrieaux= ProfileSingleton.getInstance().getCountry();
        encoding= country.get(countrieaux);
        answer.name = countrieaux;
        answer.profile_option_element_id = encoding;
        question.profile_option_id = 6;
        question.profile_option_element = new ArrayList<>();
        question.profile_option_element.add(answer);
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // The city text is read only to fill the element name.
        String cityaux= ProfileSingleton.getInstance().getCity();
        // The element id is fixed at 53, the value init_tables gives the only_spain entry,
        // whatever city was chosen; for a chosen city of cities_5 the element is still id 53 with
        // that city's text as its name.
        encoding= 53;
        answer.name = cityaux;
        answer.profile_option_element_id = encoding;
        question.profile_option_id = 7;
        question.profile_option_element = new ArrayList<>();
        question.profile_option_element.add(answer);
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // Education lookup for option 8, ids 1..10.
        String educationaux= ProfileSingleton.getInstance().getEducation();
        encoding= education.get(educationaux);
        answer.name = educationaux;
        answer.profile_option_element_id = encoding;
        question.profile_option_id = 8;
        question.profile_option_element = new ArrayList<>();
        question.profile_option_element.add(answer);
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // Marital status lookup for option 9, ids 1..5.
        String marital_statusaux= ProfileSingleton.getInstance().getMarital_status();
        encoding= marital_status.get(marital_statusaux);
        answer.name = marital_statusaux;
        answer.profile_option_element_id = encoding;
        question.profile_option_id = 9;
        question.profile_option_element = new ArrayList<>();
        question.profile_option_element.add(answer);
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // The household size is stored as a number, so it is encoded by arithmetic instead of a
        // table.
        int people_homeaux= ProfileSingleton.getInstance().getPeople_home();
        // The id is the count plus one, so 0 people gives id 1 and 3 people gives id 4; no range
        // check is made, and a count of Integer.MAX_VALUE would wrap to a negative id.
        encoding= people_homeaux+1;
        answer.name = people_homeaux +"";
        answer.profile_option_element_id = encoding;
        question.profile_option_id = 10;
        question.profile_option_element = new ArrayList<>();
        question.profile_option_element.add(answer);
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // Household role lookup for option 11, ids 1..5.
        String rol_homeaux= ProfileSingleton.getInstance().getRol_home();
        encoding= rol_home.get(rol_homeaux);
        answer.name = rol_homeaux;
        answer.profile_option_element_id = encoding;
        question.profile_option_id = 11;
        question.profile_option_element = new ArrayList<>();
        question.profile_option_element.add(answer);
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // Has-children flag goes through bool_table, giving 1 for true and 2 for false under
        // option 12.
        boolean qchildrenaux= ProfileSingleton.getInstance().isChildrens();
        encoding= bool_table.get(qchildrenaux);
        answer.name = qchildrenaux + "";
        answer.profile_option_element_id = encoding;
        question.profile_option_id = 12;
        question.profile_option_element = new ArrayList<>();
        question.profile_option_element.add(answer);
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // The number of children is encoded like the household size.
        int nchildrensaux= ProfileSingleton.getInstance().getNchildens();
        // Count plus one, so no children gives id 1 and two children gives id 3; this is sent
        // whatever the has-children flag says.
        encoding= nchildrensaux+1;
        answer.name = nchildrensaux+"";
        answer.profile_option_element_id = encoding;
        question.profile_option_id = 13;
        question.profile_option_element = new ArrayList<>();
        question.profile_option_element.add(answer);
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // Children's age bands form option 14 with one element per entry, looked up in the literal
        // age_childrens table.
        List<String> ageaux= ProfileSingleton.getInstance().getAge_childrens();
        question.profile_option_id = 14;
        question.profile_option_element = new ArrayList<>();
        // An empty list produces option 14 with no elements.
        for(int i= 0; i<ageaux.size(); i++){
            answer= new ProfileOptionElementJSON();
            // A band text not among "<3", "3-7", "8-14", "15-18", "+18" throws on unboxing.
            encoding= age_childrens.get(ageaux.get(i));
            answer.profile_option_element_id = encoding;
            answer.name = ageaux.get(i);
            question.profile_option_element.add(answer);
        }
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // Job lookup for option 15, ids 1..55.
        String jobaux= ProfileSingleton.getInstance().getJob();
        encoding= job.get(jobaux);
        answer.name = jobaux;
        answer.profile_option_element_id = encoding;
        question.profile_option_id = 15;
        question.profile_option_element = new ArrayList<>();
        question.profile_option_element.add(answer);
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // Salary lookup for option 16, ids 1..6.
        String salaryaux= ProfileSingleton.getInstance().getSalary();
        encoding= Salary.get(salaryaux);
        answer.name = salaryaux;
        answer.profile_option_element_id = encoding;
        question.profile_option_id = 16;
        question.profile_option_element = new ArrayList<>();
        question.profile_option_element.add(answer);
        profile.profile_option.add(question);
        // Questions
        HashMap<String, Boolean> ynquestionsaux= ProfileSingleton.getInstance().getQuestionsyn();
        // Yes/no questions take consecutive option ids starting at 17, one per question, so with
        // all 26 questions they use 17..42, just below the hobbies id 43.
        encoding= 17;
        // The list fixes the question order; position i in it is both the key looked up in the
        // singleton's map and the offset added to 17.
        List<String> listquesions = new ArrayList<>();
        listquesions.add(context.getString(R.string.profileynq1));
        listquesions.add(context.getString(R.string.profileynq2));
        listquesions.add(context.getString(R.string.profileynq3));
        listquesions.add(context.getString(R.string.profileynq4));
        listquesions.add(context.getString(R.string.profileynq5));
        listquesions.add(context.getString(R.string.profileynq6));
        listquesions.add(context.getString(R.string.profileynq7));
        listquesions.add(context.getString(R.string.profileynq8));
        listquesions.add(context.getString(R.string.profileynq9));
        listquesions.add(context.getString(R.string.profileynq10));
        listquesions.add(context.getString(R.string.profileynq11));
        listquesions.add(context.getString(R.string.profileynq12));
        listquesions.add(context.getString(R.string.profileynq13));
        listquesions.add(context.getString(R.string.profileynq14));
        listquesions.add(context.getString(R.string.profileynq15));
        listquesions.add(context.getString(R.string.profileynq16));
        listquesions.add(context.getString(R.string.profileynq17));
        listquesions.add(context.getString(R.string.profileynq18));
        listquesions.add(context.getString(R.string.profileynq19));
        listquesions.add(context.getString(R.string.profileynq20));
        listquesions.add(context.getString(R.string.profileynq21));
        listquesions.add(context.getString(R.string.profileynq22));
        listquesions.add(context.getString(R.string.profileynq23));
        listquesions.add(context.getString(R.string.profileynq24));
        listquesions.add(context.getString(R.string.profileynq25));
        listquesions.add(context.getString(R.string.profileynq26));
        // The loop count comes from the map size, but keys come from the list by position. A map
        // of 26 answers yields ids 17..42; a map of 10 answers yields only profileynq1..10 as ids
        // 17..26 whatever keys the map holds; a map larger than 26 makes listquesions.get(26)
        // throw IndexOutOfBoundsException.
        for(int i= 0; i<ynquestionsaux.size(); i++){
            question = new ProfileOptionJSON();
            answer = new ProfileOptionElementJSON();
            // Example: i = 0 is profileynq1 with option id 17, and i = 25 is profileynq26 with
            // option id 42.
            question.profile_option_id= encoding+i;
            // get returns a Boolean that the condition unboxes, so if the map lacks the question
            // text at this position the call throws NullPointerException.
            if(ynquestionsaux.get(listquesions.get(i))) {
                answer.profile_option_element_id= 1;
            }
            else{
                answer.profile_option_element_id= 2;
            }
            // The name is the text "true" or "false"; the id chosen above uses the same
            // 1-for-true, 2-for-false pairing as bool_table.
            answer.name = ""+ynquestionsaux.get(listquesions.get(i));
            question.profile_option_element = new ArrayList<>();
            question.profile_option_element.add(answer);
            profile.profile_option.add(question);
        }

        // Additional information obtained from the app
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // Hobbies become option 43, one element per entry; an empty list leaves the option with no
        // elements.
        List<String> hobbiesaux= ProfileSingleton.getInstance().getHobbies();
        encoding= 43;
        question.profile_option_id = encoding;
        question.profile_option_element = new ArrayList<>();
        int elementId;
        for(int i= 0; i<hobbiesaux.size(); i++){
            answer= new ProfileOptionElementJSON();
            // containsKey guards the lookup, so a hobby text outside the table becomes an element
            // with id -1 and its text as name instead of throwing.
            if(hobbies_int.containsKey(hobbiesaux.get(i))){
                elementId= hobbies_int.get(hobbiesaux.get(i));
            }
            else{
                elementId= -1;
            }
            answer.profile_option_element_id = elementId;
            answer.name = hobbiesaux.get(i);
            question.profile_option_element.add(answer);
        }
        profile.profile_option.add(question);

        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // Interests become option 44 with one element per entry.
        List<String> interestaux= ProfileSingleton.getInstance().getInterest_fields();
        for(int i=0; i<interestaux.size(); i++){
        }
        encoding= 44;
        question.profile_option_id = encoding;
        question.profile_option_element = new ArrayList<>();
        for(int i= 0; i<interestaux.size(); i++){
            answer= new ProfileOptionElementJSON();
            // Reads interest_fields_int as filled by init_tables or by the latest encode_interest
            // call, which hold the same pairs; unknown interests get id -1.
            if(interest_fields_int.containsKey(interestaux.get(i))){
                elementId= interest_fields_int.get(interestaux.get(i));
            }
            else{
                elementId= -1;
            }
            answer.profile_option_element_id = elementId;
            answer.name = interestaux.get(i);
            question.profile_option_element.add(answer);
        }
        profile.profile_option.add(question);
        question = new ProfileOptionJSON();
        answer = new ProfileOptionElementJSON();
        // Brands become option 45 with one element per entry.
        List<String> brandaux= ProfileSingleton.getInstance().getBrands();
        for(int i=0; i<brandaux.size(); i++){
        }
        encoding= 45;
        question.profile_option_id = encoding;
        question.profile_option_element = new ArrayList<>();
        for(int i= 0; i<brandaux.size(); i++){
            answer= new ProfileOptionElementJSON();
            // Unknown brand texts get id -1, so a mismatch in language or spelling shows up as -1
            // rather than an exception.
            if(brands_int.containsKey(brandaux.get(i))){
                elementId= brands_int.get(brandaux.get(i));
            }
            else{
                elementId= -1;
            }
            answer.profile_option_element_id = elementId;
            answer.name = brandaux.get(i);
            question.profile_option_element.add(answer);
        }
        profile.profile_option.add(question);

        // The returned profile lists options 1, 2, 3, 4 and 6 through 16, then the yes/no options
        // from 17, then 43, 44 and 45, in that order.
        return profile;

    }

}
