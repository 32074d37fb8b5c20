package com.quanelio.dto;

/**
 * One item (id and title) of a CV category.
 */
public class CvCategoryItemsDto {
	private String itemId;
	private String title;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
