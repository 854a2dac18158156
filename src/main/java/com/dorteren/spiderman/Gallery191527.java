/*
 * Shows a grid of photo thumbnails read from the app's assets, opening a detail activity on tap
 * and offering set-as-wallpaper and share from a long-press context menu. onCreate sizes the grid
 * from the display and wires PhotoAdapter, whose view holders send taps back through
 * PhotoClickListener and build a context menu whose group ids onContextItemSelected switches on. A
 * wallpaper request first needs write-storage permission, and selectedPosition carries the chosen
 * item across the permission dialog into onRequestPermissionsResult. The asset is copied into a
 * public pictures folder, registered with the media store and offered to a "set as" chooser, with
 * a direct WallpaperManager write as a fallback whose success WallpaperReceiver reports through
 * the wallpaperSetPending flag. Sharing sends a content URI that FileAssetProvider resolves back
 * to the asset.
 */
package com.dorteren.spiderman;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class Gallery191527 extends AndromoActivity implements PhotoClickListener {

	/**
	 * -1 means not yet resolved; onCreate asks ActivityIdResolver only while it still holds -1.
	 */
	int activityId = -1;

	//region Wallpapers
	private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();
	private int pendingIndex = -1;
	/**
	 * Set just before a direct WallpaperManager write and cleared on failure, so WallpaperReceiver
	 * shows its success toast only for a change this activity started.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	//endregion

	//region Share
	private static boolean canShare = true;
	//endregion

	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	PhotoAdapter adapter;

	/**
	 * itemSize and spanCount are computed in onCreate from the display; layoutType 1 selects the
	 * grid with spacing, 0 or any other value a plain vertical list.
	 */
	private int itemSize = 0;
	private int spanCount = 0;
	private int layoutType = 1;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Request code used by the rationale dialog's OK button; set to 2 before use so it matches the
	 * case handled in onRequestPermissionsResult.
	 */
	int permissionRequestCode;

	/**
	 * Position waiting on the storage permission result, read back by onRequestPermissionsResult.
	 */
	private int selectedPosition;

	private Uri copyPhotoToGallery(int position, boolean forSetWallpaper)
	{
		String photoPath = getPhotoPath(position);
		if (photoPath != "") {
			Uri inputPhotoUri = Uri.parse(photoPath);
			if (inputPhotoUri != null) {
				File outputPhotoPath = null;
				String inputPhotoFileName = inputPhotoUri.getLastPathSegment();
				// Everything from the last dot on, e.g. "photo.png" gives ".png".
				String inputPhotoFileExtension = inputPhotoFileName.substring(inputPhotoFileName.lastIndexOf("."));

				String finalFileName = "";
				String fileExtension = "";
				if (forSetWallpaper)
				{
					if (inputPhotoFileName == null || "".equals(inputPhotoFileName))
					{
						finalFileName = "wallpaper";
						fileExtension = ".jpg";
					}
					else
					{
						finalFileName = "wallpaper";
						fileExtension = inputPhotoFileName.substring(inputPhotoFileName.lastIndexOf("."));
					}
				}
				else
				{
					if (inputPhotoFileName == null || "".equals(inputPhotoFileName))
					{
						finalFileName = "image";
						fileExtension = ".jpg";
					}
					else
					{
						finalFileName = inputPhotoFileName;
						fileExtension = inputPhotoFileExtension;
					}
				}
				File imagePath = null;
				// On API 8 and later the public Pictures directory comes from Environment; earlier
				// builds spell out the same Pictures subfolder under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					imagePath = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Spider Man Wallpapers HD");
				} else {
					imagePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Spider Man Wallpapers HD");
				}
				if(!imagePath.exists())
				{
					// Creates the album folder and any missing parents on first use.
					imagePath.mkdirs();
				}
				String outputPath = imagePath.getAbsolutePath();
				String outputFileUrl = null;
				if (outputPath != null) {
					outputFileUrl = uniqueFileUrl(outputPath, finalFileName, fileExtension);
				}
				Uri outputUri = null;
				if (outputFileUrl != null) {
					outputUri = Uri.parse(outputFileUrl);
					if(outputUri != null) {
						outputPhotoPath = new File(outputUri.getPath());
					}
				}
				if(outputPhotoPath != null) {
					try {
						// photoPath is relative to the assets root, the same form getPhotoPath
						// returns.
						AssetFileDescriptor inputDescriptor = getResources().getAssets().openFd(photoPath);
						copyStream(inputDescriptor, outputPhotoPath);
						// Scanning the new file lets gallery apps, and the MediaStore query in
						// saveAndSetWallpaper, find it.
						Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
						sendBroadcast(mediaScannerIntent);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
				return outputUri;
			}
		}
		return null;
	}

	private static String uniqueFileUrl(String path, String outputFileName, String fileExtension)
	{
		String uniqueFileUrl = outputFileName + fileExtension;
		File uniqueFile = new File(path, uniqueFileUrl);
		int index = 0;
		while(uniqueFile.exists())
		{
			index++;
			uniqueFileUrl = outputFileName + index + fileExtension;
			uniqueFile = new File(path, uniqueFileUrl);
		}
		return "file://" + path + File.separator + uniqueFileUrl;
	}

	/**
	 * Copies the asset's bytes into outputFile in 8 KB chunks and closes both streams in finally;
	 * an IOException is printed and rethrown, which makes copyPhotoToGallery return null.
	 */
	private static void copyStream(AssetFileDescriptor descriptor, File outputFile) throws IOException
	{
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try
		{
			byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(descriptor.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
			int readCount = -1;
			// read returns -1 at the end, and only readCount bytes are written because the last
			// chunk is usually shorter than the buffer.
			while((readCount = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, readCount);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try
			{
				if(inputStream != null)
				{
					inputStream.close();
				}
				if(outputStream != null)
				{
					outputStream.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps a position to its asset path in the gallery folder using
	 * R.array.Gallery191527_photo_files, re-read on each call; index must lie within that array,
	 * and an empty entry yields "", which callers treat as no photo.
	 */
	private String getPhotoPath(int index) {
		String gallery = "";
		String galleryPath = "Gallery191527/";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery191527_photo_files);
		if (!"".equals(photoFiles[index])) {
			gallery = galleryPath + "gallery_861326_754493_191527/";
			gallery += photoFiles[index];
		}
		return gallery;
	}

	/**
	 * Request to set the specified item as the wallpaper
	 *
	 * @param index Index of the item
	 */
	private void setWallpaper(final int index) {
		if(!canSetWallpaper) {
			return;
		}
		// On API 9 and later, or when WallpaperHelper prefers a chooser, the request goes through
		// the copy-and-chooser path; the direct WallpaperManager write below runs only otherwise.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser())
		{
			saveAndSetWallpaper(index);
			return;
		}
		final String photoFullPath = getPhotoPath(index);
		if (photoFullPath != "") {
			try {
				// Flagged before setStream so the wallpaper-changed broadcast it triggers is
				// recognised as ours; reset if opening or writing the asset fails.
				wallpaperSetPending = true;
				InputStream inputStream = getResources().getAssets().open(photoFullPath);
				WallpaperManager.getInstance(this).setStream(inputStream);
				inputStream.close();
				getActivityTitleForAnalytics();
			} catch (IOException e) {
				wallpaperSetPending = false;
				Toast.makeText(Gallery191527.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Copies the asset to shared storage, resolves a MediaStore content URI for the copy and
	 * launches a "set as" chooser for it; does nothing when wallpapers are disabled and shows a
	 * failure toast when the copy fails.
	 */
	private void saveAndSetWallpaper(int index)
	{
		if(!canSetWallpaper) {
			return;
		}
		final String photoFullPath = getPhotoPath(index);
		if (photoFullPath != "") {
			// canSetWallpaper is true past the check above, so the copy is always named as a
			// wallpaper.
			Uri localUri = copyPhotoToGallery(index, canSetWallpaper);
			if (localUri == null) {
				Toast.makeText(Gallery191527.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				return;
			}
			File source = new File(localUri.getPath());
			String filePath = source.getAbsolutePath();
			Uri contentUri = null;
			// Looks up an existing MediaStore row by file path; when one exists its _ID is
			// appended to the images URI, otherwise a new row is inserted if the copied file is on
			// disk.
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				contentUri = Uri.withAppendedPath(baseUri, "" + id);
			} else if (source.exists()) // check if the file exists
			{
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				contentUri = getContentResolver().insert(baseUri, values);
			}
			if (cursor != null) {
				cursor.close();
			}
			if(contentUri != null) {
				// ATTACH_DATA with an image type lets the user pick any app that accepts an image,
				// such as a wallpaper setter; the grant flags let that app open the content URI.
				Intent setWallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
				setWallpaper.setDataAndType(contentUri, "image/*");
				setWallpaper.putExtra("mimeType", "image/*");
				setWallpaper.addFlags(
						Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent intentFinal = Intent.createChooser(setWallpaper,
						getString(R.string.set_as_chooser_title));
				intentFinal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivityTitleForAnalytics();
				try
				{
					startActivity(intentFinal);
				}
				catch(ActivityNotFoundException e)
				{
					// If the chooser can't be started, WallpaperHelper's fallback is opened when
					// it has one; otherwise the asset is written straight to WallpaperManager as
					// setWallpaper does.
					if(WallpaperHelper.hasFallback())
					{
						WallpaperHelper.openFallback(this);
					} else {
						try {
							if (photoFullPath != "") {
								try {
									wallpaperSetPending = true;
									InputStream inputStream = getResources().getAssets().open(photoFullPath);
									WallpaperManager.getInstance(this).setStream(inputStream);
									inputStream.close();
									getActivityTitleForAnalytics();
								} catch (IOException ex) {
									wallpaperSetPending = false;
									Toast.makeText(Gallery191527.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException ex) {}
					}
				}
			}
		}
	}

	/**
	 * Opens the detail activity, loaded by class name, with the tapped position as
	 * "index_position" and CLEAR_TOP set; if the class can't be found the tap does nothing.
	 */
	@Override
	public final void onPhotoSelected(int position)
	{
		try {
			Class cls = Class.forName("com.dorteren.spiderman.Gallery191527_Content");
			Intent intent = new Intent(Gallery191527.this, cls);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityNavigator.navigate(Gallery191527.this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery191527_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		String currentFlavor = "material";
		return parentChecker.isReachable(this, currentFlavor);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The item id carries the adapter position and the group id the action (1 wallpaper, 3 share,
	 * as added by PhotoViewHolder); -1 means the holder had no position, so the item is left to
	 * super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int position = item.getItemId();
		if(position == -1) {
			return super.onContextItemSelected(item);
		}
		switch(item.getGroupId()) {
			case 1:
			{
				if(canSetWallpaper)
				{
					permissionRequestCode = 2;
					selectedPosition = position;
					// Granted permission sets the wallpaper at once; otherwise a rationale dialog
					// whose OK requests permission is shown when the system advises it, or
					// permission is requested directly, and onRequestPermissionsResult resumes the
					// request.
					int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
						setWallpaper(position);
					} else {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery191527.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
											break;
										default:
											break;
									}
								}
							};
							String message = getString(R.string.file_save_permission_request);
							android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
							dialogBuilder.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create().show();
						} else {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}
					}
				}
			}
			return true;
			// Group 2 is consumed without any action.
			case 2:
			{
			}
			return true;
			case 3:
			{
				if(canShare) {
					Intent sendIntent = null;
					if (canShare) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String photoFullPath = getPhotoPath(position);
						if (photoFullPath != "") {
							// The asset path is appended to the provider authority;
							// FileAssetProvider strips the leading slash from the URI path and
							// opens the rest as an asset.
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.dorteren.spiderman.provider.FileAssetProvider/" + photoFullPath));
							sendIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						}
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//region Wallpapers
		IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperChangedFilter);
		//endregion

		if(activityId == -1)
		{
			activityId = ActivityIdResolver.resolve(this);
		}

		setToolbarTitle(R.string.Gallery191527_activity_title);
		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			// Cells are about a third of the shorter screen side; e.g. 1000x1920 gives elementSize
			// min(333, 640) = 333, 1000 / 333 = 3 columns, rounded up to 4 below, so itemSize is
			// 1000 / 4 = 250.
			final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int horFactor = 3;
			int verFactor = 3;
			final int elementSize = Math.min(display.getWidth() / horFactor, display.getHeight() / verFactor);
			spanCount = display.getWidth() / elementSize;
			// Adds a column when the width isn't an exact multiple of elementSize, so the cells
			// shrink to fill the row instead of leaving a gap.
			if (spanCount < (double) display.getWidth() / elementSize) {
				spanCount++;
			}
			itemSize = (display.getWidth() / spanCount);

			recyclerView.setHasFixedSize(true);
			switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}

			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this, itemSize, this);
			if (layoutType == 1) {
				// Spacing is added only for the grid layout.
				recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
			}
			recyclerView.setAdapter(adapter);
		}
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Request code 2 resumes the wallpaper request for selectedPosition only when the first result
	 * is granted; a denial or an empty result (a cancelled request) does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode)
		{
			case 2:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setWallpaper(selectedPosition);
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	//region Adapter
	public static final class PhotoAdapter extends RecyclerView.Adapter
	{
		/**
		 * File names from R.array.Gallery191527_photo_index_files; getItemCount is its length and
		 * each entry is resolved under the gallery asset folder.
		 */
		int photoFilesArrayId = 0;
		String[] photoFiles = null;
		/**
		 * Shared BitmapCache instance obtained for the context.
		 */
		private BitmapCache imageCache = null;
		private final LayoutInflater inflater;
		Resources resources;
		private int thumbnailSize;
		private PhotoClickListener clickListener;

		public PhotoAdapter(Context context, int thumbnailSizeParam, PhotoClickListener inClickListener)
		{
			inflater = LayoutInflater.from(context);

			this.imageCache = BitmapCache.getInstance(context);
			photoFilesArrayId = R.array.Gallery191527_photo_index_files;
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);
			this.thumbnailSize = thumbnailSizeParam;
			this.clickListener = inClickListener;
		}

		@Override
		public final int getItemCount() { return photoFiles.length; }

		/**
		 * Tags the thumbnail with its asset path before asking the cache; a bitmap the cache
		 * returns at once is shown and the tag cleared, otherwise the tag stays set and loadTask
		 * is left with the cache.
		 */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
			if (viewHolder == null) {
				return;
			}
			if(viewHolder.thumbnail!=null) {
				String photoFile = "Gallery191527/gallery_861326_754493_191527/" + photoFiles[position];
				BitmapLoadTask loadTask = new BitmapLoadTask(viewHolder.thumbnail, photoFile);
				viewHolder.thumbnail.setTag(photoFile);

				BitmapDrawable value = imageCache.loadBitmap(photoFile, loadTask);
				if (value != null) {
					viewHolder.thumbnail.setImageDrawable(value);
					viewHolder.thumbnail.setTag(null);
				}
			}
		}

		/**
		 * Each holder gets thumbnailSize so its thumbnail is sized square to fill one grid cell.
		 */
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view, thumbnailSize, clickListener);
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;
			private PhotoClickListener listener;

			/**
			 * Clicks are always handled; the context menu listener is set only when wallpaper or
			 * share is available, and the thumbnail gets size x size layout params.
			 */
			public PhotoViewHolder(View view, int size, PhotoClickListener inListener)
			{
				super(view);
				this.listener = inListener;
				view.setOnClickListener(this);
				if(canSetWallpaper || canShare) {
					view.setOnCreateContextMenuListener(this);
				}
				thumbnail = view.findViewById(R.id.thumbnail);
				if(thumbnail != null)
				{
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
					thumbnail.setLayoutParams(lp);
				}
			}

			@Override
			public final void onClick(View view)
			{
				if (listener != null)
				{
					// getAdapterPosition gives -1 when the holder is not bound to a position; the
					// value is passed on unchanged.
					int index = getAdapterPosition();
					listener.onPhotoSelected(index);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
			{
				// Group ids 1 and 3 are the ones onContextItemSelected switches on, and the item
				// id carries the position.
				int elementIndex = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if(canSetWallpaper) {
					menu.add(1, elementIndex, 0, R.string.photo_context_menu_wallpaper);
				}
				if(canShare) {
					menu.add(3, elementIndex, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
	//endregion

	//region Wallpapers
	private final class WallpaperReceiver extends BroadcastReceiver {
		/**
		 * Any wallpaper change triggers this, but the success toast appears only while a direct
		 * write from this activity is pending, and the flag is then cleared.
		 */
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
	//endregion
}
