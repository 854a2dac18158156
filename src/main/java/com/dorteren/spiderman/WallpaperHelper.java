package com.dorteren.spiderman;

import android.app.Activity;
import android.content.Intent;

/**
 * Finds the device's ways of setting a wallpaper.
 */
public class WallpaperHelper {
    /**
     * True when an activity takes ACTION_ATTACH_DATA for images, the Set-as chooser's intent.
     */
    public static boolean prefersChooser() {
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when an activity takes ACTION_SET_WALLPAPER.
     */
    public static boolean hasFallback() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void openFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(Intent intent) {
        return intent.resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }
}
