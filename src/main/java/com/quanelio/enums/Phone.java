/*
 * Lists phone types by their constant names, Mobile, Work and Home, in declaration order, for a
 * selection list.
 */
package com.quanelio.enums;

import java.util.ArrayList;

public enum Phone {

    Mobile, Work, Home;

    public static ArrayList<String> getPhoneList() {
        ArrayList<String> result = new ArrayList<String>();
        for (Phone p : Phone.values()) {
            result.add(p.name());
        }
        return result;
    }
}
