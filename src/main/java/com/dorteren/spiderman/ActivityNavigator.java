package com.dorteren.spiderman;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens of the app.
 */
public class ActivityNavigator {
    public static void navigate(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
