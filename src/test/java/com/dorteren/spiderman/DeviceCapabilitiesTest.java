/*
 * Flips the WallpaperManager shadow's flags to reach each result of isWallpaperDisabled: false
 * with the defaults, true when setting is not allowed, and true when wallpapers are unsupported.
 */
package com.dorteren.spiderman;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Whether the galleries offer "set as wallpaper" comes from the device's WallpaperManager. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCapabilitiesTest {

    @Test
    public void wallpaperIsDisabledWhenUnsupportedOrNotAllowed() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        // Passing here shows the shadow's defaults report wallpapers as both supported and
        // allowed.
        assertFalse(DeviceCapabilities.isWallpaperDisabled());

        shadowOf(wallpaperManager).setIsSetWallpaperAllowed(false);
        assertTrue(DeviceCapabilities.isWallpaperDisabled());

        // Allowing setting again first ensures the final true can only come from the unsupported
        // check.
        shadowOf(wallpaperManager).setIsSetWallpaperAllowed(true);
        shadowOf(wallpaperManager).setIsWallpaperSupported(false);
        assertTrue(DeviceCapabilities.isWallpaperDisabled());
    }
}
