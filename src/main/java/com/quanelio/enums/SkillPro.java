/*
 * Gives skill proficiency levels, ids 1 to 4 in declaration order, as display labels and converts
 * a chosen label back to its id.
 */
package com.quanelio.enums;

import java.util.ArrayList;
import java.util.List;

public enum SkillPro {
	Beginner(1, "Beginner"), Intermediate(2, "Intermediate"), Advanced(3, "Advanced"), Expert(4, "Expert");
	private int id;
	private String value;

	private SkillPro(int id, String value) {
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

	public static List<String> getSkillPro() {
		List<String> result = new ArrayList<String>();
		for (SkillPro type : SkillPro.values()) {
			result.add(type.getValue());
		}
		return result;
	}

	/**
	 * Unmatched or null names default to 1, Beginner: "Expert" gives 4 but "expert" gives 1, since
	 * matching is case-sensitive.
	 */
	public static int getIdByName(String name) {
		for (SkillPro type : SkillPro.values()) {
			if (type.getValue().equals(name)) {
				return type.getId();
			}
		}
		return 1;
	}
}
