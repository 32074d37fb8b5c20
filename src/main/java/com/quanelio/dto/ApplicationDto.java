/*
 * Plain holder for one application, filled one field at a time through its setters. Every field is
 * a String and no setter checks or converts its value, so the apply date and status stay exactly
 * as they were set. Any field whose setter is never called stays null.
 */
package com.quanelio.dto;

/**
 * One job application in the applications list.
 */
public class ApplicationDto {
	private String id;
	private String applyDate;
	private String status;
	private String libCatName;
	private String libCatType;
	private String resumeName;
	private String coverLetterName;
	private String type;
	private String companyName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLibCatName() {
		return libCatName;
	}

	public void setLibCatName(String libCatName) {
		this.libCatName = libCatName;
	}

	public void setLibCatType(String libCatType) {
		this.libCatType = libCatType;
	}

	public void setResumeName(String resumeName) {
		this.resumeName = resumeName;
	}

	public void setCoverLetterName(String coverLetterName) {
		this.coverLetterName = coverLetterName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
}
