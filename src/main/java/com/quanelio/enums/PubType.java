/*
 * Lists publication types with ids 1 to 9 and display labels, giving the labels in declaration
 * order and mapping a chosen label back to its id.
 */
package com.quanelio.enums;

import java.util.ArrayList;
import java.util.List;

public enum PubType {

    Book(1, "Book"),
    /**
     * The label differs from the constant name here, so lookups must pass the full label text.
     */
    Chapters(2, "Book Contributions / Chapters"),
    Journal(3, "Journal"),
    Magazine(4, "Magazine"),
    Newspaper(5, "Newspaper"),
    Report(6, "Report"),
    Thesis(7, "Thesis"),
    Website(8, "Website"),
    Other(9, "Other");

    private int id;
    private String value;

    private PubType(int id, String value) {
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

    public static List<String> getPubTypes() {
        List<String> result = new ArrayList<String>();
        for (PubType type : PubType.values()) {
            result.add(type.getValue());
        }
        return result;
    }

    /**
     * Exact match on the display label; "Chapters" or null returns 1, the Book id, because only
     * labels are compared.
     */
    public static int getIdByName(String name) {
        for (PubType type : PubType.values()) {
            if (type.getValue().equals(name)) {
                return type.getId();
            }
        }
        return 1;
    }
}
