package com.torrotor.hr.model;

/**
 * The family profile; family_photo is a file id served as getimg/<family_photo>_<id>.jpg.
 */
public class FamilyInfo {
	private int id;
	/**
	 * This field is public, so it can be assigned directly as well as read through the getter.
	 */
	public String family_name;
	private String genealogy;// 族系
	private String family_precepts;// 家训
	/**
	 * Example: family_photo "12" on family id 3 is served as getimg/12_3.jpg.
	 */
	private String family_photo;

	public int getId() {
		return id;
	}

	public String getFamily_name() {
		return family_name;
	}

	public String getGenealogy() {
		return genealogy;
	}

	public String getFamily_precepts() {
		return family_precepts;
	}

	public String getFamily_photo() {
		return family_photo;
	}
}
