/*
 * Shows one gallery photo at full size. Each subclass fixes its gallery class, asset folder, title
 * and photo-list resource in the constructor. onCreate joins the folder with the list entry picked
 * by the intent's "index_position" extra and shows that asset from BitmapCache at once or, on a
 * miss, when BitmapLoadTask finishes decoding it. Up leads to the gallery class alone.
 */
package com.dorteren.spiderman;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Detail screen of a gallery: the full photo at the tapped index_position, under the gallery's
 * title. Up returns to the gallery.
 */
public abstract class PhotoContentActivity extends AndromoActivity {
    private final Class<?> gallery;
    private final String photoFolder;
    private final int titleId;
    private final int photoFilesId;

    protected PhotoContentActivity(Class<?> gallery, String photoFolder, int titleId, int photoFilesId) {
        this.gallery = gallery;
        this.photoFolder = photoFolder;
        this.titleId = titleId;
        this.photoFilesId = photoFilesId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(titleId);
        String[] photoFiles = getResources().getStringArray(photoFilesId);
        // A missing extra means index 0; the folder must end in a slash because the file name is
        // appended directly, and an index beyond the list throws ArrayIndexOutOfBoundsException.
        String photoPath = photoFolder + photoFiles[getIntent().getIntExtra("index_position", 0)];
        ImageView photo = findViewById(R.id.photo);
        // Tagging before the load lets BitmapLoadTask, which draws only while the tag equals its
        // path, accept its result.
        photo.setTag(photoPath);
        BitmapDrawable drawable = BitmapCache.getInstance(this).loadBitmap(photoPath, new BitmapLoadTask(photo, photoPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(titleId);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[] { gallery.getName() };
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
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
        setContentView(R.layout.photo_content);
    }
}
