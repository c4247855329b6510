/*
 * Turns a server profile whose answers are numeric option ids into readable values held on
 * ProfileSingleton. The constructor keeps a Context. init_tables then fills integer-keyed maps
 * with display strings, most of them read from string resources. convert walks the profile's
 * options, picks a map by each option's profile_option_id, and writes the looked-up text, a flag
 * or a count to the singleton. init_tables has to run before convert, because the maps stay null
 * until then, and yes/no answers are gathered in a local ordered map that reaches the singleton
 * only through option 42.
 */
package utils;

import android.content.Context;

import com.elrebex.fairtime.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import models.ProfileJSON;
import models.ProfileOptionElementJSON;
import models.ProfileOptionJSON;
import models.ProfileSingleton;

/**
 * Holds one Context and the lookup maps built from it. convert returns nothing: every decoded
 * value is pushed into ProfileSingleton through its setters, so the result of a conversion is read
 * from the singleton, not from this object.
 */
public class ProfileCastingUtilsDecode {
    /**
     * Source of every resource string used by init_tables. It has to be usable at least while
     * init_tables runs, because getString is called on it once for each resource-backed table
     * entry.
     */
    private Context context;

    /**
     * Nationality names keyed 1 to 96, where key n holds the text of resource nationalities_n;
     * option 1 in convert looks its single element id up here.
     */
    private HashMap<Integer,String> nationality;
    private HashMap<Integer,String> native_language;
    /**
     * Language names keyed 1 to 41 from resources languages_n. Options 2 and 3 both look up here,
     * so a native language and a spoken language with the same element id decode to the same text.
     */
    private HashMap<Integer,String> languages;
    private boolean gender;
    /**
     * Age ranges keyed 1 to 8, stored as literal text rather than resource strings, so these
     * entries read the same whatever the app's locale is.
     */
    private HashMap<Integer,String> age;
    /**
     * Country names keyed 1 to 71 from resources countries_n, looked up by option 6; any id above
     * 71 has no entry.
     */
    private HashMap<Integer,String> country;
    /**
     * City names keyed 1 to 52 from resources cities_n, plus key 53 holding a literal string;
     * option 7 looks its element id up here.
     */
    private HashMap<Integer,String> city;
    /**
     * Education levels keyed 1 to 10, from resources named education1 to education10, without the
     * underscore the other tables use; option 8 reads it.
     */
    private HashMap<Integer,String> education;
    /**
     * Marital status texts keyed 1 to 5 from marital_status_n, looked up by option 9.
     */
    private HashMap<Integer,String> marital_status;
    /**
     * Household role texts keyed 1 to 5 from resources family_rol_n, looked up by option 11.
     */
    private HashMap<Integer,String> rol_home;
    /**
     * Reset to 0 by init_tables; convert writes the decoded household size straight to
     * ProfileSingleton rather than into this field.
     */
    private int people_home;
    private boolean childrens;
    private int nchildens;
    /**
     * Children's age bands keyed 1 to 5 as literal text, looked up by option 14 once for every
     * selected element.
     */
    private HashMap<Integer,String> age_childrens;
    /**
     * Job names keyed 1 to 55 from resources job_n, looked up by option 15.
     */
    private HashMap<Integer,String> job;
    /**
     * Salary bands keyed 1 to 6 from resources salary_n, looked up by option 16.
     */
    private HashMap<Integer,String> Salary;
    /**
     * Yes/no question texts keyed 17 to 42, the same numbers as the option ids that carry those
     * answers, so convert finds a question by the option's own id rather than by an element id.
     */
    private HashMap<Integer,String> questionsyn;
    /**
     * Hobby names keyed 1 to 31 for option 43; an element whose id is not a key here is shown with
     * the element's own name instead.
     */
    private HashMap<Integer,String> hobbies_int;
    private List<String> hobbies_string;
    /**
     * Interest field names keyed 1 to 45 for option 44, with the same fallback to the element name
     * for ids not in the table.
     */
    private HashMap<Integer,String> interest_fields_int;
    private List<String> interest_fields_string;
    /**
     * Brand names keyed 1 to 182 for option 45, with the same fallback to the element name for ids
     * not in the table.
     */
    private HashMap<Integer,String> brands_int;
    private List<String> brands_string;
    private HashMap<Integer,String> general_questions;
    /**
     * Only stores the context. Every lookup map is still null after construction, so calling
     * convert before init_tables throws NullPointerException at the first option whose case reads
     * a table, such as option 1.
     */
    public ProfileCastingUtilsDecode(Context context ){
        this.context=context;
    }
    /**
     * Builds every lookup table from scratch. Each call creates new HashMap instances, so entries
     * from an earlier call are dropped rather than merged. Strings are resolved against the
     * context's configuration at the moment of the call, so a locale change made later is
     * reflected only after this method runs again. It has to complete before convert is used.
     */
    public void init_tables(){
        // New maps are created before any put below, which is why the put calls cannot hit a null
        // map. It is also why a partly failed earlier call leaves no stale entries once this call
        // succeeds.
        nationality=new HashMap<Integer,String>();
        native_language=new HashMap<Integer,String>();
        languages=new HashMap<Integer,String>();
        age=new HashMap<Integer,String>();
        country=new HashMap<Integer,String>();
        city=new HashMap<Integer,String>();
        education=new HashMap<Integer,String>();
        marital_status=new HashMap<Integer,String>();
        rol_home=new HashMap<Integer,String>();
        // Both counters are zeroed on every call; nothing below fills them, since convert computes
        // household and children counts directly from element ids.
        people_home=0;
        nchildens=0;
        age_childrens=new HashMap<Integer,String>();
        job=new HashMap<Integer,String>();
        Salary=new HashMap<Integer,String>();
        questionsyn=new HashMap<Integer,String>();
        hobbies_int=new HashMap<Integer,String>();
        interest_fields_int=new HashMap<Integer,String>();
        brands_int=new HashMap<Integer,String>();

        // Key n holds the text of nationalities_n for n from 1 to 96. Keeping the key equal to the
        // resource suffix lets convert translate the server's element id directly: element id 12
        // yields the text of nationalities_12.
        nationality.put(1, context.getString(R.string.nationalities_1));
        nationality.put(2,context.getString(R.string.nationalities_2));
        nationality.put(3,context.getString(R.string.nationalities_3));
        nationality.put(4,context.getString(R.string.nationalities_4));
        nationality.put(5,context.getString(R.string.nationalities_5));
        nationality.put(6,context.getString(R.string.nationalities_6));
        nationality.put(7,context.getString(R.string.nationalities_7));
        nationality.put(8,context.getString(R.string.nationalities_8));
        nationality.put(9,context.getString(R.string.nationalities_9));
        nationality.put(10,context.getString(R.string.nationalities_10));
        nationality.put(11,context.getString(R.string.nationalities_11));
        nationality.put(12,context.getString(R.string.nationalities_12));
        nationality.put(13,context.getString(R.string.nationalities_13));
        nationality.put(14,context.getString(R.string.nationalities_14));
        nationality.put(15,context.getString(R.string.nationalities_15));
        nationality.put(16,context.getString(R.string.nationalities_16));
        nationality.put(17,context.getString(R.string.nationalities_17));
        nationality.put(18,context.getString(R.string.nationalities_18));
        nationality.put(19,context.getString(R.string.nationalities_19));
        nationality.put(20,context.getString(R.string.nationalities_20));
        nationality.put(21,context.getString(R.string.nationalities_21));
        nationality.put(22,context.getString(R.string.nationalities_22));
        nationality.put(23,context.getString(R.string.nationalities_23));
        nationality.put(24,context.getString(R.string.nationalities_24));
        nationality.put(25,context.getString(R.string.nationalities_25));
        nationality.put(26,context.getString(R.string.nationalities_26));
        nationality.put(27,context.getString(R.string.nationalities_27));
        nationality.put(28,context.getString(R.string.nationalities_28));
        nationality.put(29,context.getString(R.string.nationalities_29));
        nationality.put(30,context.getString(R.string.nationalities_30));
        nationality.put(31,context.getString(R.string.nationalities_31));
        nationality.put(32,context.getString(R.string.nationalities_32));
        nationality.put(33,context.getString(R.string.nationalities_33));
        nationality.put(34,context.getString(R.string.nationalities_34));
        nationality.put(35,context.getString(R.string.nationalities_35));
        nationality.put(36,context.getString(R.string.nationalities_36));
        nationality.put(37,context.getString(R.string.nationalities_37));
        nationality.put(38,context.getString(R.string.nationalities_38));
        nationality.put(39,context.getString(R.string.nationalities_39));
        nationality.put(40,context.getString(R.string.nationalities_40));
        nationality.put(41,context.getString(R.string.nationalities_41));
        nationality.put(42,context.getString(R.string.nationalities_42));
        nationality.put(43,context.getString(R.string.nationalities_43));
        nationality.put(44,context.getString(R.string.nationalities_44));
        nationality.put(45,context.getString(R.string.nationalities_45));
        nationality.put(46,context.getString(R.string.nationalities_46));
        nationality.put(47,context.getString(R.string.nationalities_47));
        nationality.put(48,context.getString(R.string.nationalities_48));
        nationality.put(49,context.getString(R.string.nationalities_49));
        nationality.put(50,context.getString(R.string.nationalities_50));
        nationality.put(51,context.getString(R.string.nationalities_51));
        nationality.put(52,context.getString(R.string.nationalities_52));
        nationality.put(53,context.getString(R.string.nationalities_53));
        nationality.put(54,context.getString(R.string.nationalities_54));
        nationality.put(55,context.getString(R.string.nationalities_55));
        nationality.put(56,context.getString(R.string.nationalities_56));
        nationality.put(57,context.getString(R.string.nationalities_57));
        nationality.put(58,context.getString(R.string.nationalities_58));
        nationality.put(59,context.getString(R.string.nationalities_59));
        nationality.put(60,context.getString(R.string.nationalities_60));
        nationality.put(61,context.getString(R.string.nationalities_61));
        nationality.put(62,context.getString(R.string.nationalities_62));
        nationality.put(63,context.getString(R.string.nationalities_63));
        nationality.put(64,context.getString(R.string.nationalities_64));
        nationality.put(65,context.getString(R.string.nationalities_65));
        nationality.put(66,context.getString(R.string.nationalities_66));
        nationality.put(67,context.getString(R.string.nationalities_67));
        nationality.put(68,context.getString(R.string.nationalities_68));
        nationality.put(69,context.getString(R.string.nationalities_69));
        nationality.put(70,context.getString(R.string.nationalities_70));
        nationality.put(71,context.getString(R.string.nationalities_71));
        nationality.put(72,context.getString(R.string.nationalities_72));
        nationality.put(73,context.getString(R.string.nationalities_73));
        nationality.put(74,context.getString(R.string.nationalities_74));
        nationality.put(75,context.getString(R.string.nationalities_75));
        nationality.put(76,context.getString(R.string.nationalities_76));
        nationality.put(77,context.getString(R.string.nationalities_77));
        nationality.put(78,context.getString(R.string.nationalities_78));
        nationality.put(79,context.getString(R.string.nationalities_79));
        nationality.put(80,context.getString(R.string.nationalities_80));
        nationality.put(81,context.getString(R.string.nationalities_81));
        nationality.put(82,context.getString(R.string.nationalities_82));
        nationality.put(83,context.getString(R.string.nationalities_83));
        nationality.put(84,context.getString(R.string.nationalities_84));
        nationality.put(85,context.getString(R.string.nationalities_85));
        nationality.put(86,context.getString(R.string.nationalities_86));
        nationality.put(87,context.getString(R.string.nationalities_87));
        nationality.put(88,context.getString(R.string.nationalities_88));
        nationality.put(89,context.getString(R.string.nationalities_89));
        nationality.put(90,context.getString(R.string.nationalities_90));
        nationality.put(91,context.getString(R.string.nationalities_91));
        nationality.put(92,context.getString(R.string.nationalities_92));
        nationality.put(93,context.getString(R.string.nationalities_93));
        nationality.put(94,context.getString(R.string.nationalities_94));
        nationality.put(95,context.getString(R.string.nationalities_95));
        nationality.put(96,context.getString(R.string.nationalities_96));


        // Country key n holds countries_n for n from 1 to 71. The keys run without gaps, so any
        // element id from 1 to 71 decodes, and any other id decodes to null in option 6.
        country.put(1,context.getString(R.string.countries_1));
        country.put(2,context.getString(R.string.countries_2));
        country.put(3,context.getString(R.string.countries_3));
        country.put(4,context.getString(R.string.countries_4));
        country.put(5,context.getString(R.string.countries_5));
        country.put(6,context.getString(R.string.countries_6));
        country.put(7,context.getString(R.string.countries_7));
        country.put(8,context.getString(R.string.countries_8));
        country.put(9,context.getString(R.string.countries_9));
        country.put(10,context.getString(R.string.countries_10));
        country.put(11,context.getString(R.string.countries_11));
        country.put(12,context.getString(R.string.countries_12));
        country.put(13,context.getString(R.string.countries_13));
        country.put(14,context.getString(R.string.countries_14));
        country.put(15,context.getString(R.string.countries_15));
        country.put(16,context.getString(R.string.countries_16));
        country.put(17,context.getString(R.string.countries_17));
        country.put(18,context.getString(R.string.countries_18));
        country.put(19,context.getString(R.string.countries_19));
        country.put(20,context.getString(R.string.countries_20));
        country.put(21,context.getString(R.string.countries_21));
        country.put(22,context.getString(R.string.countries_22));
        country.put(23,context.getString(R.string.countries_23));
        country.put(24,context.getString(R.string.countries_24));
        country.put(25,context.getString(R.string.countries_25));
        country.put(26,context.getString(R.string.countries_26));
        country.put(27,context.getString(R.string.countries_27));
        country.put(28,context.getString(R.string.countries_28));
        country.put(29,context.getString(R.string.countries_29));
        country.put(30,context.getString(R.string.countries_30));
        country.put(31,context.getString(R.string.countries_31));
        country.put(32,context.getString(R.string.countries_32));
        country.put(33,context.getString(R.string.countries_33));
        country.put(34,context.getString(R.string.countries_34));
        country.put(35,context.getString(R.string.countries_35));
        country.put(36,context.getString(R.string.countries_36));
        country.put(37,context.getString(R.string.countries_37));
        country.put(38,context.getString(R.string.countries_38));
        country.put(39,context.getString(R.string.countries_39));
        country.put(40,context.getString(R.string.countries_40));
        country.put(41,context.getString(R.string.countries_41));
        country.put(42,context.getString(R.string.countries_42));
        country.put(43,context.getString(R.string.countries_43));
        country.put(44,context.getString(R.string.countries_44));
        country.put(45,context.getString(R.string.countries_45));
        country.put(46,context.getString(R.string.countries_46));
        country.put(47,context.getString(R.string.countries_47));
        country.put(48,context.getString(R.string.countries_48));
        country.put(49,context.getString(R.string.countries_49));
        country.put(50,context.getString(R.string.countries_50));
        country.put(51,context.getString(R.string.countries_51));
        country.put(52,context.getString(R.string.countries_52));
        country.put(53,context.getString(R.string.countries_53));
        country.put(54,context.getString(R.string.countries_54));
        country.put(55,context.getString(R.string.countries_55));
        country.put(56,context.getString(R.string.countries_56));
        country.put(57,context.getString(R.string.countries_57));
        country.put(58,context.getString(R.string.countries_58));
        country.put(59,context.getString(R.string.countries_59));
        country.put(60,context.getString(R.string.countries_60));
        country.put(61,context.getString(R.string.countries_61));
        country.put(62,context.getString(R.string.countries_62));
        country.put(63,context.getString(R.string.countries_63));
        country.put(64,context.getString(R.string.countries_64));
        country.put(65,context.getString(R.string.countries_65));
        country.put(66,context.getString(R.string.countries_66));
        country.put(67,context.getString(R.string.countries_67));
        country.put(68,context.getString(R.string.countries_68));
        country.put(69,context.getString(R.string.countries_69));
        country.put(70,context.getString(R.string.countries_70));
        country.put(71,context.getString(R.string.countries_71));

        // Language key n holds languages_n for n from 1 to 41. This one table serves both the
        // single native language of option 2 and the list of option 3.
        languages.put(1, context.getString(R.string.languages_1));
        languages.put(2,context.getString(R.string.languages_2));
        languages.put(3,context.getString(R.string.languages_3));
        languages.put(4,context.getString(R.string.languages_4));
        languages.put(5,context.getString(R.string.languages_5));
        languages.put(6,context.getString(R.string.languages_6));
        languages.put(7,context.getString(R.string.languages_7));
        languages.put(8,context.getString(R.string.languages_8));
        languages.put(9,context.getString(R.string.languages_9));
        languages.put(10,context.getString(R.string.languages_10));
        languages.put(11,context.getString(R.string.languages_11));
        languages.put(12,context.getString(R.string.languages_12));
        languages.put(13,context.getString(R.string.languages_13));
        languages.put(14,context.getString(R.string.languages_14));
        languages.put(15,context.getString(R.string.languages_15));
        languages.put(16,context.getString(R.string.languages_16));
        languages.put(17,context.getString(R.string.languages_17));
        languages.put(18,context.getString(R.string.languages_18));
        languages.put(19,context.getString(R.string.languages_19));
        languages.put(20,context.getString(R.string.languages_20));
        languages.put(21,context.getString(R.string.languages_21));
        languages.put(22,context.getString(R.string.languages_22));
        languages.put(23,context.getString(R.string.languages_23));
        languages.put(24,context.getString(R.string.languages_24));
        languages.put(25,context.getString(R.string.languages_25));
        languages.put(26,context.getString(R.string.languages_26));
        languages.put(27,context.getString(R.string.languages_27));
        languages.put(28,context.getString(R.string.languages_28));
        languages.put(29,context.getString(R.string.languages_29));
        languages.put(30,context.getString(R.string.languages_30));
        languages.put(31,context.getString(R.string.languages_31));
        languages.put(32,context.getString(R.string.languages_32));
        languages.put(33,context.getString(R.string.languages_33));
        languages.put(34,context.getString(R.string.languages_34));
        languages.put(35,context.getString(R.string.languages_35));
        languages.put(36,context.getString(R.string.languages_36));
        languages.put(37,context.getString(R.string.languages_37));
        languages.put(38,context.getString(R.string.languages_38));
        languages.put(39,context.getString(R.string.languages_39));
        languages.put(40,context.getString(R.string.languages_40));
        languages.put(41,context.getString(R.string.languages_41));

        // Key 53 holds a fixed literal instead of a resource string, so unlike the other city
        // entries it does not follow the app's locale. Putting it before key 1 changes nothing for
        // lookups, since a HashMap keeps no insertion order.
        city.put(53,"(Solo España)");
        // Keys 1 to 52 hold cities_1 through cities_52; together with key 53 above, city ids 1 to
        // 53 all decode.
        city.put(1,context.getString(R.string.cities_1));
        city.put(2,context.getString(R.string.cities_2));
        city.put(3,context.getString(R.string.cities_3));
        city.put(4,context.getString(R.string.cities_4));
        city.put(5,context.getString(R.string.cities_5));
        city.put(6,context.getString(R.string.cities_6));
        city.put(7,context.getString(R.string.cities_7));
        city.put(8,context.getString(R.string.cities_8));
        city.put(9,context.getString(R.string.cities_9));
        city.put(10,context.getString(R.string.cities_10));
        city.put(11,context.getString(R.string.cities_11));
        city.put(12,context.getString(R.string.cities_12));
        city.put(13,context.getString(R.string.cities_13));
        city.put(14,context.getString(R.string.cities_14));
        city.put(15,context.getString(R.string.cities_15));
        city.put(16,context.getString(R.string.cities_16));
        city.put(17,context.getString(R.string.cities_17));
        city.put(18,context.getString(R.string.cities_18));
        city.put(19,context.getString(R.string.cities_19));
        city.put(20,context.getString(R.string.cities_20));
        city.put(21,context.getString(R.string.cities_21));
        city.put(22,context.getString(R.string.cities_22));
        city.put(23,context.getString(R.string.cities_23));
        city.put(24,context.getString(R.string.cities_24));
        city.put(25,context.getString(R.string.cities_25));
        city.put(26,context.getString(R.string.cities_26));
        city.put(27,context.getString(R.string.cities_27));
        city.put(28,context.getString(R.string.cities_28));
        city.put(29,context.getString(R.string.cities_29));
        city.put(30,context.getString(R.string.cities_30));
        city.put(31,context.getString(R.string.cities_31));
        city.put(32,context.getString(R.string.cities_32));
        city.put(33,context.getString(R.string.cities_33));
        city.put(34,context.getString(R.string.cities_34));
        city.put(35,context.getString(R.string.cities_35));
        city.put(36,context.getString(R.string.cities_36));
        city.put(37,context.getString(R.string.cities_37));
        city.put(38,context.getString(R.string.cities_38));
        city.put(39,context.getString(R.string.cities_39));
        city.put(40,context.getString(R.string.cities_40));
        city.put(41,context.getString(R.string.cities_41));
        city.put(42,context.getString(R.string.cities_42));
        city.put(43,context.getString(R.string.cities_43));
        city.put(44,context.getString(R.string.cities_44));
        city.put(45,context.getString(R.string.cities_45));
        city.put(46,context.getString(R.string.cities_46));
        city.put(47,context.getString(R.string.cities_47));
        city.put(48,context.getString(R.string.cities_48));
        city.put(49,context.getString(R.string.cities_49));
        city.put(50,context.getString(R.string.cities_50));
        city.put(51,context.getString(R.string.cities_51));
        city.put(52,context.getString(R.string.cities_52));

        // Interest key n holds interest_n for n from 1 to 45; option 44 translates ids in this
        // range and keeps the element name for any other id.
        interest_fields_int.put(1,context.getString(R.string.interest_1));
        interest_fields_int.put(2,context.getString(R.string.interest_2));
        interest_fields_int.put(3,context.getString(R.string.interest_3));
        interest_fields_int.put(4,context.getString(R.string.interest_4));
        interest_fields_int.put(5,context.getString(R.string.interest_5));
        interest_fields_int.put(6,context.getString(R.string.interest_6));
        interest_fields_int.put(7,context.getString(R.string.interest_7));
        interest_fields_int.put(8,context.getString(R.string.interest_8));
        interest_fields_int.put(9,context.getString(R.string.interest_9));
        interest_fields_int.put(10,context.getString(R.string.interest_10));
        interest_fields_int.put(11,context.getString(R.string.interest_11));
        interest_fields_int.put(12,context.getString(R.string.interest_12));
        interest_fields_int.put(13,context.getString(R.string.interest_13));
        interest_fields_int.put(14,context.getString(R.string.interest_14));
        interest_fields_int.put(15,context.getString(R.string.interest_15));
        interest_fields_int.put(16,context.getString(R.string.interest_16));
        interest_fields_int.put(17,context.getString(R.string.interest_17));
        interest_fields_int.put(18,context.getString(R.string.interest_18));
        interest_fields_int.put(19,context.getString(R.string.interest_19));
        interest_fields_int.put(20,context.getString(R.string.interest_20));
        interest_fields_int.put(21,context.getString(R.string.interest_21));
        interest_fields_int.put(22,context.getString(R.string.interest_22));
        interest_fields_int.put(23,context.getString(R.string.interest_23));
        interest_fields_int.put(24,context.getString(R.string.interest_24));
        interest_fields_int.put(25,context.getString(R.string.interest_25));
        interest_fields_int.put(26,context.getString(R.string.interest_26));
        interest_fields_int.put(27,context.getString(R.string.interest_27));
        interest_fields_int.put(28,context.getString(R.string.interest_28));
        interest_fields_int.put(29,context.getString(R.string.interest_29));
        interest_fields_int.put(30,context.getString(R.string.interest_30));
        interest_fields_int.put(31,context.getString(R.string.interest_31));
        interest_fields_int.put(32,context.getString(R.string.interest_32));
        interest_fields_int.put(33,context.getString(R.string.interest_33));
        interest_fields_int.put(34,context.getString(R.string.interest_34));
        interest_fields_int.put(35,context.getString(R.string.interest_35));
        interest_fields_int.put(36,context.getString(R.string.interest_36));
        interest_fields_int.put(37,context.getString(R.string.interest_37));
        interest_fields_int.put(38,context.getString(R.string.interest_38));
        interest_fields_int.put(39,context.getString(R.string.interest_39));
        interest_fields_int.put(40,context.getString(R.string.interest_40));
        interest_fields_int.put(41,context.getString(R.string.interest_41));
        interest_fields_int.put(42,context.getString(R.string.interest_42));
        interest_fields_int.put(43,context.getString(R.string.interest_43));
        interest_fields_int.put(44,context.getString(R.string.interest_44));
        interest_fields_int.put(45,context.getString(R.string.interest_45));

        // Hobby key n holds hobbies_n for n from 1 to 31; an element id of 32 or more, or 0, is
        // not a key and falls back to its name in convert.
        hobbies_int.put(1,context.getString(R.string.hobbies_1));
        hobbies_int.put(2,context.getString(R.string.hobbies_2));
        hobbies_int.put(3,context.getString(R.string.hobbies_3));
        hobbies_int.put(4,context.getString(R.string.hobbies_4));
        hobbies_int.put(5,context.getString(R.string.hobbies_5));
        hobbies_int.put(6,context.getString(R.string.hobbies_6));
        hobbies_int.put(7,context.getString(R.string.hobbies_7));
        hobbies_int.put(8,context.getString(R.string.hobbies_8));
        hobbies_int.put(9,context.getString(R.string.hobbies_9));
        hobbies_int.put(10,context.getString(R.string.hobbies_10));
        hobbies_int.put(11,context.getString(R.string.hobbies_11));
        hobbies_int.put(12,context.getString(R.string.hobbies_12));
        hobbies_int.put(13,context.getString(R.string.hobbies_13));
        hobbies_int.put(14,context.getString(R.string.hobbies_14));
        hobbies_int.put(15,context.getString(R.string.hobbies_15));
        hobbies_int.put(16,context.getString(R.string.hobbies_16));
        hobbies_int.put(17,context.getString(R.string.hobbies_17));
        hobbies_int.put(18,context.getString(R.string.hobbies_18));
        hobbies_int.put(19,context.getString(R.string.hobbies_19));
        hobbies_int.put(20,context.getString(R.string.hobbies_20));
        hobbies_int.put(21,context.getString(R.string.hobbies_21));
        hobbies_int.put(22,context.getString(R.string.hobbies_22));
        hobbies_int.put(23,context.getString(R.string.hobbies_23));
        hobbies_int.put(24,context.getString(R.string.hobbies_24));
        hobbies_int.put(25,context.getString(R.string.hobbies_25));
        hobbies_int.put(26,context.getString(R.string.hobbies_26));
        hobbies_int.put(27,context.getString(R.string.hobbies_27));
        hobbies_int.put(28,context.getString(R.string.hobbies_28));
        hobbies_int.put(29,context.getString(R.string.hobbies_29));
        hobbies_int.put(30,context.getString(R.string.hobbies_30));
        hobbies_int.put(31,context.getString(R.string.hobbies_31));

        // Keys 1 to 10 hold education1 through education10; option 8 stores null for any id
        // outside that range.
        education.put(1,context.getString(R.string.education1));
        education.put(2,context.getString(R.string.education2));
        education.put(3,context.getString(R.string.education3));
        education.put(4,context.getString(R.string.education4));
        education.put(5,context.getString(R.string.education5));
        education.put(6,context.getString(R.string.education6));
        education.put(7,context.getString(R.string.education7));
        education.put(8,context.getString(R.string.education8));
        education.put(9,context.getString(R.string.education9));
        education.put(10,context.getString(R.string.education10));

        // Age ranges are plain text keyed 1 to 8; key 3, for example, gives "18-26" and key 8
        // gives "+65".
        age.put(1,"12-14");
        age.put(2,"15-17");
        age.put(3,"18-26");
        age.put(4,"27-35");
        age.put(5,"36-46");
        age.put(6,"47-54");
        age.put(7,"55-65");
        age.put(8,"+65");

        // Marital status key n holds marital_status_n for n from 1 to 5.
        marital_status.put(1,context.getString(R.string.marital_status_1));
        marital_status.put(2,context.getString(R.string.marital_status_2));
        marital_status.put(3,context.getString(R.string.marital_status_3));
        marital_status.put(4,context.getString(R.string.marital_status_4));
        marital_status.put(5,context.getString(R.string.marital_status_5));

        // Household role key n holds family_rol_n for n from 1 to 5.
        rol_home.put(1,context.getString(R.string.family_rol_1));
        rol_home.put(2,context.getString(R.string.family_rol_2));
        rol_home.put(3,context.getString(R.string.family_rol_3));
        rol_home.put(4,context.getString(R.string.family_rol_4));
        rol_home.put(5,context.getString(R.string.family_rol_5));

        // Children's age bands are plain text keyed 1 to 5; key 2 gives "3-7". These strings are
        // what option 14 puts into the children's ages list.
        age_childrens.put(1,"<3");
        age_childrens.put(2,"3-7");
        age_childrens.put(3,"8-14");
        age_childrens.put(4,"15-18");
        age_childrens.put(5,"+18");

        // Job key n holds job_n for n from 1 to 55, with no gaps, so ids 1 to 55 all decode in
        // option 15.
        job.put(1,context.getString(R.string.job_1));
        job.put(2,context.getString(R.string.job_2));
        job.put(3,context.getString(R.string.job_3));
        job.put(4,context.getString(R.string.job_4));
        job.put(5,context.getString(R.string.job_5));
        job.put(6,context.getString(R.string.job_6));
        job.put(7,context.getString(R.string.job_7));
        job.put(8,context.getString(R.string.job_8));
        job.put(9,context.getString(R.string.job_9));
        job.put(10,context.getString(R.string.job_10));
        job.put(11,context.getString(R.string.job_11));
        job.put(12,context.getString(R.string.job_12));
        job.put(13,context.getString(R.string.job_13));
        job.put(14,context.getString(R.string.job_14));
        job.put(15,context.getString(R.string.job_15));
        job.put(16,context.getString(R.string.job_16));
        job.put(17,context.getString(R.string.job_17));
        job.put(18,context.getString(R.string.job_18));
        job.put(19,context.getString(R.string.job_19));
        job.put(20,context.getString(R.string.job_20));
        job.put(21,context.getString(R.string.job_21));
        job.put(22,context.getString(R.string.job_22));
        job.put(23,context.getString(R.string.job_23));
        job.put(24,context.getString(R.string.job_24));
        job.put(25,context.getString(R.string.job_25));
        job.put(26,context.getString(R.string.job_26));
        job.put(27,context.getString(R.string.job_27));
        job.put(28,context.getString(R.string.job_28));
        job.put(29,context.getString(R.string.job_29));
        job.put(30,context.getString(R.string.job_30));
        job.put(31,context.getString(R.string.job_31));
        job.put(32,context.getString(R.string.job_32));
        job.put(33,context.getString(R.string.job_33));
        job.put(34,context.getString(R.string.job_34));
        job.put(35,context.getString(R.string.job_35));
        job.put(36,context.getString(R.string.job_36));
        job.put(37,context.getString(R.string.job_37));
        job.put(38,context.getString(R.string.job_38));
        job.put(39,context.getString(R.string.job_39));
        job.put(40,context.getString(R.string.job_40));
        job.put(41,context.getString(R.string.job_41));
        job.put(42,context.getString(R.string.job_42));
        job.put(43,context.getString(R.string.job_43));
        job.put(44,context.getString(R.string.job_44));
        job.put(45,context.getString(R.string.job_45));
        job.put(46,context.getString(R.string.job_46));
        job.put(47,context.getString(R.string.job_47));
        job.put(48,context.getString(R.string.job_48));
        job.put(49,context.getString(R.string.job_49));
        job.put(50,context.getString(R.string.job_50));
        job.put(51,context.getString(R.string.job_51));
        job.put(52,context.getString(R.string.job_52));
        job.put(53,context.getString(R.string.job_53));
        job.put(54,context.getString(R.string.job_54));
        job.put(55,context.getString(R.string.job_55));

        // Salary key n holds salary_n for n from 1 to 6.
        Salary.put(1,context.getString(R.string.salary_1));
        Salary.put(2,context.getString(R.string.salary_2));
        Salary.put(3,context.getString(R.string.salary_3));
        Salary.put(4,context.getString(R.string.salary_4));
        Salary.put(5,context.getString(R.string.salary_5));
        Salary.put(6,context.getString(R.string.salary_6));

        // Keys start at 17, not 1: option id k holds resource profileynq(k-16), so option 17 gives
        // profileynq1 and option 42 gives profileynq26. These texts become the keys of the yes/no
        // map in convert, which is why the option id, not an element id, is the key here.
        questionsyn.put(17,context.getString(R.string.profileynq1));
        questionsyn.put(18,context.getString(R.string.profileynq2));
        questionsyn.put(19,context.getString(R.string.profileynq3));
        questionsyn.put(20,context.getString(R.string.profileynq4));
        questionsyn.put(21,context.getString(R.string.profileynq5));
        questionsyn.put(22,context.getString(R.string.profileynq6));
        questionsyn.put(23,context.getString(R.string.profileynq7));
        questionsyn.put(24,context.getString(R.string.profileynq8));
        questionsyn.put(25,context.getString(R.string.profileynq9));
        questionsyn.put(26,context.getString(R.string.profileynq10));
        questionsyn.put(27,context.getString(R.string.profileynq11));
        questionsyn.put(28,context.getString(R.string.profileynq12));
        questionsyn.put(29,context.getString(R.string.profileynq13));
        questionsyn.put(30,context.getString(R.string.profileynq14));
        questionsyn.put(31,context.getString(R.string.profileynq15));
        questionsyn.put(32,context.getString(R.string.profileynq16));
        questionsyn.put(33,context.getString(R.string.profileynq17));
        questionsyn.put(34,context.getString(R.string.profileynq18));
        questionsyn.put(35,context.getString(R.string.profileynq19));
        questionsyn.put(36,context.getString(R.string.profileynq20));
        questionsyn.put(37,context.getString(R.string.profileynq21));
        questionsyn.put(38,context.getString(R.string.profileynq22));
        questionsyn.put(39,context.getString(R.string.profileynq23));
        questionsyn.put(40,context.getString(R.string.profileynq24));
        questionsyn.put(41,context.getString(R.string.profileynq25));
        questionsyn.put(42,context.getString(R.string.profileynq26));



        // Brand key n holds brand_n for n from 1 to 182; option 45 keeps the element name for ids
        // beyond 182.
        brands_int.put(1,context.getString(R.string.brand_1));
        brands_int.put(2,context.getString(R.string.brand_2));
        brands_int.put(3,context.getString(R.string.brand_3));
        brands_int.put(4,context.getString(R.string.brand_4));
        brands_int.put(5,context.getString(R.string.brand_5));
        brands_int.put(6,context.getString(R.string.brand_6));
        brands_int.put(7,context.getString(R.string.brand_7));
        brands_int.put(8,context.getString(R.string.brand_8));
        brands_int.put(9,context.getString(R.string.brand_9));
        brands_int.put(10,context.getString(R.string.brand_10));
        brands_int.put(11,context.getString(R.string.brand_11));
        brands_int.put(12,context.getString(R.string.brand_12));
        brands_int.put(13,context.getString(R.string.brand_13));
        brands_int.put(14,context.getString(R.string.brand_14));
        brands_int.put(15,context.getString(R.string.brand_15));
        brands_int.put(16,context.getString(R.string.brand_16));
        brands_int.put(17,context.getString(R.string.brand_17));
        brands_int.put(18,context.getString(R.string.brand_18));
        brands_int.put(19,context.getString(R.string.brand_19));
        brands_int.put(20,context.getString(R.string.brand_20));
        brands_int.put(21,context.getString(R.string.brand_21));
        brands_int.put(22,context.getString(R.string.brand_22));
        brands_int.put(23,context.getString(R.string.brand_23));
        brands_int.put(24,context.getString(R.string.brand_24));
        brands_int.put(25,context.getString(R.string.brand_25));
        brands_int.put(26,context.getString(R.string.brand_26));
        brands_int.put(27,context.getString(R.string.brand_27));
        brands_int.put(28,context.getString(R.string.brand_28));
        brands_int.put(29,context.getString(R.string.brand_29));
        brands_int.put(30,context.getString(R.string.brand_30));
        brands_int.put(31,context.getString(R.string.brand_31));
        brands_int.put(32,context.getString(R.string.brand_32));
        brands_int.put(33,context.getString(R.string.brand_33));
        brands_int.put(34,context.getString(R.string.brand_34));
        brands_int.put(35,context.getString(R.string.brand_35));
        brands_int.put(36,context.getString(R.string.brand_36));
        brands_int.put(37,context.getString(R.string.brand_37));
        brands_int.put(38,context.getString(R.string.brand_38));
        brands_int.put(39,context.getString(R.string.brand_39));
        brands_int.put(40,context.getString(R.string.brand_40));
        brands_int.put(41,context.getString(R.string.brand_41));
        brands_int.put(42,context.getString(R.string.brand_42));
        brands_int.put(43,context.getString(R.string.brand_43));
        brands_int.put(44,context.getString(R.string.brand_44));
        brands_int.put(45,context.getString(R.string.brand_45));
        brands_int.put(46,context.getString(R.string.brand_46));
        brands_int.put(47,context.getString(R.string.brand_47));
        brands_int.put(48,context.getString(R.string.brand_48));
        brands_int.put(49,context.getString(R.string.brand_49));
        brands_int.put(50,context.getString(R.string.brand_50));
        brands_int.put(51,context.getString(R.string.brand_51));
        brands_int.put(52,context.getString(R.string.brand_52));
        brands_int.put(53,context.getString(R.string.brand_53));
        brands_int.put(54,context.getString(R.string.brand_54));
        brands_int.put(55,context.getString(R.string.brand_55));
        brands_int.put(56,context.getString(R.string.brand_56));
        brands_int.put(57,context.getString(R.string.brand_57));
        brands_int.put(58,context.getString(R.string.brand_58));
        brands_int.put(59,context.getString(R.string.brand_59));
        brands_int.put(60,context.getString(R.string.brand_60));
        brands_int.put(61,context.getString(R.string.brand_61));
        brands_int.put(62,context.getString(R.string.brand_62));
        brands_int.put(63,context.getString(R.string.brand_63));
        brands_int.put(64,context.getString(R.string.brand_64));
        brands_int.put(65,context.getString(R.string.brand_65));
        brands_int.put(66,context.getString(R.string.brand_66));
        brands_int.put(67,context.getString(R.string.brand_67));
        brands_int.put(68,context.getString(R.string.brand_68));
        brands_int.put(69,context.getString(R.string.brand_69));
        brands_int.put(70,context.getString(R.string.brand_70));
        brands_int.put(71,context.getString(R.string.brand_71));
        brands_int.put(72,context.getString(R.string.brand_72));
        brands_int.put(73,context.getString(R.string.brand_73));
        brands_int.put(74,context.getString(R.string.brand_74));
        brands_int.put(75,context.getString(R.string.brand_75));
        brands_int.put(76,context.getString(R.string.brand_76));
        brands_int.put(77,context.getString(R.string.brand_77));
        brands_int.put(78,context.getString(R.string.brand_78));
        brands_int.put(79,context.getString(R.string.brand_79));
        brands_int.put(80,context.getString(R.string.brand_80));
        brands_int.put(81,context.getString(R.string.brand_81));
        brands_int.put(82,context.getString(R.string.brand_82));
        brands_int.put(83,context.getString(R.string.brand_83));
        brands_int.put(84,context.getString(R.string.brand_84));
        brands_int.put(85,context.getString(R.string.brand_85));
        brands_int.put(86,context.getString(R.string.brand_86));
        brands_int.put(87,context.getString(R.string.brand_87));
        brands_int.put(88,context.getString(R.string.brand_88));
        brands_int.put(89,context.getString(R.string.brand_89));
        brands_int.put(90,context.getString(R.string.brand_90));
        brands_int.put(91,context.getString(R.string.brand_91));
        brands_int.put(92,context.getString(R.string.brand_92));
        brands_int.put(93,context.getString(R.string.brand_93));
        brands_int.put(94,context.getString(R.string.brand_94));
        brands_int.put(95,context.getString(R.string.brand_95));
        brands_int.put(96,context.getString(R.string.brand_96));
        brands_int.put(97,context.getString(R.string.brand_97));
        brands_int.put(98,context.getString(R.string.brand_98));
        brands_int.put(99,context.getString(R.string.brand_99));
        brands_int.put(100,context.getString(R.string.brand_100));
        brands_int.put(101,context.getString(R.string.brand_101));
        brands_int.put(102,context.getString(R.string.brand_102));
        brands_int.put(103,context.getString(R.string.brand_103));
        brands_int.put(104,context.getString(R.string.brand_104));
        brands_int.put(105,context.getString(R.string.brand_105));
        brands_int.put(106,context.getString(R.string.brand_106));
        brands_int.put(107,context.getString(R.string.brand_107));
        brands_int.put(108,context.getString(R.string.brand_108));
        brands_int.put(109,context.getString(R.string.brand_109));
        brands_int.put(110,context.getString(R.string.brand_110));
        brands_int.put(111,context.getString(R.string.brand_111));
        brands_int.put(112,context.getString(R.string.brand_112));
        brands_int.put(113,context.getString(R.string.brand_113));
        brands_int.put(114,context.getString(R.string.brand_114));
        brands_int.put(115,context.getString(R.string.brand_115));
        brands_int.put(116,context.getString(R.string.brand_116));
        brands_int.put(117,context.getString(R.string.brand_117));
        brands_int.put(118,context.getString(R.string.brand_118));
        brands_int.put(119,context.getString(R.string.brand_119));
        brands_int.put(120,context.getString(R.string.brand_120));
        brands_int.put(121,context.getString(R.string.brand_121));
        brands_int.put(122,context.getString(R.string.brand_122));
        brands_int.put(123,context.getString(R.string.brand_123));
        brands_int.put(124,context.getString(R.string.brand_124));
        brands_int.put(125,context.getString(R.string.brand_125));
        brands_int.put(126,context.getString(R.string.brand_126));
        brands_int.put(127,context.getString(R.string.brand_127));
        brands_int.put(128,context.getString(R.string.brand_128));
        brands_int.put(129,context.getString(R.string.brand_129));
        brands_int.put(130,context.getString(R.string.brand_130));
        brands_int.put(131,context.getString(R.string.brand_131));
        brands_int.put(132,context.getString(R.string.brand_132));
        brands_int.put(133,context.getString(R.string.brand_133));
        brands_int.put(134,context.getString(R.string.brand_134));
        brands_int.put(135,context.getString(R.string.brand_135));
        brands_int.put(136,context.getString(R.string.brand_136));
        brands_int.put(137,context.getString(R.string.brand_137));
        brands_int.put(138,context.getString(R.string.brand_138));
        brands_int.put(139,context.getString(R.string.brand_139));
        brands_int.put(140,context.getString(R.string.brand_140));
        brands_int.put(141,context.getString(R.string.brand_141));
        brands_int.put(142,context.getString(R.string.brand_142));
        brands_int.put(143,context.getString(R.string.brand_143));
        brands_int.put(144,context.getString(R.string.brand_144));
        brands_int.put(145,context.getString(R.string.brand_145));
        brands_int.put(146,context.getString(R.string.brand_146));
        brands_int.put(147,context.getString(R.string.brand_147));
        brands_int.put(148,context.getString(R.string.brand_148));
        brands_int.put(149,context.getString(R.string.brand_149));
        brands_int.put(150,context.getString(R.string.brand_150));
        brands_int.put(151,context.getString(R.string.brand_151));
        brands_int.put(152,context.getString(R.string.brand_152));
        brands_int.put(153,context.getString(R.string.brand_153));
        brands_int.put(154,context.getString(R.string.brand_154));
        brands_int.put(155,context.getString(R.string.brand_155));
        brands_int.put(156,context.getString(R.string.brand_156));
        brands_int.put(157,context.getString(R.string.brand_157));
        brands_int.put(158,context.getString(R.string.brand_158));
        brands_int.put(159,context.getString(R.string.brand_159));
        brands_int.put(160,context.getString(R.string.brand_160));
        brands_int.put(161,context.getString(R.string.brand_161));
        brands_int.put(162,context.getString(R.string.brand_162));
        brands_int.put(163,context.getString(R.string.brand_163));
        brands_int.put(164,context.getString(R.string.brand_164));
        brands_int.put(165,context.getString(R.string.brand_165));
        brands_int.put(166,context.getString(R.string.brand_166));
        brands_int.put(167,context.getString(R.string.brand_167));
        brands_int.put(168,context.getString(R.string.brand_168));
        brands_int.put(169,context.getString(R.string.brand_169));
        brands_int.put(170,context.getString(R.string.brand_170));
        brands_int.put(171,context.getString(R.string.brand_171));
        brands_int.put(172,context.getString(R.string.brand_172));
        brands_int.put(173,context.getString(R.string.brand_173));
        brands_int.put(174,context.getString(R.string.brand_174));
        brands_int.put(175,context.getString(R.string.brand_175));
        brands_int.put(176,context.getString(R.string.brand_176));
        brands_int.put(177,context.getString(R.string.brand_177));
        brands_int.put(178,context.getString(R.string.brand_178));
        brands_int.put(179,context.getString(R.string.brand_179));
        brands_int.put(180,context.getString(R.string.brand_180));
        brands_int.put(181,context.getString(R.string.brand_181));
        brands_int.put(182,context.getString(R.string.brand_182));


    }
    /**
     * Walks every profile option and stores the decoded answer in ProfileSingleton. A null profile
     * does nothing. A null profile_option clears birthday and postal code and decodes no
     * options. Only the first element is read for single-choice options, and an empty element
     * list there throws IndexOutOfBoundsException. A single-choice id missing from its table is
     * passed on as null.
     */
    public void convert(ProfileJSON perfiljson){
        // Everything below, including the reset of birthday and postal code, is skipped for a null
        // profile, so the singleton keeps whatever values it already had.
        if(perfiljson!=null){
            List<ProfileOptionJSON> preguntas=new ArrayList<ProfileOptionJSON>();
            // The empty list made above is replaced at once by the profile's own list. convert
            // only calls size and get on it, so the profile's list is read but not changed.
            preguntas=perfiljson.profile_option;

            // Birthday and postal code are copied from the profile in this branch. Without an option
            // list the else branch sets both to empty strings, so nothing from an earlier profile
            // is left behind, and leaves no options to walk.
            if(perfiljson.profile_option!=null){
                // Zip code and birthday are handed to the setters as they come from the profile,
                // with no check, so a missing value on a profile that has options is passed on
                // unchanged.
                ProfileSingleton.getInstance().setPostalcode(perfiljson.zip_code);
                ProfileSingleton.getInstance().setBirthday(perfiljson.birthday);
            }else{
                ProfileSingleton.getInstance().setBirthday("");
                ProfileSingleton.getInstance().setPostalcode("");
                preguntas=new ArrayList<ProfileOptionJSON>();
            }
            // Collects the yes/no answers for options 17 to 42, keyed by question text.
            // LinkedHashMap keeps the order in which questions first appear in the profile, and a
            // repeated option id overwrites the value but keeps its first position. A new map is
            // made on every convert call, so answers from an earlier profile are not carried into
            // it.
            LinkedHashMap<String,Boolean> respuestasyn=new LinkedHashMap<String, Boolean>();
            // Options are decoded in list order. Each case ends in a setter call or a map put, so
            // if the same option id appears twice, the later occurrence's value replaces the
            // earlier one.
            for(int i=0;i<preguntas.size();i++){
                // The new ProfileOptionJSON is discarded at once in favour of the list element;
                // the same pattern repeats for respuestaux inside the cases, where the element
                // read from the list is what counts.
                ProfileOptionJSON preguntaux=new ProfileOptionJSON();
                preguntaux=preguntas.get(i);
                // The option id alone chooses the branch. Ids with no case, such as 5, 0 or
                // anything above 45, fall out of the switch and leave the singleton unchanged for
                // that option.
                int preguntaid=preguntaux.profile_option_id;
                ProfileOptionElementJSON respuestaux;
                List<ProfileOptionElementJSON> respuestas=new ArrayList<ProfileOptionElementJSON>();
                // auxliststring is replaced by a new list inside each multi-choice case, so every
                // list handed to the singleton is built for that one option and is not refilled by
                // later iterations.
                List<String> auxliststring=new ArrayList<String>();
                String auxstring="";
                switch (preguntaid){
                    // Option 1 holds one nationality: element id 12 stores the text of
                    // nationalities_12, while an id of 97 has no key and stores null.
                    case 1:
                    {
                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        // A null profile_option_element makes this get throw NullPointerException;
                        // the same holds in every case below that reads the element list, whether
                        // through get or size.
                        respuestaux=respuestas.get(0);
                        auxstring= nationality.get(respuestaux.profile_option_element_id);
                        ProfileSingleton.getInstance().setNationality(auxstring);
                        break;
                    }
                    // Option 2 stores a single native language, looked up in the languages table
                    // that option 3 also uses.
                    case 2:
                    {
                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        respuestaux=respuestas.get(0);
                        auxstring= languages.get(respuestaux.profile_option_element_id);
                        ProfileSingleton.getInstance().setNative_language(auxstring);
                        break;
                    }
                    // Option 3 keeps every selected element in list order: element ids 2 and 5
                    // give a two-item list with languages_2 then languages_5. An id outside 1 to
                    // 41 adds a null entry instead of being skipped, and an empty element list
                    // stores an empty list.
                    case 3:
                    {
                        respuestas=preguntaux.profile_option_element;
                        auxliststring=new ArrayList<String>();
                        for(int j=0;j<respuestas.size();j++) {
                            respuestaux=new ProfileOptionElementJSON();
                            respuestaux=respuestas.get(j);
                            auxstring= languages.get(respuestaux.profile_option_element_id);
                            auxliststring.add(auxstring);
                        }
                        ProfileSingleton.getInstance().setLanguages(auxliststring);
                        break;
                    }
                    // Gender is decoded as a flag, not through a table: element id 1 sets true,
                    // and any other id, such as 2, sets false.
                    case 4:
                    {
                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        respuestaux=respuestas.get(0);
                        if(respuestaux.profile_option_element_id==1)
                            ProfileSingleton.getInstance().setGender(true);
                        else
                            ProfileSingleton.getInstance().setGender(false);
                        break;
                    }
                    // Option 6 stores the country text for element ids 1 to 71.
                    case 6:
                    {
                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        respuestaux=respuestas.get(0);
                        auxstring= country.get(respuestaux.profile_option_element_id);
                        ProfileSingleton.getInstance().setCountry(auxstring);
                        break;
                    }
                    // Option 7 stores the city text: ids 1 to 52 give resource strings, and id 53
                    // gives the literal entry added first in init_tables.
                    case 7:
                    {
                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        respuestaux=respuestas.get(0);
                        auxstring=  city.get(respuestaux.profile_option_element_id);
                        ProfileSingleton.getInstance().setCity(auxstring);
                        break;
                    }
                    // Option 8 stores the education text for element ids 1 to 10.
                    case 8:
                    {
                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        respuestaux=respuestas.get(0);
                        auxstring= education.get(respuestaux.profile_option_element_id);
                        ProfileSingleton.getInstance().setEducation(auxstring);
                        break;
                    }
                    // Option 9 stores the marital status text for element ids 1 to 5.
                    case 9:
                    {

                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        respuestaux=respuestas.get(0);
                        auxstring= marital_status.get(respuestaux.profile_option_element_id);
                        ProfileSingleton.getInstance().setMarital_status(auxstring);
                        break;
                    }
                    // The household size is the element id minus one, with no table lookup: id 1
                    // stores 0 and id 4 stores 3. The range is not checked, so an id of 0 would
                    // store -1.
                    case 10:
                    {
                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        respuestaux=respuestas.get(0);
                        ProfileSingleton.getInstance().setPeople_home(respuestaux.profile_option_element_id-1);
                        break;
                    }
                    // Option 11 stores the household role text for element ids 1 to 5.
                    case 11:
                    {
                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        respuestaux=respuestas.get(0);
                        auxstring=rol_home.get(respuestaux.profile_option_element_id);
                        ProfileSingleton.getInstance().setRol_home(auxstring);
                        break;
                    }
                    // Same flag rule as gender: element id 1 stores true for having children, and
                    // any other id stores false.
                    case 12:
                    {
                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        respuestaux=respuestas.get(0);
                        if(respuestaux.profile_option_element_id==1)
                            ProfileSingleton.getInstance().setChildrens(true);
                        else
                            ProfileSingleton.getInstance().setChildrens(false) ;
                        break;
                    }
                    // The children count uses the same minus-one offset as option 10, so id 3
                    // stores 2. It is stored independently of option 12, so this method does not
                    // check the flag and the count against each other.
                    case 13:
                    {
                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        respuestaux=respuestas.get(0);
                        ProfileSingleton.getInstance().setNchildens(respuestaux.profile_option_element_id-1);
                        break;
                    }
                    // Option 14 maps every selected element to an age band: ids 1 and 3 give the
                    // list "<3", "8-14". Ids outside 1 to 5 add null entries, and an empty element
                    // list stores an empty list.
                    case 14:
                    {

                        respuestas=preguntaux.profile_option_element;
                        auxliststring=new ArrayList<String>();
                        for(int j=0;j<respuestas.size();j++) {
                            respuestaux=new ProfileOptionElementJSON();
                            respuestaux=respuestas.get(j);
                            auxstring=age_childrens.get(respuestaux.profile_option_element_id);
                            auxliststring.add(auxstring);
                        }
                        ProfileSingleton.getInstance().setAge_childrens(auxliststring);
                        break;
                    }
                    // Option 15 stores the job text for element ids 1 to 55.
                    case 15:
                    {
                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        respuestaux=respuestas.get(0);
                        auxstring=job.get(respuestaux.profile_option_element_id);
                        ProfileSingleton.getInstance().setJob(auxstring);
                        break;
                    }
                    // Option 16 stores the salary band text for element ids 1 to 6.
                    case 16:
                    {
                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        respuestaux=respuestas.get(0);
                        auxstring=Salary.get(respuestaux.profile_option_element_id);
                        ProfileSingleton.getInstance().setSalary(auxstring);

                        break;
                    }
                    // Options 17 to 41 share one branch. The question text comes from questionsyn
                    // by the option id, and the answer is true only for element id 1. These
                    // answers stay in respuestasyn and are not passed to the singleton here.
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:{
                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        respuestaux=respuestas.get(0);
                        // For example, option 20 with element id 1 puts the text of profileynq4
                        // with true, and the same option with element id 2 puts it with false.
                        if(respuestaux.profile_option_element_id==1)
                            respuestasyn.put(questionsyn.get(preguntaid),true);
                        else
                            respuestasyn.put(questionsyn.get(preguntaid),false);
                        break;
                    }
                    // Option 42 records its own answer with the same rule and then hands the
                    // collected map to the singleton.
                    case 42:{
                        respuestas=preguntaux.profile_option_element;
                        respuestaux=new ProfileOptionElementJSON();
                        respuestaux=respuestas.get(0);
                        if(respuestaux.profile_option_element_id==1)
                            respuestasyn.put(questionsyn.get(preguntaid),true);
                        else
                            respuestasyn.put(questionsyn.get(preguntaid),false);

                        // This is the only call that passes the yes/no map to ProfileSingleton. It
                        // carries every answer for options 17 to 42 gathered up to and including
                        // this one. If the profile has no option 42, setQuestionsyn is not called
                        // during this convert.
                        ProfileSingleton.getInstance().setQuestionsyn(respuestasyn);
                        break;
                    }
                    // Option 43 decodes hobbies. Ids in the table are translated, and any other id
                    // keeps the element's own name: id 3 gives the text of hobbies_3, while id 40
                    // with a name of "Reading" gives "Reading".
                    case 43:
                    {
                        respuestas=preguntaux.profile_option_element;
                        auxliststring=new ArrayList<String>();
                        for(int j=0;j<respuestas.size();j++) {
                            respuestaux=new ProfileOptionElementJSON();
                            respuestaux=respuestas.get(j);
                            // containsKey is checked first so that entries outside the table keep
                            // their name instead of turning into null, as unknown ids do in
                            // options 3 and 14.
                            if(hobbies_int.containsKey(respuestaux.profile_option_element_id)){
                                auxstring= hobbies_int.get(respuestaux.profile_option_element_id);
                                auxliststring.add(auxstring);
                            }
                            else
                               auxliststring.add(respuestaux.name);

                        }
                        // The stored list follows element order and may mix translated table texts
                        // with names taken from the elements.
                        ProfileSingleton.getInstance().setHobbies(auxliststring);
                        break;
                    }
                    // Option 44 follows the same rule as hobbies, translating interest ids 1 to 45
                    // and keeping the element name for any other id.
                    case 44:
                    {
                        respuestas=preguntaux.profile_option_element;
                        auxliststring=new ArrayList<String>();
                        for(int j=0;j<respuestas.size();j++) {
                            respuestaux=new ProfileOptionElementJSON();
                            respuestaux=respuestas.get(j);
                            if(interest_fields_int.containsKey(respuestaux.profile_option_element_id)){
                                auxstring= interest_fields_int.get(respuestaux.profile_option_element_id);
                                auxliststring.add(auxstring);
                            }
                            else
                                auxliststring.add(respuestaux.name);

                        }
                        // As with hobbies, the list keeps element order, and an empty element list
                        // stores an empty list.
                        ProfileSingleton.getInstance().setInterest_fields(auxliststring);
                        break;
                    }
                    // Option 45 follows the same rule, translating brand ids 1 to 182 and keeping
                    // the element name for any other id.
                    case 45:
                    {
                        respuestas=preguntaux.profile_option_element;
                        auxliststring=new ArrayList<String>();
                        for(int j=0;j<respuestas.size();j++) {
                            respuestaux=new ProfileOptionElementJSON();
                            respuestaux=respuestas.get(j);
                            if(brands_int.containsKey(respuestaux.profile_option_element_id)){
                                auxstring= brands_int.get(respuestaux.profile_option_element_id);
                                auxliststring.add(auxstring);
                            }
                            else
                                auxliststring.add(respuestaux.name);

                        }
                        // The brand list replaces whatever an earlier option 45 in the same
                        // profile stored, because the setter is called once per occurrence.
                        ProfileSingleton.getInstance().setBrands(auxliststring);
                        break;
                    }
                }

            }

        }
    }

}
