/*
 * Lists every folder that holds image files and lets the user move whole folders into a hidden
 * vault directory, or open one folder to pick single photos in another screen. Image paths from
 * the MediaStore are cut down to their parent folders. Each folder is kept only if a direct
 * listing finds an image file in it. For each kept folder, a thumbnail path and an image count are
 * stored under that folder's list index, and the grid adapter reads them by that same position. A
 * long press enters selection mode. The move button then renames the image files of the checked
 * folders into the vault on a background task. isNavigated and keyCode decide in onStop whether
 * the screen ends with RESULT_OK, RESULT_CANCELED or no result of its own.
 */
package com.melsano.air.call.manager.code;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melsano.air.call.manager.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class ChooseFoldertoaddInPhotovoltActivity extends AppCompatActivity {
	
	
	RelativeLayout SelectionModeRelativeLayout;
	RelativeLayout titleRelativeLayout;

	ImageButton selectArrawImageButton;
	TextView photosCountTextView;
	
	ImageButton selectDeselectAllButton;
	GridView gridView;

	SharedPreferences sharedPrefSettings;

    private String rootSDCard = Environment.getExternalStorageDirectory().getPath();



    /**
     * Folder paths in the order they were found; a folder's index here is its grid position and
     * its key in bitmapArray and countArray.
     */
    ArrayList<String> directorywithimages = new ArrayList<String>();

	private ImageAdapter imageAdapter;

	/**
	 * Volt photos Directory
	 */
	String secureImagesvoltpath = Environment.getExternalStorageDirectory()+"/.Secured/.SystemData/.Images/";

	/**
	 * Image Loader
	 */
	
	ImageLoader imageLoader;
	private DisplayImageOptions options;

    ProgressDialog loading = null;
	
	
	
	/**
	 * Keyed by the folder's index in directorywithimages: the first image file found in the
	 * folder's listing, and the folder's image count.
	 */
	HashMap<Integer, String> bitmapArray = new HashMap<Integer, String>();
	HashMap<Integer, Integer> countArray = new HashMap<Integer, Integer>();

	LinearLayout buttonLinearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_folder_to_add_in_volt);

		overrideFonts(ChooseFoldertoaddInPhotovoltActivity.this, findViewById(android.R.id.content));

        // Order matters: the folder list must be filled before the thumbnail and count maps are
        // built from its indexes, and both must exist before the adapter reads them in getView.
        getallDirectorywithGalleryimages(rootSDCard);

        generatebitmapspathforfolder();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
		// A loading drawable stands in while a thumbnail decodes or when the path is empty;
		// nothing is cached in memory or on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loding)
				.showImageForEmptyUri(R.drawable.loding)
				.cacheInMemory(false)
				.cacheOnDisc(false)
				.build();
		
		SelectionModeRelativeLayout = findViewById(R.id.SelectionModeRelativeLayout);
		titleRelativeLayout = findViewById(R.id.titleRelativeLayout);
		
		selectArrawImageButton = findViewById(R.id.selectArrowImageButton);
		
		photosCountTextView = findViewById(R.id.photosCountTextView);
		buttonLinearLayout = findViewById(R.id.buttonLinearLayout);
		// Moving runs on a background task so the file renames don't block the UI thread.
		findViewById(R.id.moveToVaultButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new movingphotos().execute();
			}
		});
		
		ImageView btn_img = findViewById(R.id.btn_img);
		btn_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		selectArrawImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving selection mode resets the counter text to "1 SELECTED", the count a
				// fresh long press produces, since that press checks exactly one folder.
				enableSelectionMode = false;
				photosCountTextView.setText("1 SELECTED");
				titleRelativeLayout.setVisibility(View.VISIBLE);
				SelectionModeRelativeLayout.setVisibility(View.GONE);

				buttonLinearLayout.setVisibility(View.GONE);
				
				// Clears every checkmark and redraws the grid, so no folder stays selected for the
				// next move.
				imageAdapter.Deselectallphotos();
				
			}
		});
		
		
		selectDeselectAllButton = findViewById(R.id.selectAllPhotoButton);

        selectDeselectAllButton.setVisibility(View.GONE);

		gridView = findViewById(R.id.gridview);
        // The adapter holds this same list, so the positions it reports match the keys of
        // bitmapArray and countArray.
        imageAdapter = new ImageAdapter(ChooseFoldertoaddInPhotovoltActivity.this, R.layout.grid_adapter_multiphoto_item_directories,directorywithimages);
		gridView.setAdapter(imageAdapter);

	}

	//END onCreate
	
	private void overrideFonts(final Context context, final View v) {
	    // Walks the view tree depth-first and gives every TextView, Buttons included, the bundled
	    // font. Any exception, such as a missing font asset, is swallowed and the default font
	    // stays.
	    try {
	        if (v instanceof ViewGroup) {
	            ViewGroup vg = (ViewGroup) v;
	            for (int i = 0; i < vg.getChildCount(); i++) {
	                View child = vg.getChildAt(i);
	                overrideFonts(context, child);
	            }
	        } else if (v instanceof TextView) {
	            ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/GOTHIC.TTF"));
	        }
	    } catch (Exception e) {
	    }
	}
	private Context getContext() {
		return this;
	}
	
	/**
	 * Static and reset in onStart. It is set true before this screen hides on purpose (opening the
	 * photo picker, or finishing after a move), so onStop does not treat that as leaving the
	 * screen.
	 */
	public static boolean isNavigated = false;
	@Override
	protected void onStart() {
		isNavigated = false;
		enableSelectionMode = false;
		super.onStart();
	}
	
	
	public void getallDirectorywithGalleryimages(String filepath){
		String[] projection = { MediaStore.Images.Media.DATA};
		// Reads only the file-path column of every external image row; each row is one image file,
		// so one folder can appear many times.
		Cursor  cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		
		String photosPath;
		String dirPath;
		for(int i = 0;i<cursor.getCount();i++){
			cursor.moveToPosition(i);
			photosPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

			// Cuts the path at its last slash, e.g. "/sdcard/DCIM/Camera/a.jpg" gives
			// "/sdcard/DCIM/Camera".
			dirPath = photosPath.substring(0, photosPath.lastIndexOf("/"));
			// Keeps each folder once, in order of first sighting. The contains check is a linear
			// scan of the list.
			if(!directorywithimages.contains(dirPath)){
				try{
					// The folder must still list an image file on disk. Any exception while
					// reading it is printed and the folder is left out.
					if(hasImage(new File(dirPath))){
						directorywithimages.add(dirPath);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns on the first name whose upper-cased form ends in one of the five extensions, so
	 * "b.jpeg" matches as "B.JPEG".
	 */
	private boolean hasImage(File directory) {
	    File[] list = directory.listFiles();
	    for (File file : list) {
	        String upperCaseName = file.getName().toUpperCase(Locale.getDefault());
	        if (upperCaseName.endsWith("JPG") 
	        		|| upperCaseName.endsWith("JPEG") 
	        		|| upperCaseName.endsWith("PNG") 
	        		|| upperCaseName.endsWith("GIF") 
	        		|| upperCaseName.endsWith("TIFF")) {
	            return true;
	        }

	    }
	    return false;
	}
	
	/**
	 * Example: min 3 and max 5 give nextInt(3), so 0 to 2, plus 3, so 3 to 5.
	 */
	public int randInt(int min, int max) {
		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		return rand.nextInt((max - min) + 1) + min;
	}
	
	
	public void createSecuredirectoryifNotExist(String directoryName){
		// The vault subfolder is named after the source folder's last path segment only.
		File dir = new File(secureImagesvoltpath+directoryName);
		if (dir.exists() && dir.isDirectory()) {
		    System.out.println("Directory exist");
		}
		else {
		    try{
		        // mkdirs also creates any missing parent folders of the vault path. Its outcome is
		        // only printed.
		        if(dir.mkdirs()) {
		        	 System.out.println("Directory created");
		        }
		        else {
		            System.out.println("Directory is not created");
		        }
		    }catch(Exception e){
		        e.printStackTrace();
		    }
		}
		
	}
	
	@SuppressLint("DefaultLocale")
	public void moveMultipleDirectoryPhotoToVault(){
		// Called from movingphotos on a background thread; the checked folders come in grid order.
		ArrayList<String> selectedDirectories = imageAdapter.getCheckedItems();
        String directoryPath;
		File file;
    	File[] list;
    	String upperCaseName;
    	File subfile;
		if(selectedDirectories.size()>0){
			for(int i = 0;i<selectedDirectories.size();i++){
				directoryPath = selectedDirectories.get(i);
				
				//listing all the files
				file = new File(directoryPath);
		    	list = file.listFiles();
		    	// Two selected folders with the same last name, e.g. "/a/Camera" and "/b/Camera",
		    	// both feed the same vault subfolder.
		    	createSecuredirectoryifNotExist(file.getName());
		    	for (int j = 0; list != null && j < list.length; j++) {
		            subfile = list[j];
		            upperCaseName = subfile.getName().toUpperCase(Locale.getDefault());
		            if (upperCaseName.endsWith("JPG")  
		            		|| upperCaseName.endsWith("JPEG") 
		            		|| upperCaseName.endsWith("PNG") 
		            		|| upperCaseName.endsWith("GIF") 
		            		|| upperCaseName.endsWith("TIFF")) {
		            	// Moves by rename, keeping the file name, into the vault subfolder made
		            	// just above.
		            	subfile.renameTo(new File(secureImagesvoltpath + file.getName(), subfile.getName()));
		            }
		       }
		    }
		}
		
	}
	
	
	/**
	 * Two passes over each folder's listing: the first records the first image file as the
	 * thumbnail and stops there, and the second counts every image file.
	 */
	@SuppressLint("DefaultLocale")
	public void generatebitmapspathforfolder(){
		for(int i = 0;i<directorywithimages.size();i++){
			String filedirectorypath = directorywithimages.get(i);
			File file = new File(filedirectorypath);
	    	File[] list = file.listFiles();
	    	for (int j = 0; j < list.length; j++) {
    			File subfile = list[j];
		    	String upperCaseName = subfile.getName().toUpperCase(Locale.getDefault());
	            if (upperCaseName.endsWith("JPG")  || upperCaseName.endsWith("JPEG")|| upperCaseName.endsWith("PNG") || upperCaseName.endsWith("GIF") || upperCaseName.endsWith("TIFF")) {
	            	String photopath =  subfile.getPath();
	            	try{
	            		bitmapArray.put(i, photopath);
	            	}
	            	catch(Exception e)
	            	{
	            		e.printStackTrace();
	            	}
	            	break;
	            }
	       }
	    	int photosCountInDirectory = 0;
	    	for (int j = 0; j < list.length; j++) {
    			File subfile = list[j];
		    	String upperCaseName = subfile.getName().toUpperCase(Locale.getDefault());
	            if (upperCaseName.endsWith("JPG")  || upperCaseName.endsWith("JPEG")|| upperCaseName.endsWith("PNG") || upperCaseName.endsWith("GIF") || upperCaseName.endsWith("TIFF")) {
	            	photosCountInDirectory++;
	            }
	       }
	    	// The count is stored even when zero, so each index up to the list size has an entry.
	    	countArray.put(i, photosCountInDirectory);
		}
	}


	
	/**
	 * This class is used only to create or overwrite photo table backup
	 */
	private class BackupForPhotosTable extends AsyncTask<Void, Void, Void>
	{
		BackupForPhotosTable()
		{
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			boolean isfileCreated = false;
			File databaseBackupFile = new File(secureImagesvoltpath+"photosTableBackup.txt");
			try {
				// Deletes any earlier backup, then creates the file fresh. If creation fails or
				// the file cannot be made, nothing is written.
				databaseBackupFile.delete();
				isfileCreated = databaseBackupFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(isfileCreated){
				try {
					// The writer is opened and closed with nothing written, so the backup file
					// ends up empty.
					FileWriter fw = new FileWriter(databaseBackupFile.getAbsoluteFile());
					BufferedWriter bw = new BufferedWriter(fw);
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	
	
	/**
	 * This Class denotes the holding view
	 * 
	 *
	 */
	static class ViewHolder{
        ImageView folderpicture;
		Button mCheckBox;
        TextView foldername;
	}

	
	/**
	 * Grid adapter listing the directories that contain photos
	 *
	 */
	public class ImageAdapter extends ArrayAdapter<String> {

		LayoutInflater mInflater;
        Context mContext;
		ArrayList<String> mList;

		/**
		 * Checked state per grid position. A position never toggled reads as false.
		 */
		SparseBooleanArray mSparseBooleanArray;

		public ImageAdapter(Context context, int resoureid, ArrayList<String> list) {
			super(context, resoureid,list);
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mList = list;
			mSparseBooleanArray = new SparseBooleanArray();
		}


		@Override
		public int getCount() 
		{
			return mList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Maps checked positions back to folder paths. Only positions inside the current list are
		 * read.
		 */
		public ArrayList<String> getCheckedItems() {
			ArrayList<String> checkedItems = new ArrayList<String>();

			for(int i=0;i<mList.size();i++) {
				if(mSparseBooleanArray.get(i)) {
					checkedItems.add(mList.get(i));
				}
			}

			return checkedItems;
		}
		
		public Integer getCheckedCountForTextView() {
			Integer checkedCount = 0;

			for(int i=0;i<mList.size();i++) {
				if(mSparseBooleanArray.get(i)) {
					checkedCount = checkedCount+1;
				}
			}

			return checkedCount;
		}
		
		public void Deselectallphotos(){
			for(int i=0;i<mList.size();i++) {
					mSparseBooleanArray.put(i, false);
			}
			// Invalidating makes the grid rebuild its cells, so getView hides every checkmark
			// again.
			notifyDataSetInvalidated();
		}



		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;
			// Cells are recycled, so the holder caches child views. Every bound value below must
			// be set again for each position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_adapter_multiphoto_item_directories, null);
	            		
	                holder = new ViewHolder();
	              
	                holder.folderpicture = convertView.findViewById(R.id.folderPicture);
	                holder.foldername = convertView.findViewById(R.id.foldernametextView1);
					holder.foldername.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					holder.mCheckBox = convertView.findViewById(R.id.rememberMeCheckBox);
					
					convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }
			
			/* Set a checkbox according to SparseBooleanArray */
			boolean checkState = mSparseBooleanArray.get(position);
				// A recycled cell may show an old checkmark, so its visibility is always set from
				// this position's state.
				if(checkState){
					holder.mCheckBox.setVisibility(View.VISIBLE);
				}
				else{
					holder.mCheckBox.setVisibility(View.GONE);
				}
			 try {
				 // Shows the folder's first image as its thumbnail; any exception from the loader
				 // is ignored.
				 imageLoader.displayImage("file://"+bitmapArray.get(position), holder.folderpicture, options);
	         	} 
				catch (Exception ignored) {}
	         
	         final String filedirectorypath = mList.get(position);
	         File file = new File(filedirectorypath);
	         // Label is the folder name with its image count, e.g. "Camera(12)".
	         holder.foldername.setText(file.getName()+"("+countArray.get(position)+")");
			
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In selection mode a tap toggles this folder and refreshes the counter.
					// Otherwise it opens the photo picker for this folder.
					if(enableSelectionMode){
						boolean value = mSparseBooleanArray.get(position);

						Button btn = v.findViewById(R.id.rememberMeCheckBox);

						if(value){
							btn.setVisibility(View.GONE);
						}
						if(!value){
							btn.setVisibility(View.VISIBLE);
						}
						// Flips the stored state after the checkmark is updated, so the view and
						// the array agree.
						mSparseBooleanArray.put(position, !value);
						photosCountTextView.setText(getCheckedCountForTextView()+" SELECTED");
					}else{				
						// Go to new activity to choose photos
						isNavigated = true;
						// Marking navigation first keeps onStop from finishing this screen while
						// the picker is on top.
						Intent intent = new Intent(mContext,ChoosePhotosfromFoldertoAddinVolt.class);
						intent.putExtra("selectedDirectoryPath", filedirectorypath);
						startActivityForResult(intent, START_ACTIVITY_FOR_RESULT);
					}
					
				}
			});
			
			convertView.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Entering selection mode first means the performClick below goes through the
					// selection branch of the click listener, toggling the pressed folder. Returning true
					// keeps the release from clicking it a second time.
					enableSelectionMode = true;
					titleRelativeLayout.setVisibility(View.GONE);
					SelectionModeRelativeLayout.setVisibility(View.VISIBLE);
					buttonLinearLayout.setVisibility(View.VISIBLE);
					v.performClick();
					return true;
				}
			});

			return convertView;
		}

	}  //<END Adapter>
	
	
	
	public class movingphotos extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// create progress dialog
			   try {
				  // getContext returns this activity, which the dialog needs as its window
				  // context. Failure to show it is ignored.
				  loading = ProgressDialog.show(getContext(), "Please wait", "Photos moving... " );
			   }
		   catch (Exception ignored) {}
		}
		
		
		@Override
		protected Void doInBackground(Void... arg0) {
			moveMultipleDirectoryPhotoToVault();
			return null;
		}
		
		
		
		@Override
		protected void onPostExecute(Void result){
			
			super.onPostExecute(result);

            try {if (loading.isShowing()) {loading.dismiss();}} catch (Exception ignored) {}
            
			// Marks the exit as deliberate so onStop, which runs after finish, sets no RESULT_OK
			// of its own.
			isNavigated = true;
			finish();
			 
		}
		
	}
	
	

    /**
     * Request code for the photo picker, matched in onActivityResult.
     */
    final int START_ACTIVITY_FOR_RESULT = 112;
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
	        case START_ACTIVITY_FOR_RESULT:
                // Only an OK result finishes this screen: with a "RESULT" extra it reports
                // RESULT_CANCELED, without one RESULT_OK. Any other result code leaves this screen
                // open.
                if (resultCode == Activity.RESULT_OK) {
                    if(data != null && data.hasExtra("RESULT")) {
						Intent intent = new Intent();
						setResult(Activity.RESULT_CANCELED, intent);
						finish();
					} else {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }// TODO: have to set handler for result canceled
                break;
	        default:
				break;
	    }
		
	}
	
	/**
	 * Reset to false in onStart and set true by a long press on any folder cell.
	 */
	public boolean enableSelectionMode = false;
	
	@Override
	public void onBackPressed() {
			finish();
	    super.onBackPressed();
	}
	
	int keyCode = 0;
	@Override
	protected void onStop() {
		super.onStop();
		// Hidden without a flagged navigation and keyCode not holding the back key code: the
		// screen closes with RESULT_OK.
		if(!isNavigated  && keyCode!=KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	}
	
	
	
	
}//<End Activity>
