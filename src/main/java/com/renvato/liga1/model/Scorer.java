package com.renvato.liga1.model;

/**
 * A player's goals: one entry of the backend (for one stage), or the sum over stages.
 */
public class Scorer {
    private final String player;
    private final Team team;
    private final int stage;
    private int goals;

    public Scorer(String player, Team team, int stage, int goals) {
        this.player = player;
        this.team = team;
        this.stage = stage;
        this.goals = goals;
    }

    public String getPlayer() {
        return player;
    }

    public Team getTeam() {
        return team;
    }

    public int getStage() {
        return stage;
    }

    public int getGoals() {
        return goals;
    }

    public void addGoals(int count) {
        goals += count;
    }
}
