package com.quanelio.dto;

/**
 * One cover letter. isNew marks a letter created on the details screen (opened without an id), so
 * the list appends it instead of replacing a row.
 */
public class CoverLetterDto {
	private String id;
	private String name;
	private String updateDate;
	private boolean mainCoverLetter;
	private boolean newLetter;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public boolean isMainCoverLetter() {
		return mainCoverLetter;
	}

	public void setMainCoverLetter(boolean mainCoverLetter) {
		this.mainCoverLetter = mainCoverLetter;
	}

	public boolean isNew() {
		return newLetter;
	}

	public void setNew(boolean newLetter) {
		this.newLetter = newLetter;
	}
}
