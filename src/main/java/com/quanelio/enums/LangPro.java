/*
 * Gives language proficiency levels, ids 1 to 4 in declaration order, as display labels and
 * converts a chosen label back to its id.
 */
package com.quanelio.enums;

import java.util.ArrayList;
import java.util.List;

public enum LangPro {
	Beginner(1, "Beginner"), Conversational(2, "Conversational"), Fluent(3, "Fluent"), Native(4, "Native");
	private int id;
	private String value;

	private LangPro(int id, String value) {
		this.id = id;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static List<String> getLangPro() {
		List<String> result = new ArrayList<String>();
		for (LangPro type : LangPro.values()) {
			result.add(type.getValue());
		}
		return result;
	}

	/**
	 * Unmatched or null names default to 1, Beginner; since ids follow declaration order, id minus
	 * one is the label's index in getLangPro.
	 */
	public static int getIdByName(String name) {
		for (LangPro type : LangPro.values()) {
			if (type.getValue().equals(name)) {
				return type.getId();
			}
		}
		return 1;
	}
}
