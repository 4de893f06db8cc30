/*
 * Keeps the league data in memory for one process. The competitions list and the chosen
 * competition are also persisted, while matches, teams, stages and scorer entries are set from
 * outside. The compute methods derive per-stage views from those lists, such as matches by stage,
 * cumulative tables and scorers, live matches and the current stage, and each replaces its result
 * in full. A null input list is read as empty through list(), and computeCurrentStage needs
 * computeMatchesByStage to have run first on the same stages.
 */
package com.renvato.liga1.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.model.Category;
import com.renvato.liga1.model.Competition;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.model.Scorer;
import com.renvato.liga1.model.Stage;
import com.renvato.liga1.model.Standing;
import com.renvato.liga1.model.Team;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * What the backend sent is kept in SharedPreferences, so load() brings it back on the next start.
 */
public class DataStore {
    /**
     * Created on the first getInstance(); only that method is synchronized, the data itself is
     * not.
     */
    private static DataStore instance;

    private String categoryName;
    private Category category;
    private List<Competition> competitions;
    /**
     * Competitions added with putCompetition, keyed by id; clear() empties it and load() does not
     * refill it.
     */
    private HashMap<Integer, Competition> loadedCompetitions;
    /**
     * The in-memory selection; load() restores it from the stored "competition" key.
     */
    private Competition currentCompetition;
    private List<Match> matches;
    private List<Team> teams;
    private List<Stage> stages;
    /**
     * Raw per-stage entries; the scorers field holds their cumulative totals.
     */
    private List<Scorer> scorerEntries;
    private HashMap<Integer, ArrayList<Match>> stageMatches;
    private HashMap<Integer, ArrayList<Standing>> standings;
    private HashMap<Integer, ArrayList<Scorer>> scorers;
    private List<Match> liveMatches;
    private int stageCount;
    private int currentStage;

