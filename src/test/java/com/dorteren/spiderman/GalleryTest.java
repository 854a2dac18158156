/*
 * Runs every test once per gallery, the parameters giving its gallery and detail classes, asset
 * folder, title, thumbnail list and photo list. An inline AsyncTask executor makes photo loads
 * decode on the calling thread, and idle() drains the main looper so results posted there reach
 * their views before assertions. Tests cover the grid's size and spans, thumbnail caching, the
 * adapter's release on destroy, tapping into the detail screen and Up. The static helpers also
 * serve DashboardTest and PhotoActionsTest.
 */
package com.dorteren.spiderman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The three gallery screens, their thumbnails, detail screens and Up navigation. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GalleryTest {
    private final Class<? extends Activity> gallery;
    private final Class<? extends Activity> content;
    private final String folder;
    private final int titleId;
    private final int indexFilesId;
    private final int photoFilesId;

    public GalleryTest(String name, Class<? extends Activity> gallery, Class<? extends Activity> content,
            String folder, int titleId, int indexFilesId, int photoFilesId) {
        this.gallery = gallery;
        this.content = content;
        this.folder = folder;
        this.titleId = titleId;
        this.indexFilesId = indexFilesId;
        this.photoFilesId = photoFilesId;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> galleries() {
        // Column order must match the constructor; the first column only names the run through the
        // {0} pattern.
        return Arrays.asList(
                new Object[] {"Gallery191527", Gallery191527.class, Gallery191527_Content.class,
                        "Gallery191527/gallery_861326_754493_191527/", R.string.Gallery191527_activity_title,
                        R.array.Gallery191527_photo_index_files, R.array.Gallery191527_photo_files},
                new Object[] {"Gallery191530", Gallery191530.class, Gallery191530_Content.class,
                        "Gallery191530/gallery_861326_754493_191530/", R.string.Gallery191530_activity_title,
                        R.array.Gallery191530_photo_index_files, R.array.Gallery191530_photo_files},
                new Object[] {"Gallery191531", Gallery191531.class, Gallery191531_Content.class,
                        "Gallery191531/gallery_861326_754493_191531/", R.string.Gallery191531_activity_title,
                        R.array.Gallery191531_photo_index_files, R.array.Gallery191531_photo_files});
    }

    @Before
    public void runTasksInline() {
        // Runnable::run makes execute() run the task at once on the caller, so it is installed
        // before any activity is built.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView recycler(Activity activity) {
        // Idling first lets work posted during setup, such as layout and task results, finish
        // before the view is used.
        idle();
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    static String toolbarTitle(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    static boolean showsUp(Activity activity) {
        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        // Tests the Home-as-Up bit of the display options, which AndromoActivity turns on from
        // isParentReachable.
        return (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private void assertShowsPhoto(Activity activity, ImageView view, String assetPath) throws Exception {
        Bitmap expected;
        try (InputStream in = activity.getAssets().open(assetPath)) {
            expected = BitmapFactory.decodeStream(in);
        }
        assertTrue(assetPath, ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected));
        // A null tag is what both BitmapLoadTask and PhotoContentActivity leave once a photo is
        // drawn.
        assertNull(view.getTag());
    }

    @Test
    public void opensWithTitleAndOneCellPerIndexFileInThreeSpans() {
        Activity activity = Robolectric.buildActivity(gallery).setup().get();
        RecyclerView recycler = recycler(activity);
        String[] indexFiles = activity.getResources().getStringArray(indexFilesId);

        assertEquals(activity.getString(titleId), toolbarTitle(activity));
        assertEquals(indexFiles.length, recycler.getAdapter().getItemCount());
        assertEquals(indexFiles.length, recycler.getChildCount());
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // At xxhdpi the density is 3, so 360 dp is 1080 px across; split into three spans that
        // gives the 360 px thumbnail width expected here.
        assertEquals(360, recycler.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xxhdpi")
    public void landscapeRoundsSpansUp() {
        Activity activity = Robolectric.buildActivity(gallery).setup().get();
        RecyclerView recycler = recycler(activity);

        assertEquals(6, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // Landscape 640 dp is 1920 px at density 3; across six spans each cell is 320 px, the
        // thumbnail height expected here.
        assertEquals(320, recycler.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().height);
    }

    @Test
    public void thumbnailsComeFromAssetsThenFromTheCache() throws Exception {
        Activity activity = Robolectric.buildActivity(gallery).setup().get();
        RecyclerView recycler = recycler(activity);
        String[] indexFiles = activity.getResources().getStringArray(indexFilesId);
        int last = indexFiles.length - 1;
        // With inline tasks and an idled looper, even the last cell's thumbnail has already been
        // decoded from its asset.
        ImageView thumbnail = recycler.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.thumbnail);
        assertShowsPhoto(activity, thumbnail, folder + indexFiles[last]);

        RecyclerView.ViewHolder again = recycler.getAdapter().createViewHolder(recycler, 0);
        recycler.getAdapter().bindViewHolder(again, last);
        ImageView rebound = again.itemView.findViewById(R.id.thumbnail);
        // Reference equality, not sameAs, shows the second bind reused the first decode's Bitmap
        // rather than decoding the asset again.
        assertTrue(((BitmapDrawable) rebound.getDrawable()).getBitmap()
                == ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        // The cache-hit path must clear the tag just as the load path does.
        assertNull(rebound.getTag());
    }

    @Test
    public void recyclerDropsItsAdapterWhenTheScreenLeavesTheWindow() {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(gallery).setup();
        RecyclerView recycler = recycler(controller.get());
        // The adapter check below depends on the recycler being a DetachingRecyclerView.
        assertTrue(recycler instanceof DetachingRecyclerView);
        assertNotNull(recycler.getAdapter());

        controller.pause().stop().destroy();

        assertNull(recycler.getAdapter());
    }

    @Test
    public void tapOpensTheDetailScreenOfThatPhoto() throws Exception {
        Activity activity = Robolectric.buildActivity(gallery).setup().get();
        int position = activity.getResources().getStringArray(photoFilesId).length - 1;
        recycler(activity).findViewHolderForAdapterPosition(position).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(content.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing extra fail here, whereas PhotoContentActivity would
        // fall back to index 0.
        assertEquals(position, started.getIntExtra("index_position", -1));
        // Masking keeps just the CLEAR_TOP bit, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Building the detail screen from the tap's own intent carries index_position into
        // PhotoContentActivity.onCreate.
        Activity detail = Robolectric.buildActivity(content, started).setup().get();
        idle();
        String photo = folder + activity.getResources().getStringArray(photoFilesId)[position];
        assertShowsPhoto(detail, (ImageView) detail.findViewById(R.id.photo), photo);
        assertEquals(activity.getString(titleId), toolbarTitle(detail));
    }

    @Test
    public void upGoesFromDetailToGalleryAndFromGalleryToDashboard() {
        // Built without extras, so the detail shows index 0; Up depends only on the parent class
        // names.
        Activity detail = Robolectric.buildActivity(content).setup().get();
        assertTrue(showsUp(detail));
        assertUpOpens(detail, gallery);

        Activity activity = Robolectric.buildActivity(gallery).setup().get();
        assertTrue(showsUp(activity));
        assertUpOpens(activity, Dashboard.class);
    }

    private static void assertUpOpens(Activity activity, Class<?> parent) {
        // clickMenuItem with home reaches AndromoActivity.onOptionsItemSelected, which returns
        // true only when some parent class loaded.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(parent.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Confirms finish was called after the parent was started, so the child does not stay
        // under it.
        assertTrue(activity.isFinishing());
    }
}
