/*
 * Holds one match read from JSON. The home and away team ids are looked up in the given map, and
 * an id that is absent from the map leaves that side null.
 */
package com.renvato.liga1.model;

import org.json.JSONObject;

import java.util.Map;

public class Match {
    private final int stage;
    private final Team home;
    private final Team away;
    private final int homeGoals;
    private final int awayGoals;
    private final String status;

    public Match(JSONObject json, Map<Integer, Team> teams) {
        stage = json.optInt("stage");
        home = teams.get(json.optInt("home"));
        away = teams.get(json.optInt("away"));
        homeGoals = json.optInt("homeGoals");
        awayGoals = json.optInt("awayGoals");
        // With no status the match counts as scheduled, so isLive and isFinished both return
        // false. Missing goals read as 0.
        status = json.optString("status", "scheduled");
    }

    public int getStage() {
        return stage;
    }

    public Team getHome() {
        return home;
    }

    public Team getAway() {
        return away;
    }

    public int getHomeGoals() {
        return homeGoals;
    }

    public int getAwayGoals() {
        return awayGoals;
    }

    public boolean isLive() {
        return "live".equals(status);
    }

    public boolean isFinished() {
        return "finished".equals(status);
    }
}
