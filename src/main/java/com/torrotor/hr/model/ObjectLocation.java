package com.torrotor.hr.model;

import java.io.Serializable;

/**
 * A storage location of the family's goods.
 */
public class ObjectLocation implements Serializable {
	/**
	 * id is the value that edit and delete requests send as the "id" parameter.
	 */
	public int id;
	public int family_id;
	public String name;
	public String description;

	public String getName() {
		return name;
	}
}
