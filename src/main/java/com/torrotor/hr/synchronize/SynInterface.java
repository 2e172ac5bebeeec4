/*
 * Declares adding a sync entry with a type, and listing queued, completed or all entries.
 */
package com.torrotor.hr.synchronize;

import com.torrotor.hr.model.SynBean;

import java.util.ArrayList;

public interface SynInterface{
	public void addToSynQueue(SynBean entry, int type);
	public ArrayList<SynBean> getQueuedSynBeans();
	public ArrayList<SynBean> getCompletedSynBeans();
	public ArrayList<SynBean> getAllSynBeans();
}
