package com.quanelio.enums;

/**
 * The three kinds of selection category of a portfolio project. The type is sent as categoryType
 * and kept as the check box hint, so the three types must differ. The title heads the dialog that
 * adds a category of this kind.
 */
public enum PortfolioSelectionCategory {
	AWARD("award", "Add award"), CLIENT("client", "Add client"), COLLABORATOR("collaborator", "Add collaborator");

	private String type;
	private String title;

	private PortfolioSelectionCategory(String type, String title) {
		this.type = type;
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}
}
