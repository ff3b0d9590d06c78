/*
 * Click listener that forwards every click to Remote.logout with the activity it was built with.
 */
package com.cv.media.remote;

import android.app.Activity;
import android.view.View;

public class LogoutClick implements View.OnClickListener {
    final Activity activity;

    public LogoutClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Remote.logout(activity);
    }
}
