/*
 * Ties the photo detail screen to Gallery191531: that gallery's asset folder, title and photo
 * list, with the gallery as Up parent.
 */
package com.dorteren.spiderman;

/**
 * Detail screen of Gallery191531.
 */
public class Gallery191531_Content extends PhotoContentActivity {
    public Gallery191531_Content() {
        super(Gallery191531.class, "Gallery191531/gallery_861326_754493_191531/",
                R.string.Gallery191531_activity_title, R.array.Gallery191531_photo_files);
    }
}
