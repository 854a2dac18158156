package com.dorteren.spiderman;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not part of this app: it loads no ad and leaves the ad
 * layout empty.
 */
public class AdLoader {
    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }
}
