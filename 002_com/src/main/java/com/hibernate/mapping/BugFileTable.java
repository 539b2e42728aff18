/*
 * Serializable record of one attached file tied to a bugId: title, description, filename, folder,
 * size, fileType, diskfile, the raw content bytes and the added date as text. It has accessors
 * only, so no field is computed from another.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class BugFileTable implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * bugId and id are primitive ints, so they read 0 rather than null until set.
	 */
	private int bugId;
	private String title;
	private String description;
	private String filename;
	private String folder;
	/**
	 * A long, so sizes beyond the int range fit. It is set on its own and never checked against
	 * the length of content.
	 */
	private long filesize;
	private String fileType;
	private String diskfile;
	/**
	 * getContent and setContent pass the array itself, not a copy, so a caller that modifies the
	 * array modifies this record.
	 */
	private byte[] content;
	/**
	 * Kept as a String; no date parsing or format is enforced here.
	 */
	private String dateAdded;
	private int id;

	public BugFileTable() {
	}

	public int getBugId() {
		return bugId;
	}

	public void setBugId(int bugId) {
		this.bugId = bugId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getDiskfile() {
		return diskfile;
	}

	public void setDiskfile(String diskfile) {
		this.diskfile = diskfile;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(String dateAdded) {
		this.dateAdded = dateAdded;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
