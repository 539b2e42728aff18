/*
 * Persistent record linking a source activity to a target activity, keyed by a separate
 * ActpriviousactivityId object. The linked Activity objects and their plain Integer ids are held
 * side by side.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

public class Actpriviousactivity implements Serializable{

	private ActpriviousactivityId id;
	private Activity srcactivity;

	private Activity taractivity;
	
	/**
	 * These Integer ids are stored apart from srcactivity and taractivity, and no setter keeps the
	 * two in step, so callers must set both.
	 */
	private Integer srcactivityid;
	private Integer taractivityid;
	
	public Actpriviousactivity(){}

	/**
	 * Fills only the key and the two Activity references; srcactivityid and taractivityid stay
	 * null until their setters run.
	 */
	public Actpriviousactivity(ActpriviousactivityId id, Activity srcactivity, Activity taractivity){
		this.id = id;
		this.srcactivity = srcactivity;
		this.taractivity = taractivity;
	}

	public ActpriviousactivityId getId(){
		return id;
	}

	public void setId(ActpriviousactivityId id){
		this.id = id;
	}

	public Activity getSrcactivity(){
		return srcactivity;
	}

	public void setSrcactivity(Activity srcactivity){
		this.srcactivity = srcactivity;
	}

	public Activity getTaractivity(){
		return taractivity;
	}

	public void setTaractivity(Activity taractivity){
		this.taractivity = taractivity;
	}

	public Integer getSrcactivityid(){
		return srcactivityid;
	}

	public void setSrcactivityid(Integer srcactivityid){
		this.srcactivityid = srcactivityid;
	}

	public Integer getTaractivityid(){
		return taractivityid;
	}

	public void setTaractivityid(Integer taractivityid){
		this.taractivityid = taractivityid;
	}

}
