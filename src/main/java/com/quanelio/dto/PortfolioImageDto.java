package com.quanelio.dto;

/**
 * One image or video of a project. imageOrVideo is "image" or a YouTube video id; imagePath is
 * the thumbnail and bigImagePath the full-size image.
 */
public class PortfolioImageDto {
	private String id;
	private String title;
	private boolean isThumbnail;
	private String imageOrVideo;
	private String imagePath;
	private String bigImagePath;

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

	public boolean getIsThumbnail() {
		return isThumbnail;
	}

	public void setIsThumbnail(boolean isThumbnail) {
		this.isThumbnail = isThumbnail;
	}

	public String getImageOrVideo() {
		return imageOrVideo;
	}

	public void setImageOrVideo(String imageOrVideo) {
		this.imageOrVideo = imageOrVideo;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getBigImagePath() {
		return bigImagePath;
	}

	public void setBigImagePath(String bigImagePath) {
		this.bigImagePath = bigImagePath;
	}
}
