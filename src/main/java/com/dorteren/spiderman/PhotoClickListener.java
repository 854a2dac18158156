package com.dorteren.spiderman;

/**
 * Told the adapter position of a tapped photo.
 */
public interface PhotoClickListener {
    void onPhotoSelected(int position);
}
