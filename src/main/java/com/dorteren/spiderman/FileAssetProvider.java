package com.dorteren.spiderman;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * ContentProvider for serving asset files.
 * The path of a content URI is the asset path, e.g. content://com.dorteren.spiderman.provider.FileAssetProvider/directory/to/file.jpg
 */
public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    /**
     * Builds the message for the FileNotFoundException that is thrown when an asset cannot be
     * opened. The message includes the requested URI.
     */
    private static String buildErrorMessage(Uri uri) {
        Context appContext = AndromoApplication.getInstance();
        return appContext.getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        this.assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The asset provider is read only.
        return 0;
    }

    /**
     * Every URI reports image/jpeg whatever its extension. query() reuses this value for its
     * MIME_TYPE column.
     */
    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // We only support read only access.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Assets are served through openAssetFile() instead.
        return null;
    }

    /**
     * The asset path is the URI path without its leading '/'. For example, /dir/file.jpg opens the
     * asset dir/file.jpg. Any IOException from openFd, including an asset stored compressed, is
     * rethrown as FileNotFoundException.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String uriPath = uri.getPath();
        String assetPath = uriPath.substring(1); // defer to real asset path (without leading '/')
        if(assetPath != null) {
            try {
                return assetManager.openFd(assetPath);
            } catch (IOException e) {
                // fall-through to throw an exception below ...
            }
        }
        throw new FileNotFoundException(buildErrorMessage(uri));
    }

    /**
     * This does the same lookup as openAssetFile. mimeTypeFilter and opts are ignored.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String uriPath = uri.getPath();
        String assetPath = uriPath.substring(1); // defer to real asset path (without leading '/')
        if(assetPath != null) {
            try {
                return assetManager.openFd(assetPath);
            } catch (IOException e) {
                // fall-through to throw an exception below ...
            }
        }
        throw new FileNotFoundException(buildErrorMessage(uri));
    }

    /**
     * Returns one metadata row for the asset. The projection, selection and sort arguments are
     * ignored.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String uriPath = uri.getPath();
        String assetPath = uriPath.substring(1); // defer to real asset path (without leading '/')
        long fileSize = 0;
        if(assetPath != null) {
            try {
                // The descriptor is opened only to read its length, then closed right away. A
                // failure to close is ignored.
                AssetFileDescriptor fd = assetManager.openFd(assetPath);
                if(fd != null) {
                    fileSize = fd.getLength();
                    try {
                        fd.close();
                    } catch(IOException e) {
                    }
                }
            } catch (IOException e) {
                // continue but report an unknown size ...
                fileSize = 0;
            }
        }
        String columns[] = null;
        // A size of 0 is treated as unknown, whether openFd failed or the asset is empty. In that
        // case the SIZE column is left out of the cursor rather than reported as 0.
        if(fileSize == 0) {
            columns = new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        } else {
            columns = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        }
        // Report the collected asset information.
        MatrixCursor cursor = new MatrixCursor(columns);
        Object columnValues[] = null;
        if(fileSize == 0) {
            // DATA holds the last path segment, not a filesystem path. For .../to/file.jpg, both
            // DISPLAY_NAME and DATA are file.jpg.
            columnValues = new Object[] { uri.getLastPathSegment(), getType(uri), uri.getLastPathSegment() };
        } else {
            columnValues = new Object[]{uri.getLastPathSegment(), fileSize, getType(uri), uri.getLastPathSegment()};
        }
        cursor.addRow(columnValues);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // The asset provider is read only.
        return 0;
    }
}
