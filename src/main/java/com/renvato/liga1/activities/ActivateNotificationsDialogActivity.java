/*
 * Shows a dialog-style screen that asks about notifications; only the view with id activate turns
 * them on, and every answer closes the screen.
 */
package com.renvato.liga1.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renvato.liga1.data.SettingsManager;
import com.zz.football.league.mex.pro.R;

public class ActivateNotificationsDialogActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_notifications);
    }

    /**
     * Any other view routed here finishes without touching the stored setting.
     */
    public void answer(View v) {
        if (v.getId() == R.id.activate) {
            SettingsManager.getInstance().setNotificationsEnabled(true);
        }
        finish();
    }
}
