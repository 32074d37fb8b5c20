/*
 * Holder for one CV, set through setters. The id, date and display name are kept as given, and
 * mainResume stays false until setMainResume(true).
 */
package com.quanelio.dto;

/**
 * One CV in the CV list.
 */
public class CvListDto {
	private String id;
	private String date;
	private String displayName;
	private boolean mainResume;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isMainResume() {
		return mainResume;
	}

	public void setMainResume(boolean mainResume) {
		this.mainResume = mainResume;
	}
}
