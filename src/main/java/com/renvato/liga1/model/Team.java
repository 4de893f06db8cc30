/*
 * A team read from JSON. Absent keys give an id of 0 and an empty name.
 */
package com.renvato.liga1.model;

import org.json.JSONObject;

public class Team {
    private final int id;
    private final String name;

    public Team(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
