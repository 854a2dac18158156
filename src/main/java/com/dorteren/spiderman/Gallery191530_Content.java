/*
 * Ties the photo detail screen to Gallery191530: that gallery's asset folder, title and photo
 * list, with the gallery as Up parent.
 */
package com.dorteren.spiderman;

/**
 * Detail screen of Gallery191530.
 */
public class Gallery191530_Content extends PhotoContentActivity {
    public Gallery191530_Content() {
        super(Gallery191530.class, "Gallery191530/gallery_861326_754493_191530/",
                R.string.Gallery191530_activity_title, R.array.Gallery191530_photo_files);
    }
}
