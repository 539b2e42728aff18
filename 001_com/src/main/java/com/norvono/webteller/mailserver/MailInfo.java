/*
 * Bundles project and user ids, bug, bug file and history-remark records, an int array of persons
 * and several strings in mutable fields, each with a plain getter and setter; no value is checked
 * or derived.
 */
package com.norvono.webteller.mailserver;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;

/**
 * Every field starts at its Java default, 0 or null, and the empty no-argument constructor leaves
 * them that way until the setters run.
 */
public class MailInfo {
    private int projectId;
    private int userId;
    private BugHistoryRemark bhr;
    /**
     * Only the array reference is stored and returned, so any change the caller makes to the array
     * after setPersons shows through getPersons.
     */
    private int[] persons;
    private BugTable bug; 
    private BugFileTable bugfile;
    private String mess;
    private String summary;
    private String emailUsers;
    /**
     * Stays 0 unless setType is called; nothing here gives its values any meaning.
     */
    private int type = 0;

    public MailInfo() {
    }

    public BugFileTable getBugfile() {
        return bugfile;
    }

    public void setBugfile(BugFileTable bugfile) {
        this.bugfile = bugfile;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public BugHistoryRemark getBhr() {
        return bhr;
    }

    public void setBhr(BugHistoryRemark bhr) {
        this.bhr = bhr;
    }

    public int[] getPersons() {
        return persons;
    }

    public void setPersons(int[] persons) {
        this.persons = persons;
    }

    public BugTable getBug() {
        return bug;
    }

    public void setBug(BugTable bug) {
        this.bug = bug;
    }

    public String getMess() {
        return mess;
    }

    public void setMess(String mess) {
        this.mess = mess;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getEmailUsers() {
        return emailUsers;
    }

    public void setEmailUsers(String emailUsers) {
        this.emailUsers = emailUsers;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
