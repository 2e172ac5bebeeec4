/*
 * Callbacks reporting a sync job's start, failure and completion with its entry and type.
 */
package com.torrotor.hr.synchronize;

import com.torrotor.hr.model.SynBean;

public interface SynLisner {
	
	public void onStart(SynBean bean, int type);
	
	public void onError(SynBean bean, int type);

	public void onCompleted(SynBean bean, int type);
}
