/*
 * Reads and writes app settings in the "settings" SharedPreferences file: the subscription, the
 * first-launch flag, the last prompt time and the notification choice. Each accessor fetches the
 * preferences anew. Writes use apply(), which updates memory at once and saves to disk in the
 * background.
 */
package com.renvato.liga1.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvato.liga1.Liga1Application;

public class SettingsManager {
    private static SettingsManager instance;

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }

        return instance;
    }

    private SharedPreferences preferences() {
        return Liga1Application.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * True only after a paid purchase of the ad-free subscription.
     */
    public boolean isSubscribed() {
        return preferences().getBoolean("subscribed", false);
    }

    public void setSubscribed(boolean subscribed) {
        preferences().edit().putBoolean("subscribed", subscribed).apply();
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install reads as a first launch until setFirstLaunch(false)
        // is stored.
        return preferences().getBoolean("first_launch", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        preferences().edit().putBoolean("first_launch", firstLaunch).apply();
    }

    public long getLastPromptTime() {
        // 0 when no prompt time was ever stored.
        return preferences().getLong("last_prompt_time", 0);
    }

    public void setLastPromptTime(long time) {
        preferences().edit().putLong("last_prompt_time", time).apply();
    }

    public void setNotificationsEnabled(boolean enabled) {
        preferences().edit().putBoolean("notifications_enabled", enabled).apply();
    }
}
