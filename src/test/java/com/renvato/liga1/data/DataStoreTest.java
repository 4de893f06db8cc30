/*
 * Checks the store's computed standings, scorers and current stage on a small four-team league,
 * and provides that league and its live variant to the main screen's tests. store parses the JSON,
 * loads the shared store after clearing it, and runs every compute step with the stages sorted
 * first. table flattens one stage's standings and scorers into a string such as A4B4 Y4.
 */
package com.renvato.liga1.data;

import com.renvato.liga1.model.Competition;
import com.renvato.liga1.model.Scorer;
import com.renvato.liga1.model.Standing;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    /**
     * A league that the main screen's tests share: stage 2 is current, its match of B and D not yet played.
     */
    public static final String LEAGUE = "{'id':1,'name':'League','active':true,"
            + "'teams':[{'id':1,'name':'A'},{'id':2,'name':'B'},{'id':3,'name':'C'},{'id':4,'name':'D'}],"
            + "'stages':[{'number':3},{'number':2,'name':'Round 2'},{'number':1,'name':'Round 1'}],'matches':["
            + "{'stage':1,'home':1,'away':2,'homeGoals':1,'awayGoals':1,'status':'finished'},"
            + "{'stage':1,'home':3,'away':4,'homeGoals':2,'awayGoals':2,'status':'finished'},"
            + "{'stage':2,'home':1,'away':3,'homeGoals':2,'status':'finished'},"
            + "{'stage':2,'home':2,'away':4,'homeGoals':3,'awayGoals':2,'status':'scheduled'},{'stage':3,'home':2,'away':3}],"
            + "'scorers':[{'player':'X','team':1,'stage':1,'goals':2},{'player':'Y','team':2,'stage':1,'goals':1},"
            + "{'player':'Y','team':2,'stage':2,'goals':3},{'player':'Z','team':4,'stage':2,'goals':2}]}";
    /**
     * Only the match between B and D is scheduled, so it is the only one that becomes live.
     */
    public static final String LIVE = LEAGUE.replace("'scheduled'", "'live'");

    /**
     * Stores a competition and computes its data as the main screen does.
     */
    static DataStore store(String json) throws Exception {
        Competition competition = new Competition(new JSONObject(json.replace('\'', '"')));
        DataStore store = DataStore.getInstance();
        // The store is a shared singleton, so clearing it drops any data left by earlier tests.
        store.clear();
        store.setMatches(competition.getMatches());
        store.setTeams(competition.getTeams());
        // The JSON lists the stages as 3, 2, 1, and sorting puts them in the order 1, 2, 3 before
        // they are stored.
        Collections.sort(competition.getStages());
        store.setStages(competition.getStages(), true);
        store.setScorers(competition.getScorers());
        store.computeMatchesByStage();
        store.computeTeams();
        store.computeStandings();
        store.computeScorers();
        store.computeCurrentStage();
        store.computeLiveMatches();
        return store;
    }

    private static String table(DataStore store, int stage) {
        String table = "";
        for (Standing row : store.getStandings().get(stage)) {
            // Names and points are joined without separators, for example A4 followed by B4.
            table += row.getTeam().getName() + row.getPoints();
        }
        for (Scorer scorer : store.getScorers().get(stage)) {
            table += " " + scorer.getPlayer() + scorer.getGoals();
        }
        return table;
    }

    @Test
    public void standingsAndScorersCountAllUpToTheStage() throws Exception {
        // Through stage 2, A has drawn 1-1 and won 2-0 for 4 points and +2, and B has drawn 1-1
        // and won 3-2 for 4 points and +1. D at -1 ranks above C at -2, each with one point.
        DataStore store = store(LIVE);

        // Four draws: C and D scored more.
        assertEquals("C1D1A1B1 X2 Y1", table(store, 1));
        // A passes B on goal difference though B scored more; the live match counts.
        assertEquals("A4B4D1C1 Y4 X2 Z2", table(store, 2));
    }

    @Test
    public void currentStageIsTheFirstWithAMatchNotFinishedElseTheLast() throws Exception {
        // Finishing the scheduled match and removing the stage 3 match leaves every match
        // finished, so the last stage, 3, is current.
        DataStore store = store(LEAGUE.replace("'scheduled'", "'finished'").replace(",{'stage':3,'home':2,'away':3}", ""));
        assertEquals(3, store.getCurrentStage());
        // All of stage 2's matches are now finished, so it reports no live match.
        assertFalse(store.hasLiveMatches(store.getStageMatches().get(2)));
    }
}
