/*
 * Holds the data carried by one runner event: its type, an optional case, a count, work-line info
 * and two per-set total maps. Each field is set separately through its setter before the event is
 * handed on through the ITCRunEvent interface.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.AbstractCase;

import java.util.Map;

public class TCRunEvent implements ITCRunEvent {

	private AbstractCase eventCase;
	/**
	 * -1 marks an event whose type has not been set, so getEventCase returns null until a type is
	 * given.
	 */
	private int eventType=-1;
	private int count =0;
	private WLInfo wlInfo;
	private Map<String, Map<String,Integer[]>> setListTotle ;
	private Map<String, Map<String, Integer[]>> setListReqTotle ;
	
	// only event types 0 and 1 carry a case
	public AbstractCase getEventCase() {
		// A case set on an event of any other type is kept in the field but never returned.
		if (eventType == 0
				|| eventType == 1)
			return eventCase;
		else
			return null;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int type) {
		eventType = type;
	}

	public void setEventCase(AbstractCase tcase){
		eventCase = tcase;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setWLInfo(WLInfo wlInfo) {
		this.wlInfo = wlInfo;
	}

	public WLInfo getWLInfo() {
		return wlInfo;
	}

	@Override
	public Map<String, Map<String, Integer[]>> getSetListTotle() {
		return setListTotle;
	}

	public void setSetListTotle(Map<String, Map<String, Integer[]>> setListTotle) {
		this.setListTotle = setListTotle;
	}

	@Override
	public Map<String, Map<String, Integer[]>> getSetListReqTotle() {
		return setListReqTotle;
	}

	public void setSetListReqTotle(
			Map<String, Map<String, Integer[]>> setListReqTotle) {
		this.setListReqTotle = setListReqTotle;
	}
	
}
