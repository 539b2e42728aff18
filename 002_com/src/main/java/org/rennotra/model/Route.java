/*
 * Represents a routing node between activities: a Route is an Activity whose pass test comes from
 * an optional Conditions object. Its copy constructor copies only id, name, predecessors and
 * transitions, deep-copying the last two the same way Activity does, and shares the conditions
 * object with the source. The overridden accessors delegate to Activity, so routes and activities
 * keep the same fields.
 */
package org.rennotra.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.rennotra.model.condition.Conditions;

public class Route extends Activity {

	private Conditions conditions=null;

	public Route() {
		priviousActivities=new HashMap<Integer, Activity>();
	}
	
	/**
	 * Roles, groups, statuses and userRef are not copied here and stay null, and head stays false,
	 * whereas the Activity copy constructor turns null collections into empty maps.
	 */
	public Route(Route route) {
		this.id=route.id;
		this.name=route.name;
		priviousActivities=new HashMap<Integer, Activity>();
		if(route.priviousActivities!=null){
			for(Iterator<Entry<Integer, Activity>> it = route.priviousActivities.entrySet().iterator(); it.hasNext(); ){
				Entry<Integer, Activity> entry =it.next();
				if(entry.getValue() instanceof Route){
					priviousActivities.put(entry.getKey(), new Route((Route)entry.getValue()));
				}
				else{
					priviousActivities.put(entry.getKey(), new Activity(entry.getValue()));
				}
				
			}
		}
		transitions=new HashSet<Transition>();
		if(route.transitions!=null){
			for(Iterator<Transition> it = route.transitions.iterator(); it.hasNext(); ){
				transitions.add(new Transition(it.next()));
			}
		}
		
		// Assigned by reference, so both routes evaluate the same Conditions object and a change
		// to it is seen by both.
		this.conditions=route.conditions;
		
	}
	
	/**
	 * Uses the given map itself as the predecessors, replacing the empty map from the field
	 * declaration; a null argument leaves it null.
	 */
	public Route(Map<Integer, Activity> priviousActivities) {
		this.priviousActivities=priviousActivities;
	}

	
	@Override
	public Map<Integer, Activity> getPriviousActivities() {
		return super.getPriviousActivities();
	}

	@Override
	public void setPriviousActivities(Map<Integer, Activity> priviousActivities) {
		super.setPriviousActivities(priviousActivities);
	}

	@Override
	public Set<Transition> getTransitions() {
		return super.getTransitions();
	}

	@Override
	public void setTransitions(Set<Transition> transitions) {
		super.setTransitions(transitions);
	}

	@Override
	public Integer getId() {

		return super.getId();
	}

	@Override
	public void setId(Integer id) {
		super.setId(id);
	}

	@Override
	public String getName() {

		return super.getName();
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	public Conditions getConditions() {
		return conditions;
	}

	public void setConditions(Conditions conditions) {
		this.conditions = conditions;
	}
	
	// a route without conditions always passes
	public boolean evaluateCondition(){
		if(conditions==null){
			return true;
		}
		return conditions.evaluate();
		
	}

	
}
