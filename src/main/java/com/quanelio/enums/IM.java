/*
 * Supplies the display names of instant-messaging services, in declaration order, for building a
 * selection list.
 */
package com.quanelio.enums;

import java.util.ArrayList;

public enum IM {
	AIM("AIM"), Skype("Skype"), Yahoo("Yahoo IM"), ICQ("ICQ"), Google("Google Talk");

	/**
	 * Display name; it differs from the constant name for Yahoo and Google.
	 */
	private String name;

    IM(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static ArrayList<String> getImList() {
        ArrayList<String> result = new ArrayList<>();
        for (IM im : IM.values()) {
            result.add(im.getName());
        }
        return result;
    }
}
