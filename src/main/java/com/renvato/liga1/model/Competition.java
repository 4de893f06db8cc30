/*
 * Parses a competition's JSON object into fields and lists, and keeps the object's text so that
 * toJson returns it unchanged. Teams are read first into a map keyed by id, and the matches and
 * scorers then use that map to turn their team ids into Team objects. Each list stays null when
 * its key is absent, and an empty array gives an empty list.
 */
package com.renvato.liga1.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An entry of the competitions list has no stages, teams, matches or scorers: those stay null.
 */
public class Competition {
    /**
     * Text of the whole source object, taken once in the constructor; toJson returns it rather
     * than rebuilding it from the parsed fields.
     */
    private final String json;
    private final int id;
    private final String name;
    private final boolean active;
    private final boolean preprocessed;
    private List<Stage> stages;
    private List<Team> teams;
    private List<Match> matches;
    private List<Scorer> scorers;

    public Competition(JSONObject json) {
        this.json = json.toString();
        id = json.optInt("id");
        name = json.optString("name");
        active = json.optBoolean("active");
        preprocessed = json.optBoolean("preprocessed");

        // This map is filled only while the teams are read, so the teams must be parsed before the
        // matches and scorers below. If a team id repeats, the map keeps the last team with that
        // id, but both teams stay in the list.
        HashMap<Integer, Team> teamsById = new HashMap<>();
        JSONArray array = json.optJSONArray("teams");
        if (array != null) {
            teams = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Team team = new Team(array.optJSONObject(i));
                teams.add(team);
                teamsById.put(team.getId(), team);
            }
        }

        array = json.optJSONArray("stages");
        if (array != null) {
            stages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                stages.add(new Stage(array.optJSONObject(i)));
            }
        }

        array = json.optJSONArray("matches");
        if (array != null) {
            matches = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                matches.add(new Match(array.optJSONObject(i), teamsById));
            }
        }

        array = json.optJSONArray("scorers");
        if (array != null) {
            scorers = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.optJSONObject(i);
                // optInt gives 0 for a missing key, and a team id that is not in the map gives a
                // null Team for that scorer.
                scorers.add(new Scorer(entry.optString("player"), teamsById.get(entry.optInt("team")),
                        entry.optInt("stage"), entry.optInt("goals")));
            }
        }
    }

    public String toJson() {
        return json;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPreprocessed() {
        return preprocessed;
    }

    public List<Stage> getStages() {
        return stages;
    }

    public List<Team> getTeams() {
        return teams;
    }

    public List<Match> getMatches() {
        return matches;
    }

    public List<Scorer> getScorers() {
        return scorers;
    }
}
