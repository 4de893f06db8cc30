// Stand-in for the Google App Invites API.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

/**
 * Returns the invitation_ids extra of an OK result, or an empty array.
 */
public class AppInviteInvitation {
    public static String[] getInvitationIds(int resultCode, Intent data) {
        String[] ids = resultCode == Activity.RESULT_OK && data != null ? data.getStringArrayExtra("invitation_ids") : null;
        return ids == null ? new String[0] : ids;
    }
}
