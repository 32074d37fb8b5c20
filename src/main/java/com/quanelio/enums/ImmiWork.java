/*
 * Holds immigration and work-rights options with ids 1 to 7 and display labels, giving the label
 * list in declaration order and turning a chosen label back into its id.
 */
package com.quanelio.enums;

import java.util.ArrayList;
import java.util.List;

public enum ImmiWork {
	Citizen(1, "Citizen"), PermanentResident(2, "Permanent Resident"), BridgingVisa(3, "Bridging Visa"), StudentVisa(
			4, "Student Visa"), WorkVisaHolder(5, "Work Visa Holder"), WorkVisaRequired(6, "Work Visa Required"), Other(7,"Other");
	private int id;
	private String value;

	private ImmiWork(int id, String value) {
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

	public static List<String> getImmiWorks() {
		List<String> result = new ArrayList<String>();
		for (ImmiWork type : ImmiWork.values()) {
			result.add(type.getValue());
		}
		return result;
	}

	/**
	 * Exact, case-sensitive label match; an unknown or null label returns 1, the Citizen id,
	 * rather than failing.
	 */
	public static int getIdByName(String name) {
		for (ImmiWork type : ImmiWork.values()) {
			if (type.getValue().equals(name)) {
				return type.getId();
			}
		}
		return 1;
	}
}
