package com.quanelio.enums;

import java.util.ArrayList;

public enum Phone {

    /**
     * The list uses the constant names themselves, so renaming a constant changes the text shown.
     */
    Mobile, Work, Home;

    public static ArrayList<String> getPhoneList() {
        ArrayList<String> result = new ArrayList<String>();
        Phone[] phones = Phone.values();
        for (Phone p : phones) {
            result.add(p.name());
        }
        return result;
    }
}
