/*
 * Shows a grid of photo thumbnails that ship as app assets, and lets the user open, share or set
 * any of them as wallpaper. onCreate sizes square cells from the display and hands them to
 * PhotoAdapter. Its view holders report taps to onPhotoSelected, which opens the pager activity at
 * that index, and long presses to a context menu whose item id is the adapter position. Choosing
 * wallpaper first checks the storage write permission; setAsWallpaper then copies the asset into
 * the public Pictures folder through exportPhoto, finds or registers it in MediaStore and offers
 * an attach-data chooser, falling back to WallpaperManager. The wallpaperPending flag links a
 * direct WallpaperManager call to WallpaperChangedReceiver, which shows the success toast once.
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

public class Gallery191531 extends AndromoActivity implements PhotoClickListener {
	PhotoAdapter adapter;
	/**
	 * Request code of the wallpaper permission request, kept in a field because the rationale
	 * dialog's OK button reads it later from the anonymous listener.
	 */
	int pendingRequestCode;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * Set true just before a direct WallpaperManager call so the next wallpaper-changed broadcast
	 * shows the success toast; cleared again by the receiver or when the call throws IOException.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Static so the static nested ThumbnailViewHolder can read it; computed once when the class
	 * loads, not per activity instance.
	 */
	private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private static boolean shareEnabled = true;
	/**
	 * Photo index remembered while the storage permission request is outstanding;
	 * onRequestPermissionsResult passes it to setAsWallpaper.
	 */
	private int selectedPosition;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	
	/**
	 * Both are filled in onCreate from the display size; itemWidth becomes the square thumbnail
	 * edge passed to the adapter.
	 */
	private int itemWidth = 0;
	private int spanCount = 0;
	/**
	 * 0 selects a list and 1 a grid; any other value falls back to a list in onCreate's switch.
	 */
	private int layoutType = 1; // Grid layout
	int activityId = -1;
	private int lastIndex = -1;

	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery191531_activity_title);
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
	protected void setContentView() {
        setContentView(R.layout.photo_index_main);
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Register the broadcast receiver for the wallpaper changed action.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
		
		// -1 means no activity id yet; it is resolved only once per instance.
		if (activityId == -1)
			activityId = ActivityIdResolver.resolve(this);
		
		setToolbarTitle(R.string.Gallery191531_activity_title);
		
		recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
        	int displayWidth, displayHeight, desiredColumnWidth;
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            displayWidth = display.getWidth();
            displayHeight = display.getHeight();
            
            // A column aims at a third of the shorter display side, so portrait and landscape use
            // the same target cell size.
            desiredColumnWidth = Math.min(displayWidth/3, displayHeight/3);
            
            spanCount = displayWidth / desiredColumnWidth;
            
            // Integer division rounds down, so the count is bumped when there is a remainder,
            // keeping cells no wider than the target. Example: 1920x1080 gives target 360,
            // 1920/360 = 5, 5 < 5.33 so 6 columns; 1080x1920 gives 3 columns with no bump.
            if (spanCount < (double) displayWidth / desiredColumnWidth)
            	spanCount++;

            // Continuing the example, 1920/6 = 320 pixels per cell; any leftover pixels from the
            // division stay unused.
            itemWidth = displayWidth / spanCount;
            
            // Let the grid know and it helps with measurement. 
            recyclerView.setHasFixedSize(true);

            switch(layoutType)
            {
            	case 0:
            		layoutManager = new LinearLayoutManager(this);
            		break;
            	case 1:
            		layoutManager = new GridLayoutManager(this, spanCount);
            		break;
            	default:
            		layoutManager = new LinearLayoutManager(this);
            		break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // itemWidth becomes the square thumbnail edge, and the activity itself receives tap
            // callbacks as the PhotoClickListener.
            adapter = new PhotoAdapter(this, itemWidth, this);

            // Spacing is added only in grid mode; the list layout gets no decoration.
            if (layoutType == 1) {
		        RecyclerView.ItemDecoration itemDecoration =
		                new SpacingItemDecoration(this, 4f);
		        recyclerView.addItemDecoration(itemDecoration);
            }
            
            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}

	private Uri exportPhoto(int position, boolean handleAsWallpaper) {
		String filename = getPhotoPath(position);
		
		if (filename == "")
			return null;

		Uri file = Uri.parse(filename);
		
		if (file != null) {
			// The name comes from the asset path's last segment and the extension from its last
			// dot, so a path ending in cat.png gives the extension .png.
			filename = file.getLastPathSegment();
			String extension = filename.substring(filename.lastIndexOf("."));
			
			// For wallpapers the base name is replaced by "wallpaper" and the extension kept, so
			// cat.png is saved as wallpaper.png, or as wallpaper1.png and so on if that name is
			// taken.
			if (handleAsWallpaper) {
				if (filename == null || "".equals(filename)) {
					filename = "wallpaper";
					extension = ".jpg";
				} else {
					extension = filename.substring(filename.lastIndexOf("."));
					filename = "wallpaper";
				}
			} else {
				if (filename == null || "".equals(filename)) {
					filename = "image";
					extension = ".jpg";
				}
			}
			
			final File dir;
			
			// Older platforms lack getExternalStoragePublicDirectory, so the Pictures path is
			// built by hand under the external storage root.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
				dir = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), File.separator + "Spider Man Wallpapers HD");
			} else {
				dir = new File(Environment.getExternalStorageDirectory() + File.separator +
						"Pictures" + File.separator + "Spider Man Wallpapers HD");	
			}
			
			// Creates the folder and any missing parents on first use.
			if(!dir.exists())
				dir.mkdirs();

			String absoluteFilename = dir.getAbsolutePath();
			
			if (absoluteFilename != null)
				absoluteFilename = uniqueFilePath(absoluteFilename, filename, extension);
			
			File localFile = null;

			if (absoluteFilename != null) {
				file = Uri.parse(absoluteFilename);
	
				if (file != null)
					localFile = new File(file.getPath());
			} else {
				file = null;
			}
			
			if (localFile != null) {
		    	try {
	                AssetManager assets = getResources().getAssets();
	                // The asset is reopened by its full path because filename was overwritten
	                // above. AssetManager.openFd fails with an IOException for assets stored
	                // compressed, which sends this method to return null.
	                AssetFileDescriptor afd = assets.openFd(getPhotoPath(position));
		    		
	                copyStream(afd, localFile);
	                
	                // Asks the media scanner to index the new file so it appears in MediaStore and
	                // gallery apps.
	                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, file));
	                
	                return file;
		    		
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			
			return file;
		}
		
		return null;
	}

	// Appends a counter starting at 1 until the file name is not taken.
	private static String uniqueFilePath(final String baseDir,
			final String baseFilename, String extension) {
		String currentName = baseFilename + extension;
		File f = new File(baseDir, currentName);
		for (int i = 1; f.exists(); ++i) {
			currentName = baseFilename + i + extension;
			f = new File(baseDir, currentName);
		}
		return "file://" + baseDir + File.separator + currentName;
	}

	/**
	 * Copies the asset bytes into target in 8 KB chunks until read returns -1. FileOutputStream
	 * truncates an existing target. Both streams are closed in finally even on failure, and any
	 * IOException is logged and rethrown so exportPhoto can return null.
	 */
	private static void copyStream(AssetFileDescriptor afd, File target) throws IOException {
	    InputStream inputStream = null;
	    OutputStream outputStream = null;
	    
	    try {
	        byte[] buf = new byte[8192];
	        int len;

	        inputStream = new BufferedInputStream(afd.createInputStream());
	        
	        outputStream = new BufferedOutputStream(new FileOutputStream(target));
	        
	        while ((len = inputStream.read(buf)) != -1) {
	        	outputStream.write(buf, 0, len);
	        }
	        
	    } catch (IOException e) {
			e.printStackTrace();
			throw e;
	    } finally {
	    	if (inputStream != null) {
	    		try {
	    			inputStream.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			throw e;
	    		}
    		}
	    	
	    	if (outputStream != null) {
	    		try {
	    			outputStream.close();
    			} catch (IOException e) {
	    			e.printStackTrace();
	    			throw e;
	    		}
	    	}
	    }
	}
	
	/**
	 * Looks up the full-size file name for a grid position in the photo_files array, which is
	 * separate from the thumbnail array the adapter counts. An empty entry stays "" and callers
	 * treat it as no photo; any other entry gets the asset folder prefix.
	 */
	private String getPhotoPath(int position) {
		Resources res = getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery191531_photo_files);
		
		String photoPath = photoFiles[position];
		
		if (!"".equals(photoPath)) {
			photoPath = "Gallery191531/gallery_861326_754493_191531/" + photoPath;
		}
		
		return photoPath;
	}

	/**
	 * Exports the photo, turns it into a MediaStore content Uri and offers a chooser of apps that
	 * accept ACTION_ATTACH_DATA. If no app handles it, WallpaperHelper's fallback or a direct
	 * WallpaperManager.setStream from the asset is used. Failures show a toast.
	 */
	private void setAsWallpaper(int index) {
		if (!wallpaperEnabled)
			return;

		String photoPath;
		Uri exportUri;
		InputStream instream;
		
		// On platforms older than Gingerbread, unless WallpaperHelper prefers the chooser, the
		// else branch below sets the wallpaper directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
			if (wallpaperEnabled) {
				photoPath = getPhotoPath(index);
				
				if (!"".equals(photoPath)) {
					exportUri = exportPhoto(index, wallpaperEnabled);
					if (exportUri == null) {
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
					
					File file = new File(exportUri.getPath());
					String absolutePath = file.getAbsolutePath();
					String[] projection = { MediaStore.Images.Media._ID };

					// Match on the file path
					String selection = MediaStore.Images.Media.DATA + " = ?";
					String[] selectionArgs = new String[] { absolutePath };

					// Query for the ID of the media matching the file path
					Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver contentResolver = getContentResolver();
					Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
					Uri imageInternalUri = null;

					// A found row gives its content Uri by appending the numeric id, e.g. id 42
					// becomes EXTERNAL_CONTENT_URI/42.
					if (c != null && c.moveToFirst()) {
						// We found the ID.
						int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
						imageInternalUri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(id));
					} else if (file.exists()) {
						// We didn't find the file in the database. Register a new
						// instance.
						ContentValues values = new ContentValues();
						// If no row exists yet, possibly because the scanner has not finished, a
						// row is inserted with just the file path to obtain a content Uri.
						values.put(MediaStore.MediaColumns.DATA, absolutePath);
						imageInternalUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					// The cursor is closed whichever branch ran; a null cursor skips straight to
					// the insert check.
					if (c != null)
						c.close();
	
					if (imageInternalUri != null) {
						// Apps that accept ATTACH_DATA for images, such as wallpaper setters, are
						// offered the content Uri. The grant flags let the chosen app open it.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				        intent.setDataAndType(imageInternalUri, "image/*");
				        intent.putExtra("mimeType", "image/*");
			        	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			        	
						Intent openInChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// NEW_TASK lets the chooser start in its own task.
						openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						getActivityTitleForAnalytics();
						
						try {
							startActivity(openInChooser);
						} catch(ActivityNotFoundException e1) {
							// No activity handles the chooser intent, so the helper's fallback is
							// tried before setting the wallpaper directly.
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.openFallback(this);
							} else {
	
								try {
									if (photoPath != "") {
									try {
										// The flag is raised before setStream so the
										// wallpaper-changed broadcast, which may arrive
										// afterwards, finds it set.
										wallpaperPending = true;
										instream = getResources().getAssets().open(photoPath);
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
										wallpaperManager.setStream(instream);
										instream.close();
										
										getActivityTitleForAnalytics();
	
									} catch (IOException e) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
								} catch (NullPointerException e2) {
						
								}
							}
						}
					}
				}
			}
		} else {
		
			// Platforms taking this branch skip export and MediaStore and stream the asset
			// straight into WallpaperManager.
			photoPath = getPhotoPath(index);
			
			if (!"".equals(photoPath)) {
				try {
					wallpaperPending = true;
					instream = getResources().getAssets().open(photoPath);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					wallpaperManager.setStream(instream);
					instream.close();
					
					getActivityTitleForAnalytics();

				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Shows the success toast only for a change this activity started through WallpaperManager,
	 * then clears the flag so later changes from elsewhere stay silent.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (wallpaperPending) {
        		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        		wallpaperPending = false;
        	}
        }
    }

	@Override
	public final void onPhotoSelected(int position) {
		try {
			// The pager activity is looked up by name; if the class is not found the exception is
			// swallowed and the tap does nothing.
			Class<?> pagerClass = Class.forName("com.dorteren.spiderman.Gallery191531_Content");
			
		    Intent intent = new Intent(this, pagerClass);
		    // CLEAR_TOP brings an existing pager instance forward and removes the activities above
		    // it instead of stacking another copy.
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.putExtra("index_position", position);
		    
		    ActivityNavigator.navigate(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * Binds the thumbnail file list to square grid cells, loading bitmaps through the shared
	 * BitmapCache. Taps and context menu requests go back through the PhotoClickListener and the
	 * activity.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter
    {
    	private final LayoutInflater inflater;
        private PhotoClickListener clickListener;
        private BitmapCache imageLoader = null;
        Resources resources;
        /**
         * Thumbnail names come from photo_index_files; getPhotoPath uses photo_files with the same
         * positions for the full-size image.
         */
        int photoFilesArrayId = R.array.Gallery191531_photo_index_files;

        private int thumbnailSize;
        String[] photoFiles;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener)
        {
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            
            this.thumbnailSize = thumbnailSize;

            this.clickListener = clickListener;
        }

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
        	View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);
             
            return new ThumbnailViewHolder(view, thumbnailSize, clickListener);
        }
        
        @SuppressWarnings("deprecation")
		@Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
        	ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
        	
        	if (viewHolder != null) {
        		if (viewHolder.thumbnail != null) {
					// Uses the same asset folder prefix as getPhotoPath, so a thumbnail and its
					// full image share one folder.
					String photoFile = "Gallery191531/gallery_861326_754493_191531/" + photoFiles[position];
    				BitmapLoadTask loadTask = new BitmapLoadTask(viewHolder.thumbnail, photoFile);
    				// The view is tagged with the path it is waiting for. On a cache hit the
    				// drawable is set at once and the tag cleared; a null result leaves the view
    				// to the load task.
    				viewHolder.thumbnail.setTag(photoFile);
    				BitmapDrawable bitmapDrawable = imageLoader.loadBitmap(photoFile, loadTask);
    				
    				if (bitmapDrawable != null) {
    					viewHolder.thumbnail.setImageDrawable(bitmapDrawable);
    					viewHolder.thumbnail.setTag(null);
    				}
        		}
        	}
        }

        @Override
        public int getItemCount()
        {
        	return photoFiles.length;
        }
 
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;
            
            public ThumbnailViewHolder(final View view, int thumbnailSize, PhotoClickListener clickListener) {
                super(view);
             
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                
                // The context menu is hooked up only when at least one of its options is enabled,
                // so long presses do nothing otherwise.
                if (wallpaperEnabled || shareEnabled)
                	view.setOnCreateContextMenuListener(this);

        		thumbnail = view.findViewById(R.id.thumbnail);
        		
        		if (thumbnail != null) {
        			// The thumbnail gets a square size of thumbnailSize on both sides, matching
        			// the column width computed in onCreate.
        			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
        			thumbnail.setLayoutParams(params);
        		}
            }
            
            @Override
            public final void onClick(View view) {
            	if (clickListener != null) {
            		// getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has
            		// no current position, for example during a layout update; the value is passed
            		// on unchanged.
            		int position = getAdapterPosition();
            		clickListener.onPhotoSelected(position);
            	}
            }

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The position is stored as each item's id, and the group id picks the action: 1
				// for wallpaper and 3 for share, as onContextItemSelected expects.
				int position = getAdapterPosition();
				
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				if (wallpaperEnabled)
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				
				if (shareEnabled)
					menu.add(3, position, 0, R.string.photo_context_menu_share);
			}
        }
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent = null;
		int position = item.getItemId();
		
		// -1 is RecyclerView.NO_POSITION, so such an item belongs to no photo and is handed to the
		// base class.
		if (position == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					// Request code 2 is the one onRequestPermissionsResult matches to resume the
					// wallpaper action.
					final int requestCode = 2;

					this.pendingRequestCode = requestCode;
					this.selectedPosition = position;

					// With write permission already granted, the wallpaper is set immediately;
					// otherwise it waits for the permission callback.
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
					        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	    				// When the platform says an explanation is due, a dialog is shown first,
	    				// and only its OK button sends the permission request.
	    				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	    					String fileSavePermissionRequest = getString(R.string.file_save_permission_request);
	    					DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                switch(which){
	                                    case DialogInterface.BUTTON_NEGATIVE:
	                                        break;
	                                    case DialogInterface.BUTTON_POSITIVE:
	                                        ActivityCompat.requestPermissions(Gallery191531.this,
	                                    			new String[]{
	                                        		    	Manifest.permission.WRITE_EXTERNAL_STORAGE
	                                            	},
	                                            	pendingRequestCode);
	                                        break;
	                                }
	                            }
	                        };

	                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(fileSavePermissionRequest)
	                                .setPositiveButton(android.R.string.ok, mClickListener)
	                                .setNegativeButton(android.R.string.cancel, mClickListener)
	                                .create().show();
	    				} else {
	    					ActivityCompat.requestPermissions(this,
		                        new String[]{
		                                Manifest.permission.WRITE_EXTERNAL_STORAGE
		                        },
		                        requestCode);
	    				}
	    			} else {
	    				setAsWallpaper(selectedPosition);
	    			}
				}
				
				return true;
			// Group 2 is consumed without any action.
			case 2:
				return true;
			case 3:
				if (shareEnabled) {
					if (shareEnabled) {
						String photoPath;
						intent = new Intent(android.content.Intent.ACTION_SEND); 
				        intent.setType("image/jpeg");
				        photoPath = getPhotoPath(position);
				        
				        if (!"".equals(photoPath)) {
				        	// The shared Uri points at the app's FileAssetProvider authority
				        	// followed by the asset path, so the receiving app reads the asset
				        	// through that provider; an empty path means nothing is shared.
				        	intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.dorteren.spiderman.provider.FileAssetProvider/" + photoPath));
				        	
				        	intent = Intent.createChooser(intent, getString(R.string.share_using));
				        } else {
				        	intent = null;
				        }
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;
		}
		
		return super.onContextItemSelected(item);
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
            	// grantResults is empty when the request was interrupted, so the length check
            	// keeps that case from reading past the array.
            	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            		setAsWallpaper(selectedPosition);
            	}
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
