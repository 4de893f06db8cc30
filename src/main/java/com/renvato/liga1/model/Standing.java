/*
 * Builds a team's table row one match at a time. addMatch counts the match, adds the goals for and
 * against, and awards 3 points for a win, 1 for a draw and 0 for a loss, so a 2-2 draw adds one
 * point.
 */
package com.renvato.liga1.model;

/**
 * A team's row of the table.
 */
public class Standing {
    private final Team team;
    private int played;
    private int points;
    private int goalsFor;
    private int goalsAgainst;

    public Standing(Team team) {
        this.team = team;
    }

    public void addMatch(int scored, int conceded) {
        played++;
        goalsFor += scored;
        goalsAgainst += conceded;
        points += scored > conceded ? 3 : scored == conceded ? 1 : 0;
    }

    public Team getTeam() {
        return team;
    }

    public int getPlayed() {
        return played;
    }

    public int getPoints() {
        return points;
    }

    public int getGoalsFor() {
        return goalsFor;
    }

    public int getGoalDifference() {
        return goalsFor - goalsAgainst;
    }
}
