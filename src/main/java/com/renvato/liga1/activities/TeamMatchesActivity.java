/*
 * Lists every stored match of one team, given by the extra_team_id extra, in a matches fragment
 * placed over the whole content area, with the team's name as the title.
 */
package com.renvato.liga1.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renvato.liga1.data.DataStore;
import com.renvato.liga1.fragments.MatchesFragment;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.model.Team;

import java.util.ArrayList;
import java.util.List;

public class TeamMatchesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int teamId = getIntent().getIntExtra("extra_team_id", 0);
        List<Match> matches = new ArrayList<>();
        for (Match match : DataStore.getInstance().getMatches()) {
            // Takes the home side when its id matches, otherwise the away side, which the next
            // check then confirms. With the default id 0, or a team found in no match, the title
            // stays unchanged and the list stays empty.
            Team team = match.getHome().getId() == teamId ? match.getHome() : match.getAway();
            if (team.getId() == teamId) {
                setTitle(team.getName());
                matches.add(match);
            }
        }
        MatchesFragment fragment = MatchesFragment.newInstance(0);
        fragment.setData(matches);
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
