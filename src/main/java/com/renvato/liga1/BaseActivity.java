/*
 * Base for screens that fetch either the competitions list or one competition's file and then
 * react to the outcome. requestData and refreshStage both end in download(), whose worker thread
 * posts its result to onDownloaded(). That step frees the request's RefreshManager slot. For the
 * list it also stores the data in DataStore and picks a competition before calling onItemSelected.
 * Subclasses decide what selecting, refreshing and stage display do.
 */
package com.renvato.liga1;

import android.support.v7.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.renvato.liga1.connectivity.BackendClient;
import com.renvato.liga1.data.DataStore;
import com.renvato.liga1.data.SettingsManager;
import com.renvato.liga1.model.Competition;
import com.renvato.liga1.refresh.RefreshManager;

import org.json.JSONObject;

/**
 * Downloads run off the UI thread; a result goes to onItemSelected, a failure to refreshAll().
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Request id for competitions.json; refreshStage callers need other ids, since onDownloaded
     * reads any response with id 0 as the competitions list.
     */
    private static final int REQUEST_COMPETITIONS = 0;

    protected int currentStage;
    protected int lastStage;
    protected int competitionId;
    protected BaseActivity mainActivity;

    public abstract void onItemSelected(Object item);

    public abstract void refreshAll();

    public abstract void updateStageUi();

    // The competitions list selects the saved competition, else the first active one.
    public void requestData(int attempts) {
        download(REQUEST_COMPETITIONS, "competitions.json", attempts);
    }

    // One competition with its matches, unless the same request is still in progress.
    public void refreshStage(int request, int competitionId, int attempts) {
        if (RefreshManager.getInstance().start(request)) {
            download(request, "competition_" + competitionId + ".json", attempts);
        }
    }

    public Competition findCompetition(int id) {
        return DataStore.getInstance().getCompetition(id);
    }

    /**
     * Both ad SDKs are initialized only while no ad-free subscription is recorded.
     */
    public void prepareAds() {
        if (!SettingsManager.getInstance().isSubscribed()) {
            MobileAds.initialize(this);
            AudienceNetworkAds.initialize(this);
        }
    }

    /**
     * Each call starts its own thread; any exception from the backend leaves the result null,
     * which onDownloaded treats as a failure.
     */
    private void download(final int request, final String file, final int attempts) {
        new Thread() {
            @Override
            public void run() {
                JSONObject json = null;

                try {
                    json = BackendClient.get(BaseActivity.this, file, attempts);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final JSONObject result = json;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDownloaded(request, result);
                    }
                });
            }
        }.start();
    }

    private void onDownloaded(int request, JSONObject json) {
        // Freed before any branch, so a failed download does not block the next refreshStage call
        // with the same id.
        RefreshManager.getInstance().finish(request);

        if (json == null) {
            refreshAll();
        } else if (request == REQUEST_COMPETITIONS) {
            DataStore.getInstance().setCompetitions(json);
            Competition saved = DataStore.getInstance().getSavedCompetition();
            Competition selected = null;

            // Example: saved id 7 and the list [3 inactive, 5 active, 7] selects 7, even though 5
            // came first; with no saved match it stays 5, and with no active one null is passed
            // on.
            for (Competition competition : DataStore.getInstance().getCompetitions()) {
                if (saved != null && competition.getId() == saved.getId()) {
                    selected = competition;
                    break;
                } else if (selected == null && competition.isActive()) {
                    selected = competition;
                }
            }

            onItemSelected(selected);
        } else {
            onItemSelected(new Competition(json));
        }
    }
}
