/*
 * Ties the photo detail screen to Gallery191527: that gallery's asset folder, title and photo
 * list, with the gallery as Up parent.
 */
package com.dorteren.spiderman;

/**
 * Detail screen of Gallery191527.
 */
public class Gallery191527_Content extends PhotoContentActivity {
    public Gallery191527_Content() {
        super(Gallery191527.class, "Gallery191527/gallery_861326_754493_191527/",
                R.string.Gallery191527_activity_title, R.array.Gallery191527_photo_files);
    }
}
