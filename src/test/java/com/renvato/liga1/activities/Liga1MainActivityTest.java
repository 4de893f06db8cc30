/*
 * Runs the main screen end to end under Robolectric against a local HTTP backend that serves JSON
 * files from a temporary folder. Before each test the same competitions list and league are
 * written, and the static ad, billing and refresh state is reset; after each test the server is
 * stopped. Data arrives asynchronously, so waitFor checks a condition repeatedly while running the
 * main looper until the condition holds or ten seconds pass.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.google.android.gms.ads.MobileAds;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.backend.BackendServer;
import com.renvato.liga1.data.DataStore;
import com.renvato.liga1.data.DataStoreTest;
import com.renvato.liga1.data.SettingsManager;
import com.renvato.liga1.fragments.DataFragment;
import com.renvato.liga1.refresh.RefreshManager;
import com.sun.net.httpserver.HttpServer;
import com.zz.football.league.mex.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static com.renvato.liga1.data.DataStoreTest.LEAGUE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Liga1MainActivityTest {
    /**
     * Single-quoted JSON that serve converts to double quotes. Other tests edit this text by
     * replacing its category entry and its closing "]}".
     */
    static final String COMPETITIONS = "{'category':'Mexico','competitions':[{'id':1,'name':'League','active':true},{'id':2,'name':'Cup'}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private ActivityController<Liga1MainActivity> controller;
    private Liga1MainActivity activity;

    @Before
    public void startBackend() throws Exception {
        serve("competitions.json", COMPETITIONS);
        serve("competition_1.json", LEAGUE);
        // Competition 2 has only its id, name and preprocessed flag, with no teams, stages or
        // matches.
        serve("competition_2.json", "{'id':2,'name':'Cup','preprocessed':true}");
        // These are static flags and a singleton, so without resetting them one test's state would
        // carry into the next.
        MobileAds.fail = false;
        BillingService.answerPaid(false);
        RefreshManager.getInstance().reset();
        // The server listens on the port of the app's backend URL resource, so the app's requests
        // reach the files in the folder.
        Uri url = Uri.parse(Liga1Application.getInstance().getString(R.string.backend_url));
        server = BackendServer.start(folder.getRoot(), url.getPort());
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    private void serve(String name, String json) throws Exception {
        // Turning every single quote into a double quote lets the JSON be written without escapes;
        // a quote inside a value would be changed as well.
        Files.write(new File(folder.getRoot(), name).toPath(), json.replace('\'', '"').getBytes("UTF-8"));
    }

    /**
     * The condition is checked before any waiting, so a condition that is already true returns at
     * once. Otherwise it sleeps 20 ms and runs the main looper's posted tasks between checks,
     * failing with "timed out" after 10,000 ms.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // The next screen that the main one started, or the address it opened.
    private String next() {
        // Throws NullPointerException if nothing was started, so call it only where a start is
        // expected. An explicit intent gives its class name and an implicit one gives its data
        // URI.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    private DataFragment page(int position) {
        return (DataFragment) ((BasePagerAdapter) pager().getAdapter()).getItem(position);
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    private String stage() {
        return text(activity.getWindow().getDecorView(), R.id.stage_button);
    }

    private int banner() {
        return activity.findViewById(R.id.adView).getVisibility();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void start(String stage) throws Exception {
        // setup runs the activity from create through resume. The data arrives later, so start
        // waits until the stage button shows the expected stage.
        controller = Robolectric.buildActivity(Liga1MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> stage().equals(stage));
    }

    @Test
    public void startShowsTheTabsAndTheCurrentStagesDataFetchedFromTheBackend() throws Exception {
        start("Round 2");

        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Matches", text(strip.getChildAt(0), R.id.tabTile));
        assertEquals("Standings", text(strip.getChildAt(1), R.id.tabTile));
        assertEquals("Scorers", text(strip.getChildAt(2), R.id.tabTile));

        pager().setCurrentItem(2);
        // A beat C 2-0 (C's missing away goals read as 0). After two stages A has a 1-1 draw and a
        // win, so played 2 and 4 points. Y's 1 + 3 goals add up to 4.
        assertEquals("A 2 - 0 C", row(0, 0));
        assertEquals("1. A  P 2  Pts 4", row(1, 0));
        assertEquals("Y (B) 4", row(2, 0));
    }

    private String row(int page, int position) {
        return (String) ((ListView) page(page).getView().findViewById(R.id.list)).getAdapter().getItem(position);
    }

    @Test
    public void firstLaunchOpensHelpAndOfferOnceAndTheNotificationsButtonTheDialogAndOffer() throws Exception {
        start("Round 2");
        assertEquals(SubscribeActivity.class.getName(), next());
        assertEquals(HelpOverlayActivity.class.getName(), next());

        // The next start shows the stored data without the backend.
        server.stop(0);
        start("Round 2");
        // An empty queue shows the help and offer screens were not started again.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.notifcations_button);

        assertEquals(SubscribeActivity.class.getName(), next());
        assertEquals(ActivateNotificationsDialogActivity.class.getName(), next());
    }

    @Test
    public void stagesWrapAroundThePickerAppliesItsPickAndBackClosesIt() throws Exception {
        start("Round 2");

        // Stage 3 has no name, so its label is built from the number and the competition's name.
        // Stepping right past the last stage wraps to the first.
        click(R.id.buttonRight);
        assertEquals("Stage 3 (League)", stage());
        click(R.id.buttonRight);
        assertEquals("Round 1", stage());
        // Round 1 has two matches in the league data.
        assertEquals(2, page(0).getData().size());
        click(R.id.buttonLeft);
        assertEquals("Stage 3 (League)", stage());

        click(R.id.stage_button);
        assertTrue(activity.findViewById(R.id.layout_stage_select).isShown());
        ((NumberPicker) activity.findViewById(R.id.stage_picker)).setValue(1);
        click(R.id.selectStageButton);
        assertEquals("Round 2", stage());
        assertFalse(activity.findViewById(R.id.layout_stage_select).isShown());

        click(R.id.stage_button);
        // Back closes an open picker and does not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.layout_stage_select).isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyPageIsFilledFromTheStoreOnSelectionOrShowsTheError() throws Exception {
        start("Round 2");
        // With its data cleared, the page is refilled from the store when it is selected: four
        // standing rows, one per team.
        page(1).setData(null);
        pager().setCurrentItem(1);
        assertEquals(4, page(1).getData().size());

        // With the store also empty, there is nothing to refill from, so the page shows the
        // service error.
        DataStore.getInstance().clear();
        page(2).setData(null);
        pager().setCurrentItem(2);
        assertEquals(activity.getString(R.string.service_not_available), text(page(2).getView(), R.id.message));
    }

    @Test
    public void withTheBackendDownThePagesShowTheError() throws Exception {
        // The server is down before the first start, so there is no stage, the button shows the
        // empty label, and the pages end on the error.
        server.stop(0);
        start("No information available");
        String error = activity.getString(R.string.service_not_available);
        waitFor(() -> text(page(0).getView(), R.id.message).equals(error));
        assertEquals(error, text(page(1).getView(), R.id.message));
    }

    @Test
    public void drawerSearchFiltersTheTeamsAndItsEntriesStartTheirScreens() throws Exception {
        start("Round 2");
        // Removes the screens started by the first launch, so next only sees the ones the drawer
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        ExpandableListView drawer = activity.findViewById(R.id.left_drawer);
        SearchView search = activity.findViewById(R.id.search);

        // Group 1 holds the teams. The query b keeps only B of the four, so matching ignores case,
        // and the platform's close button brings back all four.
        search.setQuery("b", false);
        assertEquals(1, drawer.getExpandableListAdapter().getChildrenCount(1));
        search.findViewById(activity.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
        assertEquals(4, drawer.getExpandableListAdapter().getChildrenCount(1));
        drawer.collapseGroup(1);

        // Flat positions 2 to 5 then open, in order, the feedback mail, the app's store page, the
        // other apps screen and the offer.
        drawer.performItemClick(null, 2, 0);
        assertEquals("mailto:feedback@renvato.com", next());
        drawer.performItemClick(null, 3, 0);
        assertEquals("market://details?id=com.zz.football.league.mex.pro", next());
        drawer.performItemClick(null, 4, 0);
        assertEquals(OtherAppsActivity.class.getName(), next());
        drawer.performItemClick(null, 5, 0);
        assertEquals(SubscribeActivity.class.getName(), next());

        // A team opens its matches with its id.
        drawer.expandGroup(1);
        // With group 0 collapsed, position 2 is the first team, A with id 1, and it is started for
        // a result.
        drawer.performItemClick(null, 2, 0);
        Intent team = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(1, team.getIntExtra("extra_team_id", 0));

        // Cup has no matches, so it is fetched; it comes pre-processed and resets the store.
        drawer.collapseGroup(1);
        drawer.expandGroup(0);
        // With the first group expanded, position 2 is its second entry, the cup.
        drawer.performItemClick(null, 2, 0);
        waitFor(() -> DataStore.getInstance().getStages() == null);
        assertEquals("No information available", stage());
    }

    @Test
    public void withoutACategoryTheTeamsAndActionsKeepTheirGroups() throws Exception {
        // Without the category key, the teams move to group 0.
        serve("competitions.json", COMPETITIONS.replace("'category':'Mexico',", ""));
        start("Round 2");
        ExpandableListView drawer = activity.findViewById(R.id.left_drawer);
        ((SearchView) activity.findViewById(R.id.search)).setQuery("b", false);
        assertTrue(drawer.isGroupExpanded(0));
        assertEquals(1, drawer.getExpandableListAdapter().getChildrenCount(0));
        drawer.performItemClick(null, 2, 0);
        assertEquals("mailto:feedback@renvato.com", next());
    }

    @Test
    public void aLiveMatchInTheCurrentStageStartsPolling() throws Exception {
        start("Round 2");
        // refreshScheduled is private, so the test reads it through reflection.
        Field scheduled = Liga1MainActivity.class.getDeclaredField("refreshScheduled");
        scheduled.setAccessible(true);
        assertFalse(scheduled.getBoolean(activity));

        // Serving the live variant means the refetched stage 2 contains a live match.
        serve("competition_1.json", DataStoreTest.LIVE);
        activity.refreshStage(42, 1, 2);
        waitFor(() -> scheduled.getBoolean(activity));
        controller.destroy();
        assertFalse(scheduled.getBoolean(activity));
    }

    @Test
    public void forceRefreshAndReloadAskTheBackendAgain() throws Exception {
        start("Round 2");
        // A third entry lets the wait tell that the force_refresh intent caused a new fetch; going
        // back to two entries then does the same for reloadData.
        serve("competitions.json", COMPETITIONS.replace("]}", ",{'id':3}]}"));
        controller.newIntent(new Intent().putExtra("force_refresh", true));
        waitFor(() -> DataStore.getInstance().getCompetitions().size() == 3);

        serve("competitions.json", COMPETITIONS);
        activity.reloadData();
        waitFor(() -> DataStore.getInstance().getCompetitions().size() == 2);
    }

    @Test
    public void resultsShowTheReturnedStageAndAnInterstitialAfterTheTeamScreen() throws Exception {
        start("Round 2");
        // A result carrying current_stage 1 moves the main screen to Round 1.
        activity.onActivityResult(400, Activity.RESULT_OK, new Intent().putExtra("current_stage", 1));
        assertEquals("Round 1", stage());

        // Two interstitials are expected to be loaded, and the cancelled result for request 244
        // uses up one of them.
        waitFor(() -> Liga1MainActivity.adManager.getLoadedAdCount() == 2);
        activity.onActivityResult(244, Activity.RESULT_CANCELED, null);
        assertEquals(1, Liga1MainActivity.adManager.getLoadedAdCount());
    }

    @Test
    public void bannerShowsForNonSubscribersAndIsRetriedAfterAFailure() throws Exception {
        MobileAds.fail = true;
        start("Round 2");
        assertEquals(View.GONE, banner());

        MobileAds.fail = false;
        // After a failed load, stopping and starting again with loading allowed retries the banner
        // and shows it.
        controller.pause().stop().start();
        waitFor(() -> banner() == View.VISIBLE);

        SettingsManager.getInstance().setSubscribed(true);
        start("Round 2");
        assertEquals(View.GONE, banner());
    }

    @Test
    public void anUnpaidPurchaseKeepsTheBannerAndAPaidOneHidesIt() throws Exception {
        start("Round 2");
        // The banner of the destroyed first activity stays visible, which shows that the paid
        // purchase only hides the banner of the current activity.
        View old = activity.findViewById(R.id.adView);
        controller.destroy();
        start("Round 2");
        Activity subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();

        // The billing answer is posted to the main looper, so the looper must run before checking.
        // An unpaid answer leaves the offer screen open.
        subscribe.findViewById(R.id.buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(subscribe.isFinishing());
        assertEquals(View.VISIBLE, banner());

        BillingService.answerPaid(true);
        subscribe.findViewById(R.id.buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(subscribe.isFinishing());
        assertTrue(SettingsManager.getInstance().isSubscribed());
        assertEquals(View.GONE, banner());
        assertEquals(View.VISIBLE, old.getVisibility());
    }

    @Test
    public void theOtherScreensDoWhatTheyNameAndTeamMatchesListsTheTeamsMatches() throws Exception {
        start("Round 2");
        Activity help = Robolectric.buildActivity(HelpOverlayActivity.class).setup().get();
        ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(help.isFinishing());

        Activity dialog = Robolectric.buildActivity(ActivateNotificationsDialogActivity.class).setup().get();
        dialog.findViewById(R.id.activate).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(dialog.getSharedPreferences("settings", 0).getBoolean("notifications_enabled", false));

        Activity otherApps = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.other_apps_url), shadowOf(otherApps).getNextStartedActivity().getDataString());

        Intent team = new Intent(activity, TeamMatchesActivity.class).putExtra("extra_team_id", 1);
        Activity matches = Robolectric.buildActivity(TeamMatchesActivity.class, team).setup().get();
        // Team 1, A, plays two matches in the league data: one in stage 1 and one in stage 2.
        assertEquals(2, ((ListView) matches.findViewById(R.id.list)).getCount());
    }
}
