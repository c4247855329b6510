package models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The profile being edited, shared by the profile screens and the profile encode/decode helpers,
 * plus the seconds left for the offer the user chose.
 */
public class ProfileSingleton {

	private static ProfileSingleton singletonInstance = null;

	/**
	 * Seconds left for the chosen offer. The video and poll screens count it down once per
	 * second.
	 */
	public int time;

	/**
	 * "yyyy-MM-dd", with a 1-based, zero-padded month and day.
	 */
	private String birthday;
	private String age;
	private String nationality;
	private String native_language;
	private String country;
	private String city;
	private String postalcode;
	private String education;
	private String marital_status;
	private String rol_home;
	private String job;
	private String salary;
	private String name;
	private String surname;
	private String nif;
	/**
	 * Null, or the full IBAN of at least 24 characters: the account form cuts it into its
	 * fields by position.
	 */
	private String iban;

	/**
	 * True means male.
	 */
	private boolean gender;
	private boolean childrens;

	/**
	 * 11 means "more than 10".
	 */
	private int people_home;
	private int nchildens;

	private List<String> languages;
	private List<String> age_childrens;
	private List<String> hobbies;
	private List<String> interest_fields;
	private List<String> brands;

	/**
	 * Yes/no answers by question text. Null until the second profile page or the decoder fills
	 * it. The map given to the setter is kept as it is, so a LinkedHashMap keeps its order.
	 */
	private HashMap<String, Boolean> questionsyn;

	private ProfileSingleton() {
		reset();
	}

	public static synchronized ProfileSingleton getInstance() {
		if (singletonInstance == null) {
			singletonInstance = new ProfileSingleton();
		}
		return singletonInstance;
	}

	/**
	 * Puts every field back to its default: null strings, false, 0, empty lists and a null
	 * yes/no map.
	 */
	public void reset() {
		time = 0;
		birthday = null;
		age = null;
		nationality = null;
		native_language = null;
		country = null;
		city = null;
		postalcode = null;
		education = null;
		marital_status = null;
		rol_home = null;
		job = null;
		salary = null;
		name = null;
		surname = null;
		nif = null;
		iban = null;
		gender = false;
		childrens = false;
		people_home = 0;
		nchildens = 0;
		languages = new ArrayList<String>();
		age_childrens = new ArrayList<String>();
		hobbies = new ArrayList<String>();
		interest_fields = new ArrayList<String>();
		brands = new ArrayList<String>();
		questionsyn = null;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Nothing sets the age, so this stays null.
	 */
	public String getAge() {
		return age;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getNative_language() {
		return native_language;
	}

	public void setNative_language(String native_language) {
		this.native_language = native_language;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalcode() {
		return postalcode;
	}

	public void setPostalcode(String postalcode) {
		this.postalcode = postalcode;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getMarital_status() {
		return marital_status;
	}

	public void setMarital_status(String marital_status) {
		this.marital_status = marital_status;
	}

	public String getRol_home() {
		return rol_home;
	}

	public void setRol_home(String rol_home) {
		this.rol_home = rol_home;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getNif() {
		return nif;
	}

	public void setNif(String nif) {
		this.nif = nif;
	}

	public String getIban() {
		return iban;
	}

	public void setIban(String iban) {
		this.iban = iban;
	}

	public boolean isGender() {
		return gender;
	}

	public void setGender(boolean gender) {
		this.gender = gender;
	}

	public boolean isChildrens() {
		return childrens;
	}

	public void setChildrens(boolean childrens) {
		this.childrens = childrens;
	}

	public int getPeople_home() {
		return people_home;
	}

	public void setPeople_home(int people_home) {
		this.people_home = people_home;
	}

	public int getNchildens() {
		return nchildens;
	}

	public void setNchildens(int nchildens) {
		this.nchildens = nchildens;
	}

	public List<String> getLanguages() {
		return languages;
	}

	public void setLanguages(List<String> languages) {
		this.languages = languages;
	}

	public List<String> getAge_childrens() {
		return age_childrens;
	}

	public void setAge_childrens(List<String> age_childrens) {
		this.age_childrens = age_childrens;
	}

	public List<String> getHobbies() {
		return hobbies;
	}

	public void setHobbies(List<String> hobbies) {
		this.hobbies = hobbies;
	}

	public List<String> getInterest_fields() {
		return interest_fields;
	}

	public void setInterest_fields(List<String> interest_fields) {
		this.interest_fields = interest_fields;
	}

	public List<String> getBrands() {
		return brands;
	}

	public void setBrands(List<String> brands) {
		this.brands = brands;
	}

	public HashMap<String, Boolean> getQuestionsyn() {
		return questionsyn;
	}

	public void setQuestionsyn(HashMap<String, Boolean> questionsyn) {
		this.questionsyn = questionsyn;
	}
}
