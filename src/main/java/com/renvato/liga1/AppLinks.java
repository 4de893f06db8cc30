/*
 * Opens outside apps from an activity: an email draft to the feedback address with the app name as
 * its subject, or the store listing for this app's own package.
 */
package com.renvato.liga1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zz.football.league.mex.pro.R;

public class AppLinks {
    public static void sendFeedback(Activity activity) {
        // A mailto URI with ACTION_SENDTO limits the handlers to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(intent);
    }

    public static void rate(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
