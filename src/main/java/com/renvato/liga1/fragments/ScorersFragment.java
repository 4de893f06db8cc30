/*
 * Builds one list row of text per scorer from the player's name, the team's name and the goal
 * count, using the scorer row string resource.
 */
package com.renvato.liga1.fragments;

import com.renvato.liga1.model.Scorer;
import com.zz.football.league.mex.pro.R;

public class ScorersFragment extends DataFragment {

    public static ScorersFragment newInstance(int position) {
        return new ScorersFragment();
    }

    @Override
    protected String rowText(int position, Object item) {
        Scorer scorer = (Scorer) item;
        return getString(R.string.scorer_row, scorer.getPlayer(), scorer.getTeam().getName(),
                scorer.getGoals());
    }
}
