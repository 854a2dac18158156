/*
 * Acts as the screen with no parent: openGallery starts whatever activity class the tapped view's
 * tag names, and the remaining overrides feed AndromoActivity's setup, giving a toolbar without an
 * Up arrow.
 */
package com.dorteren.spiderman;

import android.content.Intent;
import android.view.View;

/**
 * The launcher screen: one button per gallery, titled as the gallery.
 */
public class Dashboard extends AndromoActivity {

    /**
     * Opens the gallery whose class name is the tapped button's tag.
     */
    public void openGallery(View button) {
        // The tag must be a String holding a fully qualified class name; setClassName pairs it
        // with this app's package, and a non-String tag throws ClassCastException.
        ActivityNavigator.navigate(this, new Intent().setClassName(this, (String) button.getTag()));
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // With no names, ParentChecker.firstLoadable returns null, so isParentReachable is false
        // and a Home press falls through to the superclass.
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return new ParentChecker().isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.dashboard);
    }
}
