/*
 * Pairs a PageInfo with a list of MObjectDetails, both public fields.
 */
package com.torrotor.hr.model;

import java.util.List;

public class ObjectType  {
	public PageInfo pageinfo;
	public List<MObjectDetails> list;
}
