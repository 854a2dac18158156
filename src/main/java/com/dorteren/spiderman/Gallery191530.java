/*
 * Shows the gallery's photos as a grid of square thumbnails read from bundled assets. Tapping a
 * photo opens a detail activity, and a long-press menu offers sharing the photo or setting it as
 * wallpaper. PhotoAdapter builds each thumbnail from an asset path listed in a string array and
 * loads it through BitmapCache. A wallpaper request stores the chosen position in pendingItemId so
 * it survives the asynchronous permission request; setWallpaper then copies the asset into the
 * public pictures folder, registers it with MediaStore and offers a chooser, or falls back to
 * WallpaperManager. wallpaperPending is set before a direct wallpaper change and cleared by
 * WallpaperChangeReceiver, which shows the success toast.
 */
package com.dorteren.spiderman;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Photo gallery index activity
 *
 */

public class Gallery191530 extends AndromoActivity implements PhotoClickListener {

    /**
     * Helper that tells whether the parent activity can be reached
     */
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();

    /**
     * Id resolved for this activity when it is created
     */
    int activityId = -1;

    // Default Index
    private int defaultIndex = -1;

    // Whether or not wallpaper settings can be presented
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();

    // Set while a wallpaper change started here is pending, so success can be reported
    private boolean wallpaperPending = false;

    /**
     * Listens for wallpaper-change broadcasts; it is registered in onCreate and unregistered in
     * onDestroy, so those two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Request code used both by the direct permission request and, through pendingRequestCode, by
     * the rationale dialog; onRequestPermissionsResult matches on it.
     */
    private static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the wallpaper change broadcast receiver
        final IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before anything else so a wallpaper change started from this screen is always
        // observed while the activity exists.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        // The field starts at -1, so the id is resolved on the first creation only while it still
        // holds that default.
        if (activityId == -1) {
            activityId = ActivityIdResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery191530_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Size the thumbnails to about a third of the shorter screen side and fill the width
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Worked example on a 1000x1800 display: min(333, 600) = 333, and 1000 / 333 = 3
            // columns.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemWidth;
            // The floating-point comparison detects the remainder lost by integer division: 3 <
            // 1000 / 333.0 (about 3.003), so a fourth column is added and items shrink rather than
            // leaving a gap; on a 1080 wide display 1080 / 360 is exact and stays 3.
            if (spanCount < (double) display.getWidth() / itemWidth) {
                spanCount++;
            }
            // Width recomputed from the final column count, e.g. 1000 / 4 = 250 pixels per
            // thumbnail, so the columns fill the screen width apart from any remainder pixels.
            itemWidth = display.getWidth() / spanCount;

            // Item size never depends on adapter content, so RecyclerView can skip re-measuring
            // itself when items change.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager manager;
            // layoutType 1 (the default) gives a grid with spanCount columns; 0 or any other value
            // gives a single-column list. GridLayoutManager extends LinearLayoutManager, so both
            // fit the same variable.
            switch (layoutType) {
                case 0:
                    manager = new LinearLayoutManager(this);
                    break;
                case 1:
                    manager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    manager = new LinearLayoutManager(this);
                    break;
            }
            layoutManager = manager;
            recyclerView.setLayoutManager(layoutManager);
            // The activity is passed as the click listener, so taps on any holder come back to
            // onPhotoSelected.
            adapter = new PhotoAdapter(this, itemWidth, this);
            // Spacing between cells is only added in grid mode.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // The same ad container is loaded again in onDelayedAdLoad.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onBackPressed() {
    	super.onBackPressed();
    }

    /**
     * Set the content layout
     */
    protected void setContentView() {
        // The layout must contain R.id.recycler; onCreate skips all list setup when that view is
        // absent.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onPhotoSelected(int position) {
        try {
            // The detail activity is looked up by name; if the class cannot be found the exception
            // is swallowed and the tap does nothing.
            Class<?> photo = Class.forName("com.dorteren.spiderman.Gallery191530_Content");
            Intent intent = new Intent(this, photo);

            // Start Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The index_position extra tells the detail activity which photo to show; CLEAR_TOP
            // clears any activities above an existing instance of it in the task.
            intent.putExtra("index_position", position);

            ActivityNavigator.navigate(this, intent);
        }
        catch (ClassNotFoundException cnfe){}
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Is this activity a detail activity?
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Get the class names of the parent activities associated with this activity
     */
    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string array resource rather than the manifest.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Can the parent activity of this activity be opened?
     */
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" key.
        return activityHelper.isReachable(this, "material");
    }


    // Flag to enable or disable sharing
    private static boolean canShare = true;

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery191530_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    PhotoAdapter adapter;
    /**
     * Read later by the rationale dialog's click listener when it requests the permission.
     */
    int pendingRequestCode;

