/*
 * A stage read from JSON. getName falls back to the number as text when the name is absent or
 * empty, so an unnamed stage 3 gives "3". Sorting puts lower numbers first.
 */
package com.renvato.liga1.model;

import org.json.JSONObject;

/**
 * A match day. Stages sort by their number.
 */
public class Stage implements Comparable<Stage> {
    private final int number;
    private final String name;

    public Stage(JSONObject json) {
        number = json.optInt("number");
        name = json.optString("name", null);
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return hasName() ? name : String.valueOf(number);
    }

    public boolean hasName() {
        return name != null && name.length() > 0;
    }

    @Override
    public int compareTo(Stage other) {
        return Integer.compare(number, other.number);
    }
}
