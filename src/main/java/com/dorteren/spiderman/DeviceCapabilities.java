package com.dorteren.spiderman;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device allows the app to do.
 */
public class DeviceCapabilities {
    /**
     * True when the device's WallpaperManager says wallpapers are not supported (API 23+) or
     * that this user may not set them (API 24+).
     */
    public static boolean isWallpaperDisabled() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed();
    }
}
