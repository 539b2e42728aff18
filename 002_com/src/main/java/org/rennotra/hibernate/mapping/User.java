/*
 * Serializable bean for a user: id, name, role both as an object and as a bare id, and a set of
 * group references. Besides the usual constructors it has a copy constructor that copies the id
 * and name and builds a fresh Role from the source's role.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * User entity.
 */

public class User implements Serializable
{
    // User--Role one-to-one
    // Fields
    private Integer           userid;
    private Role              role;
    private String            name;
    private Integer           roleid;
    private Set               usergrouprefs = new HashSet(0);

    // Constructors

    /** default constructor */
    public User() {
    }

    /** copy constructor */
    public User(User user) {
    	// Both branches of the conditional yield the same value, so the id reference is carried
    	// over unchanged.
    	this.userid = user.userid == null ? null : user.userid;
    	// A non-null name becomes a distinct String with the same characters; a null name stays
    	// null.
    	this.name = user.name == null ? null : new String(user.name);
    	// The role is always passed to the Role copy constructor, even when it is null. roleid and
    	// usergrouprefs are not copied: the new user keeps a null roleid and its own empty set.
    	this.role = new Role(user.role);
    }
    
    /** minimal constructor */
    public User(Integer userid) {
        this.userid = userid;
    }

    /** full constructor */
    public User(Integer userid, Role role, String name, Set usergrouprefs) {
        this.userid = userid;
        this.role = role;
        this.name = name;
        this.usergrouprefs = usergrouprefs;
    }

    // Property accessors

    public Integer getUserid() {
        return this.userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public Role getRole() {
        return this.role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set getUsergrouprefs() {
        return this.usergrouprefs;
    }

    public void setUsergrouprefs(Set usergrouprefs) {
        this.usergrouprefs = usergrouprefs;
    }

    public Integer getRoleid() {
        return roleid;
    }

    public void setRoleid(Integer roleid) {
        this.roleid = roleid;
    }
}
