// Stand-in for an unidentified library's side menu.
package com.b.a;

import android.app.Activity;

public class a {
    public boolean enabled;

    public a(Activity activity) {
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }
}
