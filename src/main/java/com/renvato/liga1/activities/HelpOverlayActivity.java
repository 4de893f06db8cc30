/*
 * Shows the help overlay layout until close() is called from any view, which just finishes the
 * activity.
 */
package com.renvato.liga1.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zz.football.league.mex.pro.R;

public class HelpOverlayActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_overlay);
    }

    public void close(View v) {
        finish();
    }
}
