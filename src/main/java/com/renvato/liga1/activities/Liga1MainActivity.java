/*
 * Shows one competition stage in three swipeable tabs (matches, standings, scorers). It also
 * provides a navigation drawer of competitions, teams and app actions, a stage header with
 * previous, next and picker controls, and banner and interstitial ads. onCreate builds the views,
 * loads the DataStore singleton and passes its saved competition to onItemSelected. onItemSelected
 * copies that competition's data into DataStore and starts StageLoadTask, which computes derived
 * data in the background and then sets currentStage, the refresh timer, the header, the drawer and
 * the picker. currentStage is 1-based and keys every per-stage map in DataStore, while picker
 * indices are currentStage - 1. The three fragment fields are shared by setupFragments,
 * updateStageUi and StagePagerAdapter.
 */
package com.renvato.liga1.activities;

import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.renvato.liga1.AppLinks;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.advertising.AdEventListener;
import com.renvato.liga1.advertising.AdManager;
import com.renvato.liga1.connectivity.BEResponseCode;
import com.renvato.liga1.data.DataStore;
import com.renvato.liga1.data.SettingsManager;
import com.renvato.liga1.fragments.MatchesFragment;
import com.renvato.liga1.fragments.ScorersFragment;
import com.renvato.liga1.fragments.StandingsFragment;
import com.renvato.liga1.model.Competition;
import com.renvato.liga1.model.Stage;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.refresh.RefreshManager;
import com.renvato.liga1.ui.SlidingTabLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.zz.football.league.mex.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Liga1MainActivity extends BaseActivity {
    /**
     * Static, so it outlives a recreated activity within the process. markAdShown sets it, and
     * once it is true onAdShown stops recording facebook shows.
     */
    protected static boolean interstitialShown = false;
    /**
     * Maps each drawer group title to its icon resource, keyed by the same strings placed in
     * drawerGroups. populateDrawer replaces it on every call.
     */
    public static HashMap<String, Integer> drawerIcons;
    /**
     * Static; created in setupAds and set to null in onDestroy, which is why onPause and onResume
     * check it for null.
     */
    protected static AdManager adManager;
    private static boolean facebookAdShown = false;
    /**
     * True between onPause and the next onResume.
     */
    private static boolean paused;
    /**
     * One static listener shared by the AdManager constructor and every resume call; onAdShown is
     * its only callback that does anything.
     */
    private static AdEventListener adEventListener = new AdEventListener() {
        @Override
        public void onAdFailed(String network) {

        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdShown(String network) {
            // A facebook show is recorded only while no interstitial has been marked through
            // markAdShown.
            if (!interstitialShown) {
                if (network.equals("facebook")) {
                    facebookAdShown = true;
                }
            }
        }
    };
    private Button stageButton;
    private LinearLayout stageSelectLayout;
    private ImageButton selectStageButton;
    private ImageButton previousStageButton;
    private ImageButton nextStageButton;
    private NumberPicker stagePicker;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private StagePagerAdapter pagerAdapter;
    private Drawable actionBarIcon = null;
    private SystemBarTintManager tintManager;
    /**
     * Guards startRefreshTimer against scheduling a second repeating task; stopRefreshTimer clears
     * it.
     */
    private boolean refreshScheduled = false;
    private ViewPager pager;
    private SlidingTabLayout tabLayout;
    private StandingsFragment standingsFragment;
    private MatchesFragment matchesFragment;
    private ScorersFragment scorersFragment;
    private AdView adView;
    private Timer refreshTimer;
    /**
     * onStart retries the banner only while this is true. loadBannerAd's listener sets it after a
     * failed load and clears it after a successful one.
     */
    private boolean adLoaded = false;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerAdapter drawerAdapter;
    private ExpandableListView drawerList;
    /**
     * Group titles in display order; group positions in the drawer listeners are indices into this
     * list.
     */
    private List<String> drawerGroups;
    /**
     * Children keyed by group title; only the category and teams groups ever get an entry.
     */
    private HashMap<String, List<Object>> drawerChildren;
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance.
     */
    private BroadcastReceiver purchaseReceiver;

    /**
     * Called when a non-subscriber comes back from the team matches screen (request 244).
     * adManager must be non-null, so this only works between setupAds and onDestroy.
     */
    public static void markAdShown() {
        interstitialShown = true;
        adManager.showAd("");
    }

    /**
     * Does nothing if the layout has no toolbar; otherwise the toolbar becomes the action bar and
     * gets its notifications button handler.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);

            toolbar.findViewById(R.id.notifcations_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both screens are started, and the subscribe screen is started second so it
                    // opens above the notifications dialog.
                    Intent dialogIntent = new Intent(Liga1MainActivity.this, ActivateNotificationsDialogActivity.class);
                    startActivity(dialogIntent);

                    if (!SettingsManager.getInstance().isSubscribed()) {
                        Intent subscribeIntent = new Intent(Liga1MainActivity.this, SubscribeActivity.class);
                        startActivity(subscribeIntent);
                    }
                }
            });
        }
    }

    /**
     * Builds the pager and tabs and the tab-change handler that fills empty fragments from
     * DataStore. It also wires the stage header buttons, and needs setContentView to have run
     * first.
     */
    private void setupViewPager() {

        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);

        pagerAdapter = new StagePagerAdapter(getFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabView(R.layout.custom_tab_text_layout, R.id.tabTile);

        tabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.white));
        tabLayout.setViewPager(pager);

        // Converts 4 dp to pixels for the current screen, e.g. a density of 2.0 gives 8 pixels of
        // gap between pages.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pixels);
        pager.setCurrentItem(0);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                System.out.println("onClick onPageSelected " + position);

                // The matches tab falls back to all of DataStore's matches rather than a per-stage
                // list, and unlike the other two tabs it refreshes in both branches.
                if (position == 0) {

                    if (matchesFragment != null && (matchesFragment.getData() == null || matchesFragment.getData().size() == 0)) {
                        if (DataStore.getInstance().getMatches() != null && DataStore.getInstance().getMatches().size() > 0) {
                            matchesFragment.setData(DataStore.getInstance().getMatches());
                        } else {
                            matchesFragment.showError(BEResponseCode.SERVICE_NOT_AVAILABLE);
                        }

                        matchesFragment.refresh();
                    } else if (matchesFragment != null) {
                        matchesFragment.refresh();
                    }

                } else if (position == 1) {
                    if (standingsFragment != null && (standingsFragment.getData() == null || standingsFragment.getData().size() == 0)) {
                        // Standings are looked up by currentStage; an empty list counts as missing
                        // and shows the service error instead.
                        if (DataStore.getInstance().getStandings().get(currentStage) != null && DataStore.getInstance().getStandings().get(currentStage).size() > 0) {
                            standingsFragment.setData(DataStore.getInstance().getStandings().get(currentStage));
                        } else {
                            standingsFragment.showError(BEResponseCode.SERVICE_NOT_AVAILABLE);
                        }
                    } else if (standingsFragment != null) {
                        standingsFragment.refresh();
                    }

                } else if (position == 2) {
                    if (scorersFragment != null && (scorersFragment.getData() == null || scorersFragment.getData().size() == 0)) {
                        // Same rule as standings: the list for currentStage is used only when it
                        // has at least one entry.
                        if (DataStore.getInstance().getScorers().get(currentStage) != null && DataStore.getInstance().getScorers().get(currentStage).size() > 0) {
                            scorersFragment.setData(DataStore.getInstance().getScorers().get(currentStage));
                        } else {
                            scorersFragment.showError(BEResponseCode.SERVICE_NOT_AVAILABLE);
                        }
                    } else if (scorersFragment != null) {
                        scorersFragment.refresh();
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        LinearLayout headerBar = findViewById(R.id.headerBar);

        previousStageButton = headerBar.findViewById(R.id.buttonLeft);
        nextStageButton = headerBar.findViewById(R.id.buttonRight);

        stageSelectLayout = findViewById(R.id.layout_stage_select);
        stagePicker = findViewById(R.id.stage_picker);

        selectStageButton = findViewById(R.id.selectStageButton);

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);

        stageButton = headerBar.findViewById(R.id.stage_button);

        stageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker panel opens only once at least one stage is known.
                if (DataStore.getInstance().getStageCount() > 0) {
                    toggleStageSelect();
                }
            }
        });

        // moveStage wraps around at both ends, so these buttons cycle through all stages.
        previousStageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveStage(false);
            }
        });

        nextStageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveStage(true);
            }
        });
    }

    /**
     * Fills the picker with one label per stage and wires its confirm button. It does nothing
     * while DataStore has no stages, and StageLoadTask calls it after stages are known.
     */
    private void setupStagePicker() {

        if (DataStore.getInstance().getStages() != null) {
            String[] displayedValues = new String[DataStore.getInstance().getStages().size()];

            // Each label joins the stage title text, the stage name and the competition name, e.g.
            // stage "5" of competition "Cup" gives "<stage title> 5 (Cup)".
            for (int i = 0; i < DataStore.getInstance().getStages().size(); i++) {
                displayedValues[i] = getResources().getString(R.string.main_screen_stage_title) + " " + DataStore.getInstance().getStages().get(i).getName() + " (" + DataStore.getInstance().getCompetition(competitionId).getName() + ")";
            }

            // remove previously displayed values
            stagePicker.setDisplayedValues(null);

            // set values
            stagePicker.setMaxValue(DataStore.getInstance().getStages().size() - 1);
            stagePicker.setMinValue(0);
            // Picker indices start at 0 and stages at 1, so stage 3 selects index 2.
            stagePicker.setValue(currentStage - 1);
            stagePicker.setDisplayedValues(displayedValues);
            // Stops the picker's inner text field from taking focus, so values are chosen by
            // scrolling rather than typing.
            stagePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // No wrapping, so the first and last stages are hard ends of the wheel.
            stagePicker.setWrapSelectorWheel(false);
            stagePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    System.out.println("");
                }
            });

            selectStageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker index picks a Stage from DataStore's sorted list, and its own
                    // number becomes the key updateStageUi uses for the per-stage maps.
                    currentStage = DataStore.getInstance().getStages().get(stagePicker.getValue()).getNumber();

                    updateStageUi();
                    toggleStageSelect();
                }
            });
        }
    }

    /**
     * Needs setupToolbar to have run, because the drawer toggle is attached to the toolbar. Builds
     * the drawer list, the search box that filters it, and the group and child click handlers.
     */
    private void setupDrawer() {
        drawerList = findViewById(R.id.left_drawer);

        drawerLayout = findViewById(R.id.drawerLayout);

        populateDrawer();

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = findViewById(R.id.search);
        // Looks up the platform SearchView's inner text field by its framework id name, so its
        // text and hint can be coloured white.
        int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchEditText = searchView.findViewById(searchTextId);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(Color.WHITE);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Every change refilters the adapter and reopens the default group. Returning false
            // leaves the SearchView's own handling in place.
            public boolean onQueryTextChange(String newText) {
                drawerAdapter.filter(newText);
                expandDefaultGroup();
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                drawerAdapter.filter(query);
                expandDefaultGroup();
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search runs the filter again and reopens the default group.
                drawerAdapter.filter("");
                expandDefaultGroup();
                return false;
            }
        });


        // Both overrides only call the base class; the toggle is what keeps the toolbar icon in
        // step with the drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);

        drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Only groups without children trigger actions. Positions 2 to 5, counted from
                // feedback, match feedback, rate, other apps and purchase.
                // Returning false keeps the list's default expand and collapse.
                if (drawerAdapter.getChildrenCount(groupPosition) == 0) {
                    // Worked example: groups [category, teams, feedback, rate, other apps,
                    // purchase] put feedback at 2, so the offset is 0. Without a category,
                    // feedback sits at 1, and clicking it gives 1 + 2 - 1 = 2.
                    groupPosition += 2 - drawerGroups.indexOf(getResources().getString(R.string.welcome_activity_action_send_feedback));

                    if (groupPosition == 2) {
                        AppLinks.sendFeedback(Liga1MainActivity.this);
                    } else if (groupPosition == 3) {
                        AppLinks.rate(Liga1MainActivity.this);
                    }

                    // A separate if rather than else-if, but the four values are distinct, so at
                    // most one action runs.
                    if (groupPosition == 4) {
                        Intent otherAppsIntent = new Intent(Liga1MainActivity.this, OtherAppsActivity.class);
                        startActivity(otherAppsIntent);
                    } else if (groupPosition == 5) {
                        startActivity(new Intent(Liga1MainActivity.this, SubscribeActivity.class));
                    }
                }

                return false;
            }
        });

        drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Only the category and teams groups have children, so only their rows reach here.
                if (drawerAdapter.getChildrenCount(groupPosition) > 0) {

                    Object selectedSeries = drawerAdapter.getChild(groupPosition, childPosition);
                    if (selectedSeries instanceof Competition) {

                        // Picks DataStore's own competition whose name matches ignoring case, so
                        // the first name match in the store wins over the adapter's object.
                        for (Competition competition : DataStore.getInstance().getCompetitions()) {
                            if (competition.getName().toLowerCase().compareTo(((Competition) selectedSeries).getName().toLowerCase()) == 0) {
                                onItemSelected(competition);
                                return false;
                            }
                        }

                    } else if (selectedSeries instanceof Team) {

                        // Opens the team's matches with request code 244, which onActivityResult
                        // uses on return to show an interstitial to non-subscribers, and logs the
                        // choice as an analytics event.
                        Team team = (Team) selectedSeries;

                        Intent intent = new Intent(mainActivity, TeamMatchesActivity.class);
                        intent.putExtra("extra_team_id", team.getId());

                        Liga1Application.getInstance().getTracker(Liga1Application.TrackerName.APP_TRACKER)
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("team")
                                        .setAction("selected-drawer")
                                        .setLabel(team.getName())
                                        .build());

                        // Open the activity
                        mainActivity.startActivityForResult(intent, 244);

                    }

                }
                return false;
            }
        });

    }

    /**
     * The teams group is reopened after each filter change so results stay visible.
     */
    private void expandDefaultGroup() {
        // Relies on populateDrawer's order: when a category exists it is group 0 and teams are
        // group 1, otherwise teams come first.
        drawerList.expandGroup(DataStore.getInstance().getCategory() != null ? 1 : 0);
    }

    /**
     * Requests one interstitial from each network; onResume calls this when adManager reports no
     * loaded ads.
     */
    private void loadInterstitialAd() {
        adManager.loadFacebookAd(getResources().getString(R.string.facebook_interstitial_id));

        adManager.loadAdMobAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }

    /**
     * A cancelled Timer stays in the field but can't take new tasks; startRefreshTimer handles
     * that. Clearing the flag lets the next start schedule again.
     */
    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        refreshScheduled = false;
    }

    /**
     * This handles three cases. A pre-processed competition resets the store. One without matches
     * is fetched unless another loaded copy already has matches, which is then applied. One that
     * already has matches is rebuilt in the background. A null item clears the store.
     */
    @Override
    public void onItemSelected(Object item) {

        // Called from onCreate with the saved competition, from a drawer child click, and from
        // itself with an already loaded copy.
        if (item != null) {
            // New series selected
            if (item instanceof Competition) {

                final Competition group = (Competition) item;

                // Series was pre-processed
                if (group.isPreprocessed()) {

                    // The store is emptied and given back only this competition. Stage -1 makes
                    // updateStageUi show the no-information text.
                    DataStore.getInstance().clear();
                    DataStore.getInstance().putCompetition(group.getId(), group);
                    currentStage = -1;
                    updateStageUi();

                    competitionId = group.getId();
                    DataStore.getInstance().setCurrentCompetition(DataStore.getInstance().getCompetition(group.getId()));

                    populateDrawer();

                } else if (group.getMatches() == null) {
                    // A loaded copy that has matches is passed back in and takes one of the other
                    // branches, so the recursion stops after one level.
                    Competition alreadyLoadedGroup = findCompetition(group.getId());

                    if (alreadyLoadedGroup != null && alreadyLoadedGroup.getMatches() != null) {
                        onItemSelected(alreadyLoadedGroup);
                    } else {
                        // Nothing is loaded yet, so the visible tab shows loading and the stage
                        // data is requested with the same arguments the refresh timer uses.
                        refreshVisibleFragment();
                        refreshStage(42, group.getId(), 2);

                    }
                } else {

                    // it has been already loaded
                    DataStore.getInstance().setMatches(group.getMatches());
                    DataStore.getInstance().setTeams(group.getTeams());
                    // Stages are sorted in place before the store gets them, so list index i
                    // matches picker index i and stage number i + 1 in updateStageUi.
                    Collections.sort(group.getStages());
                    DataStore.getInstance().setStages(group.getStages(), true);
                    DataStore.getInstance().setScorers(group.getScorers());

                    // The derived data is computed off the UI thread; the task's onPostExecute
                    // then updates the screen.
                    new StageLoadTask(this, group).execute();
                }
            }
        } else {
            // A null item, such as no saved competition, empties the store, puts null under id 0
            // and resets the stage and drawer.
            DataStore.getInstance().clear();
            DataStore.getInstance().putCompetition(0, null);
            currentStage = -1;
            updateStageUi();
            populateDrawer();
        }
    }

    /**
     * Wraps at both ends. With 5 stages, forward from 5 goes to 1, back from 1 goes to 5, and
     * forward from 3 goes to 4. Back with no stages sets 0, which shows the no-information text.
     */
    public void moveStage(boolean forward) {
        if (forward) {
            if (currentStage < DataStore.getInstance().getStageCount()) {
                currentStage++;
            } else if (DataStore.getInstance().getStageCount() > 0) {
                currentStage = 1;
            }
        } else {
            if (currentStage > 1) {
                currentStage--;
            } else {
                currentStage = DataStore.getInstance().getStageCount();
            }
        }

        // RefreshManager is reset before the fragments get the new stage's data.
        RefreshManager.getInstance().reset();

        updateStageUi();
    }

    @Override
    public void refreshAll() {
        if (standingsFragment != null) {
            standingsFragment.refresh();
        }

        if (matchesFragment != null) {
            matchesFragment.refresh();
        }

        if (scorersFragment != null) {
            scorersFragment.refresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 400 returns a chosen stage in "current_stage"; if that extra is missing, the
        // current stage is kept.
        if (resultCode == RESULT_OK && requestCode == 400) {
            if (data != null) {
                currentStage = data.getIntExtra("current_stage", currentStage);

                updateStageUi();
            }
        }

        if (requestCode == 245) {
            if (resultCode == RESULT_OK) {
                AppInviteInvitation.getInvitationIds(resultCode, data);
            }
        }

        // Any return from the team matches screen (request 244) counts, whatever its result code,
        // as long as the user isn't subscribed.
        if (requestCode == 244 && !SettingsManager.getInstance().isSubscribed()) {
            markAdShown();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open stage picker panel, sliding it out, and only otherwise leaves
        // the activity.
        if (stageSelectLayout.isShown()) {
            stageSelectLayout.startAnimation(slideOutAnimation);
            stageSelectLayout.setVisibility(LinearLayout.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle is told of the new configuration so its toolbar icon matches it.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters. The toolbar comes before the drawer, whose toggle uses it. The fragments
     * come before updateStageUi, which onItemSelected reaches. The store is loaded before its
     * saved competition is read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before the drawer listeners can fire, since the team click handler starts activities
        // through it.
        mainActivity = this;

        setupToolbar();

        // On first launch only: show the help overlay, clear the flag, start the weekly prompt
        // clock from now, and open the subscribe screen for non-subscribers.
        if (SettingsManager.getInstance().isFirstLaunch()) {
            Intent intentTooltip = new Intent(this, HelpOverlayActivity.class);
            startActivity(intentTooltip);
            SettingsManager.getInstance().setFirstLaunch(false);

            SettingsManager.getInstance().setLastPromptTime(System.currentTimeMillis());

            if (!SettingsManager.getInstance().isSubscribed()) {
                Intent subscribeIntent = new Intent(this, SubscribeActivity.class);
                startActivity(subscribeIntent);
            }
        }

        setupViewPager();
        setupDrawer();
        setupFragments();
        setupAds();
        // Every tab shows loading until data arrives.
        reloadFragments();

        DataStore.getInstance().load();

        // A null saved competition takes onItemSelected's clearing branch.
        onItemSelected(DataStore.getInstance().getSavedCompetition());
        requestData(4);

        // Hides the banner once a subscription purchase is broadcast. getInstance returns one
        // process-wide manager, so onDestroy's unregister through the activity context reaches the
        // same one.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(purchaseReceiver = new BroadcastReceiver() {
                                           @Override
                                           public void onReceive(Context context, Intent intent) {
                                               adView.setVisibility(View.GONE);
                                           }
                                       }
                , new IntentFilter("intent_bought_subscription"));

    }

    @Override
    public void onDestroy() {
        // The static ad manager is destroyed and cleared, and the refresh timer stopped, so no ad
        // or refresh work outlives the activity.
        if (adManager != null) {
            adManager.destroy();
        }

        adManager = null;
        stopRefreshTimer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // Any "force_refresh" extra, whatever its value, triggers the same request onCreate
            // makes.
            if (extras.containsKey("force_refresh")) {
                requestData(4);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;

        if (adManager != null) {
            adManager.pause();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's restored open or closed state, once the view
        // state is restored.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adManager != null) {
            // Reloads interstitials only when none are left, then resumes the manager with the
            // shared static listener.
            if (adManager.getLoadedAdCount() == 0) {
                loadInterstitialAd();
            }

            adManager.resume(adEventListener, this);
        }

        paused = false;

        // At most once a week
        if ((System.currentTimeMillis() - SettingsManager.getInstance().getLastPromptTime()) > DateUtils.WEEK_IN_MILLIS) {
            if (!SettingsManager.getInstance().isSubscribed()) {
                Intent subscribeIntent = new Intent(this, SubscribeActivity.class);
                startActivity(subscribeIntent);
            }

            prepareAds();

            SettingsManager.getInstance().setLastPromptTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Retries the banner only for non-subscribers whose banner isn't shown and whose last load
        // failed.
        if (!SettingsManager.getInstance().isSubscribed() && !adView.isShown() && adLoaded) {
            loadBannerAd();
        }
    }

    @Override
    public void updateStageUi() {

        // Zero or a negative stage, as set after a reset, shows the no-information text and leaves
        // the picker alone.
        if (currentStage <= 0) {
            stageButton.setText(getResources().getText(R.string.no_information_available));
        } else {
            stagePicker.setValue(currentStage - 1);

            // The stage list is read only when the index is in range. E.g. with 10 stages, stage
            // 11 falls through to the generic "title 11 (competition)" label.
            if ((DataStore.getInstance().getStages() != null) && (currentStage - 1 >= 0) && (currentStage - 1 < DataStore.getInstance().getStages().size())) {
                Stage stage = DataStore.getInstance().getStages().get(currentStage - 1);

                if ((stage != null) && stage.hasName()) {
                    stageButton.setText(stage.getName());
                } else {
                    stageButton.setText(getResources().getText(R.string.main_screen_stage_title) + " " + currentStage + " (" + DataStore.getInstance().getCompetition(competitionId).getName() + ")");
                }
            } else {
                stageButton.setText(getResources().getText(R.string.main_screen_stage_title) + " " + currentStage + " (" + DataStore.getInstance().getCompetition(competitionId).getName() + ")");
            }

        }

        // The map lookups run with currentStage even when it is 0 or negative.
        if (DataStore.getInstance().getStageMatches() != null) {
            matchesFragment.setData(DataStore.getInstance().getStageMatches().get(currentStage));
        } else {
            matchesFragment.setData(null);
        }

        if (DataStore.getInstance().getStandings() != null) {
            standingsFragment.setData(DataStore.getInstance().getStandings().get(currentStage));
        } else {
            standingsFragment.setData(null);
        }

        if (DataStore.getInstance().getScorers() != null) {
            scorersFragment.setData(DataStore.getInstance().getScorers().get(currentStage));
        } else {
            scorersFragment.setData(null);
        }
    }

    /**
     * Builds a request that treats the emulator as a test device, loads it into the banner, and
     * sets the listener that shows or hides the banner by outcome.
     */
    public void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
                                 @Override
                                 public void onAdFailedToLoad(int errorCode) {
                                     super.onAdFailedToLoad(errorCode);
                                     // On failure the banner is hidden and the flag set, so the
                                     // next onStart retries.
                                     adView.setVisibility(View.GONE);
                                     adLoaded = true;
                                 }

                                 @Override
                                 public void onAdLoaded() {
                                     super.onAdLoaded();
                                     // On success the banner is shown and the flag cleared, so
                                     // onStart won't request another.
                                     adView.setVisibility(View.VISIBLE);
                                     adLoaded = false;
                                 }
                             }
        );
    }

    public void setupAds() {
        // The manager is created for every user; only the banner setup depends on subscription.
        adManager = new AdManager(adEventListener, this);

        try {
            adView = findViewById(R.id.adView);

            if (SettingsManager.getInstance().isSubscribed()) {
                adView.setVisibility(View.GONE);
            } else {
                prepareAds();

                loadBannerAd();
            }

        } catch (IllegalStateException e) {
            // An IllegalStateException from the banner setup is printed, and the activity carries
            // on without the banner.
            e.printStackTrace();
        }
    }

    public void setupFragments() {
        // Created with their tab positions (matches 0, standings 1, scorers 2), and the pager
        // adapter reuses these instances.
        standingsFragment = StandingsFragment.newInstance(1);

        scorersFragment = ScorersFragment.newInstance(2);

        matchesFragment = MatchesFragment.newInstance(0);
    }

    public void toggleStageSelect() {
        // The panel is made visible before its slide-in starts, and its slide-out starts before it
        // is hidden, so the animation runs on a visible view.
        if (!stageSelectLayout.isShown()) {
            stageSelectLayout.setVisibility(LinearLayout.VISIBLE);
            stageSelectLayout.startAnimation(slideInAnimation);
        } else {
            stageSelectLayout.startAnimation(slideOutAnimation);
            stageSelectLayout.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Group order is category (if any), teams (if any), feedback, rate, other apps, then purchase
     * for non-subscribers. E.g. a subscriber with teams but no category gets four groups. Null
     * competitions and teams are skipped, and a new adapter replaces the old one.
     */
    public void populateDrawer() {
        drawerGroups = new ArrayList<>();
        drawerChildren = new HashMap<>();

        drawerIcons = new HashMap<>();

        if (DataStore.getInstance().getCategory() != null) {
            drawerGroups.add(DataStore.getInstance().getCategory().getName());
            drawerIcons.put(DataStore.getInstance().getCategory().getName(), R.drawable.ic_achievement_selector);
        }

        if (DataStore.getInstance().getTeams() != null) {
            drawerGroups.add(getResources().getString(R.string.drawer_team_title));
            drawerIcons.put(getResources().getString(R.string.drawer_team_title), R.drawable.ic_ball_selector);
        }

        drawerGroups.add(getResources().getString(R.string.welcome_activity_action_send_feedback));
        drawerIcons.put(getResources().getString(R.string.welcome_activity_action_send_feedback), R.drawable.ic_send_selector);

        drawerGroups.add(getResources().getString(R.string.welcome_activity_action_rate));
        drawerIcons.put(getResources().getString(R.string.welcome_activity_action_rate), R.drawable.ic_star_selector);

        drawerGroups.add(getResources().getString(R.string.welcome_activity_action_other_apps));
        drawerIcons.put(getResources().getString(R.string.welcome_activity_action_other_apps), R.drawable.ic_list_selector);

        if (!SettingsManager.getInstance().isSubscribed()) {
            drawerGroups.add(getResources().getString(R.string.welcome_activity_action_purchase_ads_free));
            drawerIcons.put(getResources().getString(R.string.welcome_activity_action_purchase_ads_free), R.drawable.ic_creditcard_selector);
        }

        if (DataStore.getInstance().getCategory() != null) {
            List<Object> competitions = new ArrayList<>();

            if (DataStore.getInstance().getCompetitions() != null) {
                for (int i = 0; i < DataStore.getInstance().getCompetitions().size(); i++) {
                    if (DataStore.getInstance().getCompetitions().get(i) != null) {
                        competitions.add(DataStore.getInstance().getCompetitions().get(i));
                    }
                }
            }

            // The category group is index 0 here because it is added first whenever a category
            // exists.
            drawerChildren.put(drawerGroups.get(0), competitions);
        }

        if (DataStore.getInstance().getTeams() != null) {
            List<Object> teams = new ArrayList<>();

            for (int i = 0; i < DataStore.getInstance().getTeams().size(); i++) {
                if (DataStore.getInstance().getTeams().get(i) != null) {
                    teams.add(DataStore.getInstance().getTeams().get(i));
                }
            }

            drawerChildren.put(getResources().getString(R.string.drawer_team_title), teams);
        }

        drawerAdapter = new DrawerAdapter(this, drawerGroups, drawerChildren);

        drawerList.setAdapter(drawerAdapter);
    }

    public void reloadData() {
        // Requests data with a different argument than onCreate and onNewIntent use.
        requestData(2);
    }

    public void reloadFragments() {
        if (standingsFragment != null) {
            standingsFragment.showLoading();
        }

        if (matchesFragment != null) {
            matchesFragment.showLoading();
        }

        if (scorersFragment != null) {
            scorersFragment.showLoading();
        }
    }

    /**
     * Only the first visible fragment, checked in the order standings, matches, scorers, shows
     * loading.
     */
    public void refreshVisibleFragment() {
        if (standingsFragment != null && standingsFragment.isVisible()) {
            standingsFragment.showLoading();
        } else if (matchesFragment != null && matchesFragment.isVisible()) {
            matchesFragment.showLoading();
        } else if (scorersFragment != null && scorersFragment.isVisible()) {
            scorersFragment.showLoading();
        }
    }

    /**
     * Schedules refreshStage to run now and every 30 000 ms (1000 × 30) until stopped. The Timer
     * is created lazily and the flag blocks double scheduling.
     */
    public void startRefreshTimer() {

        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }

        if (!refreshScheduled) {
            // A cancelled timer can't be scheduled again, so a new one is created
            try {
                refreshTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, so the refresh is posted to
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                refreshStage(42, competitionId, 2);
                            }
                        });
                    }
                }, 0, 1000L * 30);
            } catch (IllegalStateException e) {
                // Reached when the old Timer was cancelled by stopRefreshTimer; a fresh one takes
                // the same task.
                refreshTimer = new Timer();
                refreshTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                refreshStage(42, competitionId, 2);
                            }
                        });
                    }
                }, 0, 1000L * 30);
            }
        }
        refreshScheduled = true;

    }

    /**
     * Runs DataStore's derive steps in the background for a competition whose raw data
     * onItemSelected has just stored. It then applies the result on the UI thread.
     */
    class StageLoadTask extends AsyncTask {

        private Liga1MainActivity activity;
        private Competition group;

        public StageLoadTask(Liga1MainActivity activity, Competition group) {
            this.activity = activity;
            this.group = group;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs in this fixed order, after which the competition is stored under its id.
            DataStore.getInstance().computeMatchesByStage();
            DataStore.getInstance().computeTeams();
            DataStore.getInstance().computeStandings();
            DataStore.getInstance().computeScorers();
            DataStore.getInstance().computeStageCount();
            DataStore.getInstance().computeCurrentStage();
            DataStore.getInstance().computeLiveMatches();
            DataStore.getInstance().computeCategory();

            DataStore.getInstance().putCompetition(group.getId(), group);

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            refreshAll();
            currentStage = DataStore.getInstance().getCurrentStage();

            // Live matches are checked only within the current stage's match list.
            if (DataStore.getInstance().hasLiveMatches(DataStore.getInstance().getStageMatches().get(currentStage))) {
                startRefreshTimer();
            } else {
                stopRefreshTimer();
            }

            // lastStage and competitionId are set before updateStageUi, which reads competitionId
            // for the label.
            lastStage = currentStage;
            competitionId = group.getId();
            updateStageUi();

            DataStore.getInstance().setCurrentCompetition(DataStore.getInstance().getCompetition(group.getId()));
            populateDrawer();

            // The picker is rebuilt last, once stages are sorted and currentStage is known.
            setupStagePicker();
        }
    }

    /**
     * Three pages; titles and icons are index-aligned with positions 0 matches, 1 standings, 2
     * scorers.
     */
    public class StagePagerAdapter extends BasePagerAdapter {

        final private String pageTitles[] = {
                getResources().getString(R.string.main_screen_tab1_title),
                getResources().getString(R.string.main_screen_tab2_title),
                getResources().getString(R.string.main_screen_tab3_title)
        };

        final private int pageIcons[] = {
                R.drawable.tab_matches_selector,
                R.drawable.tab_standings_selector,
                R.drawable.tab_scorer_selector
        };

        public StagePagerAdapter(FragmentManager m) {
            super(m);
        }

        @Override
        public android.app.Fragment createFragment(int position) {
            System.out.println("DEBUG getItem " + position);
            if (position == 0) {
                if (matchesFragment == null) {
                    matchesFragment = MatchesFragment.newInstance(position);
                }

                return matchesFragment;
            } else if (position == 1) {
                if (standingsFragment == null) {
                    standingsFragment = StandingsFragment.newInstance(position);
                }
                return standingsFragment;
            } else {
                if (scorersFragment == null) {
                    scorersFragment = ScorersFragment.newInstance(position);
                }

                return scorersFragment;
            }
        }

        @Override
        public int getPageIcon(int position) {
            return pageIcons[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Does nothing
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the fragment from the base call, which need not be the field below. That
            // field is only created if null and, for tabs 1 and 2, filled from the store when
            // empty.
            android.app.Fragment fragment = (android.app.Fragment) super.instantiateItem(container, position);

            System.out.println("DEBUG instantiateItem " + position);

            if (position == 0) {
                if (matchesFragment == null) {
                    matchesFragment = MatchesFragment.newInstance(position);
                }

            } else if (position == 1) {

                if (standingsFragment == null) {
                    standingsFragment = StandingsFragment.newInstance(position);
                }

                if (standingsFragment.getData() == null || standingsFragment.getData().size() == 0) {

                    System.out.println("DEBUG instantiateItem 1 " + position);
                    // Filled only when the store has a non-empty list for currentStage; otherwise
                    // the fragment keeps what it had.
                    if (DataStore.getInstance().getStandings().get(currentStage) != null && DataStore.getInstance().getStandings().get(currentStage).size() > 0) {
                        standingsFragment.setData(DataStore.getInstance().getStandings().get(currentStage));
                        System.out.println("DEBUG instantiateItem 2 " + position);

                    }
                }


            } else {
                if (scorersFragment == null) {
                    scorersFragment = ScorersFragment.newInstance(position);
                }

                if (scorersFragment.getData() == null || scorersFragment.getData().size() == 0) {

                    System.out.println("DEBUG instantiateItem 1 " + position);
                    if (DataStore.getInstance().getScorers().get(currentStage) != null && DataStore.getInstance().getScorers().get(currentStage).size() > 0) {
                        scorersFragment.setData(DataStore.getInstance().getScorers().get(currentStage));
                        System.out.println("DEBUG instantiateItem 2 " + position);

                    }
                }

            }

            return fragment;
        }
    }
}
