/*
 * Lists education statuses with numeric ids and display labels and converts id strings or labels
 * back to ids, falling back to CURRENTSTATUS, id 0, for blank or unmatched input.
 */
package com.quanelio.enums;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum EduStatus {
	CURRENTSTATUS(0, "Current Status"), GRADUATED(1, "Graduated"), ENROLLED(2, "Enrolled"),DEFERRED(3,"Deferred");
	private int id;
	private String value;

	private EduStatus(int id, String value) {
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

	/**
	 * Labels come out in declaration order, and because ids run 0 to 3 in that order, each label's
	 * index in this list equals its id.
	 */
	public static List<String> getValues() {
		List<String> result = new ArrayList<String>();
		for (EduStatus type : EduStatus.values()) {
			result.add(type.getValue());
		}
		return result;
	}

	/**
	 * Takes the id as a string and returns it as an int only if a status has that id: "2" gives 2,
	 * while "7" or "" gives 0.
	 */
	public static int getPosition(String status) {
		if (!StringUtils.isBlank(status)) {
			for (EduStatus type : EduStatus.values()) {
				if (String.valueOf(type.getId()).equals(status)) {
					return type.getId();
				}
			}
		}
		return EduStatus.CURRENTSTATUS.getId();
	}

	public static int getIdByName(String status) {
		if (!StringUtils.isBlank(status)) {
			for (EduStatus type : EduStatus.values()) {
				// Matches the display label exactly, case included, so "graduated" falls back to
				// 0.
				if (String.valueOf(type.getValue()).equals(status)) {
					return type.getId();
				}
			}
		}
		return EduStatus.CURRENTSTATUS.getId();
	}
}
