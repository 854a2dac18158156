/*
 * Resolves the app's launch intent, checks that it names Dashboard, and builds that activity from
 * it; the screen must show no Up arrow, carry the app name as toolbar title, and list the three
 * galleries as buttons whose text is each gallery's title and whose click starts that gallery.
 */
package com.dorteren.spiderman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void launcherIsTheDashboardListingEachGalleryThatATapOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Dashboard.class.getName(), launch.getComponent().getClassName());

        Activity dashboard = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertFalse(GalleryTest.showsUp(dashboard));
        assertEquals(dashboard.getString(R.string.app_name), GalleryTest.toolbarTitle(dashboard));

        ViewGroup galleries = (ViewGroup) dashboard.findViewById(R.id.galleries);
        Class<?>[] classes = {Gallery191527.class, Gallery191530.class, Gallery191531.class};
        int[] titles = {R.string.Gallery191527_activity_title, R.string.Gallery191530_activity_title,
                R.string.Gallery191531_activity_title};
        for (int i = 0; i < classes.length; i++) {
            // Child 0 of the container is skipped, so button i sits at child i + 1 and matches
            // classes[i] and titles[i].
            Button entry = (Button) galleries.getChildAt(i + 1);
            assertEquals(dashboard.getString(titles[i]), entry.getText().toString());
            entry.performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration checks only
            // the start caused by its own click.
            assertEquals(classes[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
