/*
 * Mutable holder filled field by field. The four strings stay null until set, and complete stays
 * false, so a category read before setComplete(true) counts as incomplete.
 */
package com.quanelio.dto;

/**
 * One category of a CV, with its rcpId link and whether it is complete.
 */
public class CvCategoryDto {
	private String name;
	private String categoryId;
	private String rcpId;
	private String tips;
	private boolean complete;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getRcpId() {
		return rcpId;
	}

	public void setRcpId(String rcpId) {
		this.rcpId = rcpId;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	/**
	 * Returns false until setComplete(true) is called.
	 */
	public boolean getComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}
}
