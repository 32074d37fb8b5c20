/*
 * Holder for one project, filled through setters. Each of the three status flags starts false, so
 * a fresh object matches no status at all.
 */
package com.quanelio.dto;

/**
 * One portfolio project. Exactly one of isLive, isDraft and isHidden is expected to be true.
 */
public class PortfolioDto {
	private String id;
	private String title;
	private String imagePath;
	private boolean isHidden;
	private boolean isDraft;
	private boolean isLive;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean getIsHidden() {
		return isHidden;
	}

	/**
	 * Each setter changes only its own flag. To move a project from draft to live, a caller must
	 * call setIsDraft(false) and setIsLive(true) to keep one flag true.
	 */
	public void setIsHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public boolean getIsDraft() {
		return isDraft;
	}

	public void setIsDraft(boolean isDraft) {
		this.isDraft = isDraft;
	}

	public boolean getIsLive() {
		return isLive;
	}

	public void setIsLive(boolean isLive) {
		this.isLive = isLive;
	}
}
