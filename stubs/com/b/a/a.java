// Stand-in for an unidentified library's side menu.
package com.b.a;

import android.app.Activity;

public class a {
    public a(Activity activity) {
    }

    public void a(boolean enabled) {
    }
}
