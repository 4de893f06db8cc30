/*
 * Opens the other-apps URL with a view intent and finishes at once, so this activity never shows a
 * layout of its own.
 */
package com.renvato.liga1.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zz.football.league.mex.pro.R;

public class OtherAppsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.other_apps_url))));
        finish();
    }
}
