/*
 * Shows the image files of one folder, whose path comes in the "selectedDirectoryPath" extra, as a
 * grid of thumbnails loaded through Universal Image Loader. A tap on a tile opens the full-screen
 * viewer; a long press switches to selection mode, where taps toggle tiles and a select-all button
 * and an "N Selected" label follow the choice. The adapter's SparseBooleanArray, keyed by grid
 * position, holds the selection and is shared by the tile views, the select-all button and the
 * count label. When the screen stops it closes itself and reports a result to its caller, unless
 * the viewer was opened.
 */
package com.melsano.air.call.manager.code;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melsano.air.call.manager.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class ChoosePhotosfromFoldertoAddinVolt extends AppCompatActivity{
	/**
	 * Only this request code is handled in onActivityResult.
	 */
	final int START_ACTIVITY_FOR_RESULT = 112;
	private ImageAdapter imageAdapter;
	GridView gridView;
	ArrayList<String> selecteditems;
	ImageLoader imageLoader;
	private DisplayImageOptions options;
	SharedPreferences sharedPrefSettings;
	String SelectedDirectoryPath;
	String SelectedDirectoryName;
	private ArrayList<String> photosPathWithinDirectory;
	RelativeLayout SelectionModeRelativeLayout,titleRelativeLayout;
	ImageButton selectArrawImageButton;
	/**
	 * Decides what a tile tap does: toggle its selection when true, open the viewer when false.
	 */
	public boolean enableSelectionMode = false;
	TextView photosCountTextView;
	ImageButton selectDeselectAllButton;
	String  timestamp;
	/**
	 * External storage root followed by hidden folders; it ends in a slash so names can be
	 * appended directly.
	 */
	String secureImagesvoltpath = Environment.getExternalStorageDirectory()+"/.Secured/.SystemData/.Images/";
	ProgressDialog loading = null;
	/**
	 * Starts at 0 and is compared with KEYCODE_BACK in onStop to choose between RESULT_OK and
	 * RESULT_CANCELED.
	 */
	int keyCode = 0;
	/**
	 * Set when the full-screen viewer is opened, so onStop does not close this screen behind it.
	 */
	boolean isNavigated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_photo_volt_choose_specific_imagetoaddin_volt);
		overrideFonts(ChoosePhotosfromFoldertoAddinVolt.this,findViewById(android.R.id.content));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			SelectedDirectoryPath = extras.getString("selectedDirectoryPath");
		}  

		// Millisecond clock text followed by a five-digit random number, e.g. millis 5000 and
		// random 12345 give "500012345".
		timestamp = System.currentTimeMillis()+String.valueOf(randInt(10000, 99999));

		photosPathWithinDirectory = new ArrayList<String>();
		File file = new File(SelectedDirectoryPath);
		SelectedDirectoryName = file.getName();
		File[] list = file.listFiles();
		File subfile;
		// A folder that can no longer be listed, such as one removed since the list was shown,
		// gives an empty grid.
		for (int i = 0; list != null && i < list.length; i++) {
			subfile = list[i];
			String upperCaseName = subfile.getName().toUpperCase();
			// Only the end of the upper-cased name is tested, without a dot, so "photo.jpg"
			// matches via "JPG" and case does not matter.
			if(upperCaseName.endsWith("JPG") || upperCaseName.endsWith("JPEG") || upperCaseName.endsWith("PNG") || upperCaseName.endsWith("GIF") || upperCaseName.endsWith("TIFF"))
			{
				photosPathWithinDirectory.add(subfile.getPath());
			}
		}


		imageLoader = ImageLoader.getInstance(); // Get singleton instance
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// A placeholder is shown while loading or for an empty URI; with both caches off, each
		// rebind reads the file from disk again.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loding)
		.showImageForEmptyUri(R.drawable.loding)
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.build();

		SelectionModeRelativeLayout = findViewById(R.id.SelectionModeRelativeLayout);
		titleRelativeLayout = findViewById(R.id.titleRelativeLayout);
		selectArrawImageButton = findViewById(R.id.selectArrowImageButton);
		selectArrawImageButton.setOnClickListener(new OnClickListener() 
		{
			protected void finalize() throws Throwable 
			{
				super.finalize();
			}
			@Override
			public void onClick(View v) 
			{
				enableSelectionMode = false;
				titleRelativeLayout.setVisibility(View.VISIBLE);
				SelectionModeRelativeLayout.setVisibility(View.GONE);
				// Leaving selection mode also clears every selection, so the next time it is
				// entered the selection starts empty.
				imageAdapter.Deselectallphotos();

			}
		});

		ImageView btn_img = findViewById(R.id.btn_img);
		btn_img.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});

		photosCountTextView = findViewById(R.id.photosCountTextView);
		selectDeselectAllButton = findViewById(R.id.selectAllPhotoButton);
		selectDeselectAllButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The button's selected state serves as the current toggle: selected means all are
				// chosen, so a press clears them.
				if(selectDeselectAllButton.isSelected())
				{
					imageAdapter.Deselectallphotos();
				}
				else
				{
					imageAdapter.selectallphotos();
				}
			}
		});
		imageAdapter = new ImageAdapter(this,R.layout.grid_adapter_multiphoto_item_selection,photosPathWithinDirectory,selectDeselectAllButton);
		gridView = findViewById(R.id.gridview);
		gridView.setAdapter(imageAdapter);
	}
	/**
	 * Walks the view tree depth-first and gives every TextView leaf the GOTHIC typeface from
	 * assets; Buttons are TextViews, so they change too. Any exception, such as a missing font
	 * asset, is swallowed and leaves the default fonts.
	 */
	private void overrideFonts(final Context context, final View v) 
	{
		try
		{
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child);
				}
			} else if (v instanceof TextView) {

				((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/GOTHIC.TTF"));
			}

		}catch(Exception e){}

	}
	@Override
	protected void onStart() {
		super.onStart();
		// Each time the screen becomes visible it starts outside selection mode.
		enableSelectionMode = false;
	}
	public int randInt(int min, int max) 
	{

		Random rand = new Random();

		// nextInt(bound) gives 0..bound-1, so for 10000 and 99999 the bound is 90000 and the
		// result lies in 10000..99999, always five digits.
		return rand.nextInt((max - min) + 1) + min;
	}


	public void createSecuredirectoryifNotExist (String directoryName)
	{
		// The name is appended to the hidden images path; mkdirs also creates any missing parent
		// folders, and its result is only logged.
		File dir = new File(secureImagesvoltpath+directoryName);
		if (dir.exists() && dir.isDirectory()) 
		{

			System.out.println("Directory exist");
		}
		else
		{
			try 
			{
				if(dir.mkdirs())
					System.out.println("Directory created");
				else
					System.out.println("Directory is not created");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}


		}


	}
	@Override
	protected void onStop() 
	{
		try
		{
			// Any exception here is swallowed, so closing the dialog cannot stop the rest of
			// onStop.
			if(loading.isShowing())
				loading.dismiss();
		}catch(Exception e){}
		// Stops pending thumbnail loads while the screen is not visible.
		imageLoader.stop();		
		super.onStop();

		// Unless the full-screen viewer was opened, stopping closes this screen and reports
		// RESULT_OK to the caller.
		if(isNavigated == false && keyCode != KeyEvent.KEYCODE_BACK)
		{  
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED , intent);
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case START_ACTIVITY_FOR_RESULT :

			// A RESULT_OK from the started screen closes this one and passes RESULT_OK back with
			// an empty intent; other results keep it open.
			if (resultCode == Activity.RESULT_OK)
			{  
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK , intent);
				finish();
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}



	private class BackupForPhotosTable extends AsyncTask<Void, Void, Void>
	{
		protected Void doInBackground(Void... params) 
		{
			// Deletes the backup file in the hidden images folder and recreates it empty, off the
			// main thread; an IOException is only printed.
			File databaseBackupFile = new File(secureImagesvoltpath+"photosTableBackup.txt");
			try 
			{
				// delete old backup file
				databaseBackupFile.delete();
				// create new empty backup file
				databaseBackupFile.createNewFile();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(final Void unused)
		{
			super.onPostExecute(unused);

		}
	}
	public class ImageAdapter extends ArrayAdapter<String> 
	{
		Context mContext;
		LayoutInflater mInflater;
		/**
		 * Maps a grid position to its checked state; a missing position reads as false, so nothing
		 * is selected at start.
		 */
		SparseBooleanArray  mSparseBooleanArray ;
		ImageButton selectDeselctAllPhotos;
		ArrayList<String> mList;
		boolean update = false;
		public ImageAdapter(Context context, int resoureid,
				ArrayList<String> imageList,ImageButton imageButton) 
		{
			super(context, resoureid, imageList);
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mSparseBooleanArray = new SparseBooleanArray();
			this.mList = imageList;
			selectDeselctAllPhotos = imageButton;

		}
		/**
		 * Returns the paths of the checked positions in grid order.
		 */
		public ArrayList<String> getCheckedItems() 
		{
			ArrayList<String> checkedItems = new ArrayList<String>();
			for(int i=0;i<mList.size();i++) 
			{
				if(mSparseBooleanArray.get(i)) 
				{
					checkedItems.add(mList.get(i));
				}
			}
			return checkedItems;
		}
		// starts at 1 so the item about to be checked is counted too
		public Integer getCheckedcounts()
		{
			Integer checkedCount=1;
			for(int i=0;i<mList.size();i++)
			{
				if(mSparseBooleanArray.get(i))
				{
					checkedCount = checkedCount + 1;
				}
			}
			return checkedCount;
		}
		/**
		 * The true number of checked tiles, shown in the label.
		 */
		public Integer getCheckedCountForTextView()
		{
			Integer checkedCount=0;
			for(int i=0;i<mList.size();i++)
			{
				if(mSparseBooleanArray.get(i))
				{
					checkedCount = checkedCount + 1;
				}
			}
			return checkedCount;
		}
		public void selectallphotos()
		{
			for(int i=0;i<mList.size();i++)
				mSparseBooleanArray.put(i, true);  
			// For the rebind below getView skips displayImage, so it only refreshes selection state;
			// once the grid has been laid out, scrolled tiles load their photos again.
			update = true;
			notifyDataSetInvalidated();
			// The posted task runs after the current work on the main thread, so the flag is
			// cleared only after the rebind it was set for.
			gridView.post(new Runnable()
			{
				@Override
				public void run()
				{
					update = false;
				}
			});
			selectDeselctAllPhotos.setSelected(true);
			photosCountTextView.setText(getCheckedCountForTextView()+" Selected");
		}

		public void Deselectallphotos()
		{
			// Unlike select-all this leaves update false, so the rebind also reloads each visible
			// photo.
			for(int i=0;i<mList.size();i++)
				mSparseBooleanArray.put(i, false);  
			notifyDataSetInvalidated();
			selectDeselctAllPhotos.setSelected(false);
			photosCountTextView.setText(getCheckedCountForTextView()+" Selected");
		}

		/**
		 * Compares the list size with the count before the new state is stored, which is why
		 * getCheckedcounts adds one; the view's tag must hold its Integer position.
		 */
		CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				if(!isChecked)
				{
					selectDeselctAllPhotos.setSelected(false);
				}
				if(isChecked)
				{
					if(mList.size() == getCheckedcounts())
					{
						selectDeselctAllPhotos.setSelected(true);
					}
				}
				mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
			}    
		};

		@Override
		public int getCount() 
		{
			return mList.size();
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			// Recycled tile views are reused, so every view state below is set again for the new
			// position.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.grid_adapter_multiphoto_item_selection, null);
			}
			final ImageView imageView = convertView.findViewById(R.id.profilePicture);
			final Button mCheckBox = convertView.findViewById(R.id.rememberMeCheckBox);
			boolean checkState = mSparseBooleanArray.get(position);
			// The image view's selected state mirrors the stored choice, so the click handler can
			// read it from the view.
			imageView.setSelected(checkState);
			if(checkState)
			{
				mCheckBox.setVisibility(View.VISIBLE);
			}
			else 
			{
				mCheckBox.setVisibility(View.GONE);
			}
			final String photopath = mList.get(position);
			if(!update)
			{ 
				imageLoader.displayImage("file://"+photopath, imageView, options);
			}
			imageView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(enableSelectionMode)
					{  
						boolean value = v.isSelected();
						if(value)
						{
							selectDeselctAllPhotos.setSelected(false);
							mCheckBox.setVisibility(View.GONE);
						}
						if(!value) 
						{
							// Example: 3 photos with 2 already checked give getCheckedcounts 3,
							// equal to the size, so this tap makes select-all appear selected.
							if(mList.size() == getCheckedcounts()) 
							{
								selectDeselctAllPhotos.setSelected(true);
							}
							mCheckBox.setVisibility(View.VISIBLE);
						}
						// The stored state, the view state and the label are updated together so a
						// rebind shows the same choice.
						mSparseBooleanArray.put(position, !value);
						v.setSelected(value?false:true);
						photosCountTextView.setText(getCheckedCountForTextView()+" Selected"); 
					}
					else
					{    
						// Hands the viewer the whole path list and the tapped position so it can
						// open on that photo.
						isNavigated = true;           
						Intent intent = new Intent(mContext, ImageFullScreenViewActivity.class);
						intent.putExtra("MediaObjects", mList);
						intent.putExtra("Position", position);                                          
						mContext.startActivity(intent);
					}


				}   
			});
			imageView.setOnLongClickListener(new OnLongClickListener() 
			{
				@Override
				public boolean onLongClick(View v) 
				{
					enableSelectionMode = true;
					titleRelativeLayout.setVisibility(View.GONE);
					SelectionModeRelativeLayout.setVisibility(View.VISIBLE);
					// Returning false leaves the long press unconsumed, so releasing the finger
					// can still deliver a click, which now toggles this tile because selection
					// mode is on.
					return false;
				}
			});		
			return convertView;
		}
	}

}
