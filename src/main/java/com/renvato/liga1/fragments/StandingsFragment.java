/*
 * Builds one list row of text per standing. The rank shown is the list position plus one, so the
 * order of the list decides each team's rank.
 */
package com.renvato.liga1.fragments;

import com.renvato.liga1.model.Standing;
import com.zz.football.league.mex.pro.R;

public class StandingsFragment extends DataFragment {

    public static StandingsFragment newInstance(int position) {
        return new StandingsFragment();
    }

    @Override
    protected String rowText(int position, Object item) {
        Standing standing = (Standing) item;
        return getString(R.string.standing_row, position + 1, standing.getTeam().getName(),
                standing.getPlayed(), standing.getPoints());
    }
}