    // Item id retrieved from context menu and used to identify photo where context
    // menu request came from. Useful for permission workaround
    private int pendingItemId;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int itemWidth = 0;
    private int spanCount = 0;
    /**
     * 1 selects the grid layout in onCreate, 0 a single-column list.
     */
    private int layoutType = 1;

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id is the adapter position that onCreateContextMenu passed in, so it identifies
        // the photo.
        final int itemId = menuItem.getItemId();

        //There are no menu items here!
        if (itemId == -1) {
            // -1 matches RecyclerView.NO_POSITION, which a holder reports when it is not bound to
            // any position, so such items are left to the base class.
            return super.onContextItemSelected(menuItem);
        }

        boolean accept = false;
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper, 3 is share; group 2
        // is consumed with no action and any other group goes to the base class.
        switch (menuItem.getGroupId()) {
            case 3:
            	if(canShare) {
	                Intent shareIntent =
	                        createShareIntent(itemId);
	
	                // createShareIntent returns null when the photo has no file name, in which
	                // case nothing is started.
	                if (shareIntent != null) {
	                    startActivity(shareIntent);
	                }
                }
                accept = true;
                break;
            case 1:
                if (canSetWallpaper) {
                    // The position is stored because the permission result arrives later in
                    // onRequestPermissionsResult, which reads pendingItemId to know which photo to
                    // use.
                    pendingRequestCode = MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE;
                    pendingItemId = itemId;

                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The rationale is shown when the user has declined the permission before;
                        // the request is then only made if they press OK in the dialog.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String permissionRequest = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery191530.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    pendingRequestCode);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };

                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage(permissionRequest)
                                .setPositiveButton(android.R.string.ok, dialogClickListener)
                                .setNegativeButton(android.R.string.cancel, dialogClickListener)
                                .create()
                                    .show();

                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    } else {
                        // Permission is already held, so the wallpaper is set immediately without
                        // a request.
                        setWallpaper(pendingItemId);
                        accept = true;
                    }
                }
                // Wallpaper menu selections are consumed whether or not permission was granted or
                // the option is enabled.
                accept = true;
                break;
            case 2:
                accept = true;
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }

        if(accept) return true;
        else return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE:
                // An empty result array, as on a cancelled request, is treated like a denial and
                // nothing happens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pendingItemId);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Supplies one square thumbnail per entry of the index file array, loading bitmaps through the
     * shared cache keyed by asset path.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        /**
         * Adapter positions are also passed to getPhotoPath, which indexes the photo_files array,
         * so both arrays must list the photos in the same order and length.
         */
        int photoFilesResId = R.array.Gallery191530_photo_index_files;
        String[] photoFiles;

        Resources resources;

        private BitmapCache bitmapCache = null;
        private int itemSize;

        private PhotoClickListener listener;

        public PhotoAdapter(Context context, int iSize, PhotoClickListener photoClickListener) {
            inflater = LayoutInflater.from(context);
            bitmapCache = BitmapCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);

            this.itemSize = iSize;
            listener = photoClickListener;
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener listener;

            /**
             * Each holder sizes its thumbnail to an iSize by iSize square and reports taps to the
             * listener.
             */
            public PhotoViewHolder(View v, int iSize, PhotoClickListener cl) {
                super(v);
                listener = cl;
                v.setOnClickListener(this);

                // The context menu is only attached when at least one of its two options is
                // enabled, so a long press does nothing otherwise.
                if (canSetWallpaper || canShare) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iSize, iSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.onPhotoSelected(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is used as the menu item id, which is how onContextItemSelected
                // later finds the photo.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // Only add options that have been enabled
                if (canSetWallpaper) {
                    // Group 1 means wallpaper and group 3 means share; these numbers must match
                    // the switch in onContextItemSelected.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if(canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The number of rows equals the length of the index file array read in the
            // constructor.
            return photoFiles.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, itemSize, listener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // Uses the same asset folder prefix that getPhotoPath builds for the full-size
                // photos.
                String assetPath = "Gallery191530/gallery_861326_754493_191530" + "/" + photoFiles[position];
                BitmapLoadTask loadTask = new BitmapLoadTask(photoViewHolder.thumbnail, assetPath);
                // The tag holds the requested path while loading; it is cleared when the cache
                // returns a drawable at once, so only views still waiting for a bitmap keep a
                // non-null tag.
                photoViewHolder.thumbnail.setTag(assetPath);
                BitmapDrawable drawable = bitmapCache.loadBitmap(assetPath, loadTask);
                if (drawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(drawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }
    }

    /**
     * Either copies the photo to shared storage and lets the user pick an app through a chooser,
     * or streams the asset straight into WallpaperManager.
     */
    private void setWallpaper(int position) {
        if (!canSetWallpaper) return;

        // The chooser path runs on Gingerbread and later or when the helper prefers it; only older
        // builds without that preference take the direct branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                || WallpaperHelper.prefersChooser()) {
            String assetFileName = getPhotoPath(position);
            if (assetFileName == "") return;

            Uri uri = createWallpaperUri(position, canSetWallpaper);
            if (uri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            // The absolute file path is what MediaStore stores in its DATA column, so it is used
            // as the query key.
            File wallpaper = new File(uri.getPath());
            String filePath = wallpaper.getAbsolutePath();

            // Get the MediaStore content Uri of the file
            Uri contentUri = null;

            String[] projection = new String[] { MediaStore.Images.Media._ID };
            ContentResolver resolver = getContentResolver();
            // If MediaStore already has a row for this path its _ID is appended to the images Uri
            // (id 42 gives .../images/media/42); otherwise, when the file exists, a new row is
            // inserted with just the path.
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{filePath},
                    null);

            int id;
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                contentUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
            } else if (wallpaper.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                contentUri =
                        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            // Closed after either branch has read what it needs.
            if (cursor != null) cursor.close();

            if (contentUri != null) {
                // ATTACH_DATA with an image type lets the user pick an app that can use the photo,
                // such as a wallpaper setter; the grant flags give that app access to the content
                // Uri.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(contentUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Start the activity.
    
                getActivityTitleForAnalytics();
    
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException ex) {
                    // Reached only when no app can handle the chooser; the helper's fallback is
                    // preferred, otherwise the asset is set directly.
                    if (WallpaperHelper.hasFallback()) {
                        WallpaperHelper.openFallback(this);
                    } else {
                        try {
                            String assetFile = getPhotoPath(position);
                            if (assetFile != "") {
                                try {
                                    // Set before setStream so the wallpaper-change broadcast it
                                    // triggers finds the flag and shows the success toast.
                                    wallpaperPending = true;
                                    AssetManager assetManager = getResources().getAssets();
                                    InputStream openStream = assetManager.open(assetFile);
                                    WallpaperManager.getInstance(this)
                                            .setStream(openStream);
                                    openStream.close();

                                    getActivityTitleForAnalytics();
                                } catch (IOException e) {
                                    // Cleared on failure so a later wallpaper change not started
                                    // here does not produce a success toast.
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        } catch (NullPointerException e) {
                            // Nothing that needs to be done here
                        }
                    }
                }
            }
        } else {
            // Direct path: the asset stream is handed to WallpaperManager with no copy on storage.
            try {
                String assetFile = getPhotoPath(position);
                if (assetFile != "") {
                    wallpaperPending = true;
                    AssetManager assetManager = getResources().getAssets();
                    InputStream openStream = assetManager.open(assetFile);
                    WallpaperManager.getInstance(this)
                            .setStream(openStream);
                    openStream.close();

                    getActivityTitleForAnalytics();
                }
            } catch (IOException e) {
                wallpaperPending = false;

                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Worked example: an asset ".../flower.png" has last segment "flower.png" and extension
     * ".png"; with setWallpaper true the copy is named wallpaper.png, or wallpaper1.png,
     * wallpaper2.png and so on if earlier copies exist.
     */
    private Uri createWallpaperUri(int position, boolean setWallpaper) {
        String assetFileName = getPhotoPath(position);
        if (assetFileName == "") {
            return null;
        }

        Uri uri = Uri.parse(assetFileName);
        if (uri == null) {
            return null;
        }

        File wallpaper = null;

        // Get the last segment of the filename. (e.g. in
        // "assets/flower.png" it will extract "flower.png" )
        String lastPathSegment = uri.getLastPathSegment();

        /**
         * Create parts of the filename: a base name and the extension of the
         * asset. A wallpaper is saved under the base name "wallpaper", any
         * other image keeps the last path segment as its base name.
         */
        String coreName;
        String ext = lastPathSegment.substring(lastPathSegment
                .lastIndexOf("."));
        if (setWallpaper) {
            // If the last segment is valid (e.g. "flower.png" or
            // something) then we keep its extension. Otherwise
            // we give it the default filename wallpaper.jpg
            if (lastPathSegment != null
                    && !"".equals(lastPathSegment)) {
                ext = lastPathSegment.substring(lastPathSegment
                        .lastIndexOf("."));
                coreName = "wallpaper";
            } else {
                coreName = "wallpaper";
                ext = ".jpg";
            }
        } else {
            // Fall back to image.jpg if the last segment is not valid
            if (lastPathSegment == null
                    || "".equals(lastPathSegment)) {
                coreName = "image";
                ext = ".jpg";
            } else {
                coreName = lastPathSegment;
            }

        }

        File wallpaperfolder = null;
        Uri filesystemuri;
        // From Froyo on the folder lives in the public Pictures directory; older builds build the
        // same folder under Pictures on the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	        String publicstorage = Environment.getExternalStoragePublicDirectory(
	                Environment.DIRECTORY_PICTURES)
	                .toString();
            
            wallpaperfolder = new File(publicstorage 
                + File.separator 
                + "Spider Man Wallpapers HD");
        } else {
	        String publicstorage = Environment.getExternalStorageDirectory()
	                .toString();

            wallpaperfolder = new File(publicstorage 
                + File.separator
                + "Pictures" + File.separator 
                + "Spider Man Wallpapers HD");
        }

        if (!wallpaperfolder.exists()) {

            // Parent directories are created as needed when the folder is missing.
            wallpaperfolder.mkdirs();
        }
        String wallpaperpath = wallpaperfolder.getAbsolutePath();
        if (wallpaperpath != null) {

        	wallpaperpath = buildUniqueFileUrl(wallpaperpath, coreName, ext);
        }

        // Final check, if the path that we've made is valid
        if (wallpaperpath != null) {

        	
            filesystemuri =
                    Uri.parse(wallpaperpath);
            if (filesystemuri != null) {

                wallpaper = new File(filesystemuri.getPath());
            }
        }
        else{

        	filesystemuri = null; 
        }

        // If we have a proper Wallpaper file, we can create its content

        if (wallpaper != null) {
            // First, get the asset
            AssetManager assetManager = getResources().getAssets();
            AssetFileDescriptor assetDescriptor;
            try {
                assetDescriptor = assetManager.openFd(assetFileName);
                copyAssetToFile(assetDescriptor, wallpaper);
                // Asks the media scanner to index the new copy so gallery and picker apps can see
                // it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, filesystemuri));
            } catch (IOException e) {

                e.printStackTrace();
                // A failed copy returns null, which setWallpaper reports with the failure toast.
                return null;
            }

        }
        return filesystemuri;

    }

    /**
     * Tries base+ext first, then base1+ext, base2+ext and so on until a name is free in the
     * directory, e.g. wallpaper.png, then wallpaper1.png; the loop has no upper bound.
     */
    private static String buildUniqueFileUrl(String directory, String fileNameBase, String fileNameExt) {
        String fileUrl;
        String fileName = fileNameBase + fileNameExt;
        File saveFile = new File(directory, fileName);

        int iteration = 0;
        while (saveFile.exists()) {
            ++iteration;
            fileName = fileNameBase + iteration + fileNameExt;
            saveFile = new File(directory, fileName);
        }

        fileUrl = "file://" + directory + File.separator + fileName;

        return fileUrl;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1; streams are closed in finally with
     * input before output, and any IOException is logged and rethrown to the caller.
     */
    private static void copyAssetToFile(
            AssetFileDescriptor assetDescriptor, File fileToCreate)
            throws IOException {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            /**
             * Create a buffer to read to, and initialize an input stream and
             * an output stream to the asset located by assetDescriptor and
             * the path that we've created above, accordingly
             */
            byte[] buffer = new byte[8192];
            inputStream =
                    new BufferedInputStream(assetDescriptor.createInputStream());
            outputStream =
                    new BufferedOutputStream(new FileOutputStream(fileToCreate));
            int length = 0;

            // Make the write -- content of fileToCreate gets created here
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                // Closing the buffered output stream also flushes its last partial buffer to the
                // file.
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        // Reloads the ad into the same container used in onCreate.
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    private Intent createShareIntent(int position) {

        Intent picIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Every photo is declared as image/jpeg, whatever its file extension.
        picIntent.setType("image/jpeg");

        String path = getPhotoPath(position);
        if (path != "") {
            final String AUTHORITY = "com.dorteren.spiderman.provider.FileAssetProvider";
            path = "content://" + AUTHORITY + '/' + path;
            picIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));

            picIntent = Intent.createChooser(picIntent, getString(R.string.share_using));
        } else {
            picIntent = null;
        }

        return picIntent;
    }

    // Get Path of asset file from index
    private String getPhotoPath(int position) {
        // position must lie within the photo_files array; an empty entry yields "", which every
        // caller treats as no photo.
        String [] photoFiles = getResources().getStringArray(R.array.Gallery191530_photo_files);
        String photoFile = "";
        if (!"".equals(photoFiles[position])) {
            photoFile = "Gallery191530/gallery_861326_754493_191530" + "/" + photoFiles[position];
        }

        return photoFile;
    }

    /**
     * Shows the success toast only for a change started from this screen, then clears the flag so
     * each change is reported once; it reads and writes the outer activity's field.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }
}
