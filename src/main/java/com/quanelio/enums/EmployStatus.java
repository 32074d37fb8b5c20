package com.quanelio.enums;

/**
 * The user's current situation, sent to the server as employStatus. getStatus returns the same
 * String constant on every call, because the profile screen compares it with ==.
 */
public enum EmployStatus {
	Student("student"), Employed("employed"), JobSeeker("jobSeeker");

	private String status;

	private EmployStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