    /**
     * Starts from the same empty state that clear() gives.
     */
    private DataStore() {
        clear();
    }

    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }

        return instance;
    }

    private SharedPreferences preferences() {
        return Liga1Application.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * Takes competitions.json: the category name and the competitions list.
     */
    public void setCompetitions(JSONObject json) {
        // Null when the key is missing, which makes computeCategory() leave category null.
        categoryName = json.optString("category", null);
        competitions = new ArrayList<>();

        JSONArray array = json.optJSONArray("competitions");
        // A missing "competitions" array leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            competitions.add(new Competition(array.optJSONObject(i)));
        }

        // The whole object is saved, not only the parsed list, so load() rebuilds both fields.
        preferences().edit().putString("competitions", json.toString()).apply();
    }

    public void load() {
        // Drops everything first, so after a restore only the stored data is present; matches,
        // stages and the other derived data stay empty.
        clear();

        try {
            String saved = preferences().getString("competitions", null);
            if (saved != null) {
                setCompetitions(new JSONObject(saved));
            }

            // If the first block throws, this one is skipped and no competition is restored.
            saved = preferences().getString("competition", null);
            if (saved != null) {
                currentCompetition = new Competition(new JSONObject(saved));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        categoryName = null;
        category = null;
        competitions = new ArrayList<>();
        loadedCompetitions = new HashMap<>();
        currentCompetition = null;
        matches = null;
        teams = null;
        stages = null;
        scorerEntries = null;
        stageMatches = new HashMap<>();
        standings = new HashMap<>();
        scorers = new HashMap<>();
        liveMatches = new ArrayList<>();
        stageCount = 0;
        currentStage = 0;
    }

    public void setMatches(List<Match> matches) {
        this.matches = matches;
    }

    public void setTeams(List<Team> teams) {
        this.teams = teams;
    }

    // The main screen sorts the list before it is set.
    public void setStages(List<Stage> stages, boolean sorted) {
        this.stages = stages;
    }

    public void setScorers(List<Scorer> scorers) {
        scorerEntries = scorers;
    }

    public void computeMatchesByStage() {
        HashMap<Integer, ArrayList<Match>> byStage = new HashMap<>();

        // Example: stages 1 and 2 with matches in stages 1, 1 and 3 give {1: two matches, 2:
        // empty}; the stage-3 match ends up in no list.
        for (Stage stage : list(stages)) {
            ArrayList<Match> list = new ArrayList<>();

            for (Match match : list(matches)) {
                if (match.getStage() == stage.getNumber()) {
                    list.add(match);
                }
            }

            byStage.put(stage.getNumber(), list);
        }

        stageMatches = byStage;
    }

    /**
     * Sorts a copy by name, ignoring case; the list given to setTeams keeps its order.
     */
    public void computeTeams() {
        if (teams != null) {
            List<Team> sorted = new ArrayList<>(teams);
            Collections.sort(sorted, new Comparator<Team>() {
                @Override
                public int compare(Team a, Team b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            teams = sorted;
        }
    }

    /**
     * Each stage's table counts every match played or in play up to and including that stage.
     */
    public void computeStandings() {
        HashMap<Integer, ArrayList<Standing>> tables = new HashMap<>();

        for (Stage stage : list(stages)) {
            // Ordered by the team list, so after Collections.sort, which is stable, rows tied on
            // all three keys keep that order.
            LinkedHashMap<Integer, Standing> rows = new LinkedHashMap<>();

            for (Team team : list(teams)) {
                rows.put(team.getId(), new Standing(team));
            }

            // Every team of a counted match must be in the team list, or rows.get returns null.
            // Example: a finished stage-2 match counts in the stage 2 and 3 tables but not in the
            // stage 1 table.
            for (Match match : list(matches)) {
                if (match.getStage() <= stage.getNumber() && (match.isFinished() || match.isLive())) {
                    // Each side is given its own goals first, then the goals it conceded.
                    rows.get(match.getHome().getId()).addMatch(match.getHomeGoals(), match.getAwayGoals());
                    rows.get(match.getAway().getId()).addMatch(match.getAwayGoals(), match.getHomeGoals());
                }
            }

            ArrayList<Standing> table = new ArrayList<>(rows.values());
            Collections.sort(table, new Comparator<Standing>() {
                @Override
                public int compare(Standing a, Standing b) {
                    // Points first, then goal difference, then goals scored, all descending; two
                    // teams on 10 points with differences +3 and +5 put the +5 team first.
                    int points = b.getPoints() - a.getPoints();
                    int difference = b.getGoalDifference() - a.getGoalDifference();
                    return points != 0 ? points : difference != 0 ? difference : b.getGoalsFor() - a.getGoalsFor();
                }
            });
            tables.put(stage.getNumber(), table);
        }

        standings = tables;
    }

    /**
     * Each stage's scorers sum the goals up to and including that stage, most first.
     */
    public void computeScorers() {
        HashMap<Integer, ArrayList<Scorer>> byStage = new HashMap<>();

        for (Stage stage : list(stages)) {
            LinkedHashMap<String, Scorer> players = new LinkedHashMap<>();

            for (Scorer entry : list(scorerEntries)) {
                if (entry.getStage() <= stage.getNumber()) {
                    // The same player name on two team ids makes two rows. Example: "X" scoring 2
                    // in stage 1 and 1 in stage 3 shows 2 in the stage 1 and 2 lists and 3 in the
                    // stage 3 list.
                    String key = entry.getPlayer() + "/" + entry.getTeam().getId();

                    if (!players.containsKey(key)) {
                        // The total row carries the stage it is built for and starts at 0 goals.
                        players.put(key, new Scorer(entry.getPlayer(), entry.getTeam(), stage.getNumber(), 0));
                    }

                    players.get(key).addGoals(entry.getGoals());
                }
            }

            ArrayList<Scorer> list = new ArrayList<>(players.values());
            // Ties keep their first-appearance order, since the sort is stable.
            Collections.sort(list, new Comparator<Scorer>() {
                @Override
                public int compare(Scorer a, Scorer b) {
                    return b.getGoals() - a.getGoals();
                }
            });
            byStage.put(stage.getNumber(), list);
        }

        scorers = byStage;
    }

    /**
     * Counts the stages in the list, 0 when none were set.
     */
    public void computeStageCount() {
        stageCount = list(stages).size();
    }

    /**
     * The first stage with a match not finished, else the last stage; 0 without stages.
     */
    public void computeCurrentStage() {
        int current = 0;

        for (Stage stage : list(stages)) {
            current = stage.getNumber();

            // Uses the map from computeMatchesByStage; a stage number missing from it gives null
            // here. Example: stages 1, 2 and 3, with all of stage 1 finished and one stage-2 match
            // pending, give 2; with every match finished they give 3.
            for (Match match : stageMatches.get(current)) {
                if (!match.isFinished()) {
                    currentStage = current;
                    return;
                }
            }
        }

        currentStage = current;
    }

    public void computeLiveMatches() {
        List<Match> live = new ArrayList<>();

        for (Match match : list(matches)) {
            // Rebuilt as a whole list, so a match that is no longer live drops out on the next
            // call.
            if (match.isLive()) {
                live.add(match);
            }
        }

        liveMatches = live;
    }

    public void computeCategory() {
        // Builds a Category from the stored name, or none when competitions.json had no category.
        category = categoryName == null ? null : new Category(categoryName);
    }

    public boolean hasLiveMatches(List<Match> matches) {
        for (Match match : list(matches)) {
            // Membership goes by Match.equals, checked only against the last computeLiveMatches()
            // result.
            if (liveMatches.contains(match)) {
                return true;
            }
        }

        return false;
    }

    private static <T> List<T> list(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * This getter and the others return the stored objects themselves, so changes made by callers
     * show up in the store.
     */
    public List<Match> getMatches() {
        return matches;
    }

    public HashMap<Integer, ArrayList<Match>> getStageMatches() {
        return stageMatches;
    }

    public HashMap<Integer, ArrayList<Standing>> getStandings() {
        return standings;
    }

    public HashMap<Integer, ArrayList<Scorer>> getScorers() {
        return scorers;
    }

    public List<Stage> getStages() {
        return stages;
    }

    public int getStageCount() {
        return stageCount;
    }

    public int getCurrentStage() {
        return currentStage;
    }

    public List<Team> getTeams() {
        return teams;
    }

    public Category getCategory() {
        return category;
    }

    public List<Competition> getCompetitions() {
        return competitions;
    }

    /**
     * Looks only at putCompetition entries, not at the competitions list; null for an unknown id.
     */
    public Competition getCompetition(int id) {
        return loadedCompetitions.get(id);
    }

    public void putCompetition(int id, Competition competition) {
        loadedCompetitions.put(id, competition);
    }

    /**
     * The current competition is kept, so getSavedCompetition() brings it back after load().
     */
    public void setCurrentCompetition(Competition competition) {
        currentCompetition = competition;

        // Passing null clears only the in-memory value; the stored one comes back on the next
        // load().
        if (competition != null) {
            preferences().edit().putString("competition", competition.toJson()).apply();
        }
    }

    public Competition getSavedCompetition() {
        return currentCompetition;
    }
}
