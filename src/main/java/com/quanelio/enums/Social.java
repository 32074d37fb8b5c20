/*
 * Pairs each social network's display name with the base address of its site, offering the names
 * in declaration order for a selection list and the address for a chosen name.
 */
package com.quanelio.enums;

import java.util.ArrayList;

public enum Social {
    Facebook("Facebook", "http://www.facebook.com/"),
    Linkedin("Linkedin", "http://www.linkedin.com/"),
    Twitter("Twitter", "http://www.twitter.com/"),
    /**
     * The display type is "Google+", not the constant name, so lookups by type must use that text.
     */
    Google("Google+", "http://plus.google.com/"),
    Flickr("Flickr", "http://www.flickr.com/"),
    Tumblr("Tumblr", "http://www.tumblr.com/"),
    Pinterest("Pinterest", "http://www.pinterest.com/"),
    Instagram("Instagram", "http://www.instagram.com/"),
    Dribble("Dribble", "http://www.dribbble.com/");

    private String type;
    private String host;

    private Social(String type, String host) {
        this.type = type;
        this.host = host;
    }

    public String getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public static ArrayList<String> getSocialList() {
        ArrayList<String> result = new ArrayList<>();
        for (Social social : Social.values()) {
            result.add(social.getType());
        }
        return result;
    }

    /**
     * Compares the given type with each display name exactly; an unknown type returns an empty
     * string, while a null type throws NullPointerException because equals is called on it.
     */
    public static String getHostByType(String type) {
        for (Social social : Social.values()) {
            if (type.equals(social.getType())) {
                return social.getHost();
            }
        }
        return "";
    }
}
