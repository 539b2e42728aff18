/*
 * Record pairing an Integer history id with an Activity, built empty, from the id alone, or from
 * both.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

public class History implements Serializable{

	private Integer historyid;
	private Activity activity;

	public History(){}

	/**
	 * Leaves activity null until setActivity is called.
	 */
	public History(Integer historyid){
		this.historyid = historyid;
	}

	public History(Integer historyid, Activity activity){
		this.historyid = historyid;
		this.activity = activity;
	}

	public Integer getHistoryid(){
		return historyid;
	}

	public void setHistoryid(Integer historyid){
		this.historyid = historyid;
	}

	public Activity getActivity(){
		return activity;
	}

	public void setActivity(Activity activity){
		this.activity = activity;
	}

}
