/*
 * Exercises each gallery's long-press menu with GalleryTest's parameters, picking items by group
 * id: group 1 sets the photo as wallpaper and group 3 shares it, and each item's id is the cell's
 * adapter position. With storage permission the photo is copied under public Pictures and offered
 * to an ACTION_ATTACH_DATA chooser; without it the permission is requested, maybe after a
 * rationale dialog; with no ATTACH_DATA handler the ACTION_SET_WALLPAPER screen opens; with
 * neither the photo is streamed to WallpaperManager and one toast reports the outcome. Sharing
 * sends the asset provider's URI through ACTION_SEND.
 */
package com.dorteren.spiderman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

/** Each gallery's long-press actions: set as wallpaper, and share. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PhotoActionsTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Class<? extends Activity> gallery;
    private final String folder;
    private final int photoFilesId;
    private final Application app = RuntimeEnvironment.getApplication();

    public PhotoActionsTest(String name, Class<? extends Activity> gallery, Class<? extends Activity> content,
            String folder, int titleId, int indexFilesId, int photoFilesId) {
        this.gallery = gallery;
        this.folder = folder;
        this.photoFilesId = photoFilesId;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> galleries() {
        return GalleryTest.galleries();
    }

    /** A WallpaperManager whose setStream fails as on an unreadable stream. */
    @Implements(WallpaperManager.class)
    public static class FailingWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        @Override
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            // Binding T to RuntimeException lets the compiler accept throwing the IOException,
            // which setStream does not declare; the cast is erased, so the IOException itself
            // propagates.
            return FailingWallpaperManager.<RuntimeException>fail(new IOException("unreadable"));
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> int fail(Throwable t) throws T {
            throw (T) t;
        }
    }

    private Activity open() {
        // The executor is swapped before the gallery is built so its thumbnail tasks run
        // synchronously; idling then delivers their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(gallery).setup().get();
        GalleryTest.idle();
        return activity;
    }

    private static ContextMenuBuilder menuOf(Activity activity, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // createContextMenu fills the builder as a real long-press would, so titles, group ids and
        // item ids come from the code behind that cell.
        GalleryTest.recycler(activity).findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        return menu;
    }

    private static boolean select(Activity activity, int position, int group) {
        ContextMenuBuilder menu = menuOf(activity, position);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                // The first item in the group is handed to the activity's own
                // onContextItemSelected and its return value passed back; a missing group fails
                // the test.
                return activity.onContextItemSelected(menu.getItem(i));
            }
        }
        throw new AssertionError("no item in group " + group);
    }

    private int lastPhoto() {
        return app.getResources().getStringArray(photoFilesId).length - 1;
    }

    private byte[] photoBytes(int position) throws Exception {
        return FileAssetProviderTest.read(app.getAssets().open(folder + app.getResources().getStringArray(photoFilesId)[position]));
    }

    private static File saved(String name) {
        // The expected copy sits in a fixed subfolder of the public Pictures directory, under the
        // name given.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Spider Man Wallpapers HD/" + name);
    }

    private static Intent nextChosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Offers go through ACTION_CHOOSER, so the real intent is unwrapped from EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertSetAsOffered(Activity activity, File copy, int position) throws Exception {
        // The copy must hold exactly the asset's bytes, not a re-encoded image.
        assertArrayEquals(photoBytes(position), FileAssetProviderTest.read(new FileInputStream(copy)));
        Intent attach = nextChosen(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The offered data must be a MediaStore images URI ending in a numeric row id, not a file
        // URI of the copy.
        assertTrue(attach.getData().toString().matches(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/\\d+"));
    }

    @Test
    public void contextMenuOffersWallpaperAndShareForTheCell() {
        Activity activity = open();
        int position = lastPhoto();
        ContextMenuBuilder menu = menuOf(activity, position);

        assertEquals(activity.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
        assertEquals(2, menu.size());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle().toString());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(activity.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle().toString());
        // Both items carry the adapter position as item id, the only link back to the photo
        // chosen.
        assertEquals(position, menu.getItem(0).getItemId());
        assertEquals(position, menu.getItem(1).getItemId());

        MenuItem noPosition = menu.add(1, -1, 0, "none");
        // An id of -1 names no cell, so selection returns false before any permission is asked
        // for.
        assertFalse(activity.onContextItemSelected(noPosition));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void wallpaperCopiesThePhotoAndOffersSetAsForIt() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        Activity activity = open();
        int position = lastPhoto();

        assertTrue(select(activity, position, 1));
        assertSetAsOffered(activity, saved("wallpaper.jpg"), position);

        assertTrue(select(activity, 0, 1));
        // With wallpaper.jpg already present the next copy becomes wallpaper1.jpg, so earlier
        // copies are kept.
        assertSetAsOffered(activity, saved("wallpaper1.jpg"), 0);
    }

    @Test
    public void wallpaperAsksForStoragePermissionThenSetsTheRememberedPhoto() throws Exception {
        Activity activity = open();
        int position = lastPhoto();

        assertTrue(select(activity, position, 1));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without WRITE granted, selecting returns true yet only requests the permission, with
        // request code 2, and the photo is remembered for later.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // Once a rationale is due, selecting shows a dialog instead of requesting straight away.
        select(activity, position, 1);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GalleryTest.idle();
        // The negative button requests nothing, so the last recorded request is still the first
        // one.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        select(activity, position, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GalleryTest.idle();
        // The positive button issues a new request, again with code 2.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Clearing queued starts lets the null check below see only what the permission results
        // trigger.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial and an empty result, as from an interrupted request, both leave no copy and
        // start nothing.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertFalse(saved("wallpaper.jpg").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(WRITE);
        // A grant alone, with no new selection, copies and offers the photo picked before the
        // request.
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertSetAsOffered(activity, saved("wallpaper.jpg"), position);
    }

    @Test
    public void withoutSetAsTheFallbackScreenOpens() {
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(app).checkActivities(true);
        ResolveInfo fallback = new ResolveInfo();
        fallback.activityInfo = new ActivityInfo();
        fallback.activityInfo.packageName = "com.example.wallpapers";
        fallback.activityInfo.name = "com.example.wallpapers.Picker";
        // Activity checks are on and only ACTION_SET_WALLPAPER has a handler, so the ATTACH_DATA
        // chooser is skipped and that screen opens.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), fallback);
        Activity activity = open();

        assertTrue(select(activity, 0, 1));

        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutSetAsOrFallbackThePhotoIsStreamedAndItsChangeToastedOnce() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(app).checkActivities(true);
        Activity activity = open();
        int position = lastPhoto();

        // With activity checks on and no handlers registered, neither Set-as nor the fallback is
        // available, so the photo is streamed straight to WallpaperManager.
        assertTrue(select(activity, position, 1));

        byte[] photo = photoBytes(position);
        // The shadow keeps the bitmap set for the system wallpaper; it must match the decoded
        // asset bytes.
        assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)
                .sameAs(BitmapFactory.decodeByteArray(photo, 0, photo.length)));
        // No toast appears until the wallpaper-changed broadcast arrives, and a second broadcast
        // adds none, so success is announced once.
        assertEquals(0, ShadowToast.shownToastCount());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        GalleryTest.idle();
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        GalleryTest.idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = FailingWallpaperManager.class)
    public void aPhotoThatCannotBeStreamedShowsTheFailureToastAndNoSuccess() {
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(app).checkActivities(true);
        Activity activity = open();

        assertTrue(select(activity, 0, 1));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        GalleryTest.idle();

        // The failed stream yields the failure toast, and the broadcast that follows adds no
        // success toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersThePhotoThroughTheAssetProvider() throws Exception {
        Activity activity = open();
        int position = lastPhoto();

        // Sharing needs no storage permission: it is selected here with none granted.
        assertTrue(select(activity, position, 3));

        Intent send = nextChosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        String photo = folder + app.getResources().getStringArray(photoFilesId)[position];
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream extra must be the provider URI for the asset path, readable back to the
        // asset's bytes.
        assertEquals(FileAssetProviderTest.uri(photo), stream);
        assertArrayEquals(photoBytes(position), FileAssetProviderTest.read(app.getContentResolver().openInputStream(stream)));
    }
}
