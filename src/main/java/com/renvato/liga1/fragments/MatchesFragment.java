/*
 * Builds one list row of text per match: a match neither finished nor live uses the scheduled
 * template with only the two team names, while the others add both scores and use the live
 * template when the match is live.
 */
package com.renvato.liga1.fragments;

import com.renvato.liga1.model.Match;
import com.zz.football.league.mex.pro.R;

public class MatchesFragment extends DataFragment {

    public static MatchesFragment newInstance(int position) {
        return new MatchesFragment();
    }

    @Override
    protected String rowText(int position, Object item) {
        Match match = (Match) item;
        String home = match.getHome().getName();
        String away = match.getAway().getName();
        if (!match.isFinished() && !match.isLive()) {
            return getString(R.string.match_row_scheduled, home, away);
        }
        return getString(match.isLive() ? R.string.match_row_live : R.string.match_row, home,
                match.getHomeGoals(), match.getAwayGoals(), away);
    }
}
