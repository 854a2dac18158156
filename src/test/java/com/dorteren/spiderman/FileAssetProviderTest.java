/*
 * Reads assets through the content provider at the FileAssetProvider authority using the app's
 * ContentResolver. A known path must stream the same bytes as AssetManager and query to one row
 * with its file name, byte size, JPEG MIME type and the file name again as data. An unknown path
 * still yields a name row but no size column, and opening it throws FileNotFoundException with the
 * app's message formatted with the URI. PhotoActionsTest reuses uri and read.
 */
package com.dorteren.spiderman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shared photos are served from the assets through the manifest's FileAssetProvider. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    static final String PHOTO = "Gallery191530/gallery_861326_754493_191530/photo_2.jpg";
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    static Uri uri(String path) {
        // The asset path is appended unchanged after the authority, so it must be relative to the
        // assets root, the same form AssetManager.open takes.
        return Uri.parse("content://com.dorteren.spiderman.provider.FileAssetProvider/" + path);
    }

    static byte[] read(InputStream in) throws Exception {
        // Takes over the given stream and closes it after reading all of it, so callers can pass
        // an open call straight in.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void opensAndDescribesTheAsset() throws Exception {
        byte[] asset = read(app.getAssets().open(PHOTO));
        assertArrayEquals(asset, read(resolver.openInputStream(uri(PHOTO))));

        try (Cursor cursor = resolver.query(uri(PHOTO), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            // DATA carries the bare file name rather than a filesystem path.
            assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
        }
    }

    @Test
    public void unknownAssetHasNoSizeAndFailsToOpenNamingTheUri() throws Exception {
        Uri missing = uri("Gallery191530/none.jpg");
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            // getColumnIndex returns -1 for an absent column, so SIZE is left out when the asset
            // cannot be found.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
            assertTrue(cursor.moveToFirst());
            assertEquals("none.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        }
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }
}
