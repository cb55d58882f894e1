/*
 * Shows saved card images from the SD card in a horizontal gallery and lets the user delete or
 * share the centred card. onCreate reads the card count from the intent, then Find decodes the
 * files into pic and pic_path, which are kept in step index for index, and binds them to the
 * Gallery. When no file loads, the gallery shows a single placeholder bitmap instead. Delete and
 * send both read the gallery's selected position into who, which later indexes both lists. Send
 * checks the network first and, when offline, offers the wireless settings screen and sets
 * mInternet so that onResume reports the result.
 */
package garvifen.android.mothersday_en;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.facebook.android.Facebook;

import garvifen.android.model.IOUtils;
import garvifen.android.model.SenderAdapter;
import garvifen.android.model.ShareHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends Activity{
	/**
	 * Number of card files to probe, taken from the "number" extra.
	 */
	private int mCardCount;
	private Activity mCtx = this;
    private Gallery mGallery;
    private ImageAdapter mImageAdapter;
    /**
     * Index into pic and pic_path of the card being deleted or shared; it is set again on each
     * click.
     */
    private int who = 0;
    /**
     * True only between opening the wireless settings and the next onResume.
     */
    private Boolean mInternet = false;
    /**
     * pic and pic_path are parallel lists: entry n of each describes the same card.
     */
    private List<Bitmap> pic = new ArrayList<Bitmap>();
    private List<String> pic_path = new ArrayList<String>();	
    /**
     * Holds only the placeholder bitmap, shown when pic is empty.
     */
    private List<Bitmap> zero_pic = new ArrayList<Bitmap>();	
	private ImageView mSend;
	private ImageView mDelete;
	
	private LinearLayout layout;	
	
//	Facebook APIs
	private Facebook mFacebook;
	private SenderAdapter mSenderAdapter;
	
	/**
	 * Deletes the file first, then removes the same index from both lists so they stay aligned. A
	 * new adapter is then set so the gallery reloads. With three cards and who at 1, the second
	 * file goes and the gallery shows the other two.
	 */
	private DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			delFile(pic_path.get(who));
			pic.remove(who);
			pic_path.remove(who);
			mImageAdapter = null;
    		if (pic.size() != 0) {
    			mImageAdapter = new ImageAdapter(mCtx, pic);
    		} else {
    			mImageAdapter = new ImageAdapter(mCtx, zero_pic);
    		}
    		mGallery.setAdapter(mImageAdapter);
			// Send and delete are hidden with the last card, so neither can act on the
			// placeholder, which has no entry in pic or pic_path.
			if (pic.size() == 0) {
				mSend.setVisibility(View.GONE);
				mDelete.setVisibility(View.GONE);
			}
		}
	};

	private DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
		}
	};
	
	private View.OnClickListener click_delete = new View.OnClickListener() {
		public void onClick(View v) {
			// The selection is captured before the dialog opens, so the dialog acts on the card
			// that was centred at click time.
			who = mGallery.getSelectedItemPosition();
			mDialog.show();
		}
	};
	
	private View.OnClickListener click_send = new View.OnClickListener() {
		public void onClick(View v) {
			Toast.makeText(mCtx, "Loading", Toast.LENGTH_LONG).show();
			// The SenderAdapter is created on the first send and reused after that.
			if(mSenderAdapter == null){
				mSenderAdapter = new SenderAdapter(mCtx);
			}
			if (!IOUtils.isNetworkActive(getApplicationContext())){
				AlertDialog.Builder dialog = new AlertDialog.Builder (mCtx);
				dialog.setCancelable(true);
				dialog.setTitle(R.string.connect_failed);
				dialog.setMessage(R.string.no_network_connection);
				dialog.setPositiveButton(R.string.confirm ,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// Set before leaving the screen so that onResume knows to report the
						// connection state.
						mInternet = true;
						mCtx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
				dialog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
			} else {
				// who is the index of the centred card, and it indexes both pic and pic_path.
				who = mGallery.getSelectedItemPosition();
				ShareHelper.showPhotoShareDialog(mCtx, mSenderAdapter, mFacebook, getString(R.string.app_name), getString(R.string.app_description), PictureActivity.getBytesFromBitmap(pic.get(who)), pic_path.get(who));
			}
		}
	};

	
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 setContentView(R.layout.picture);
		 // Extras are read before Find, because Find uses mCardCount.
		 Bundle mBundle = getIntent().getExtras();
		 if (mBundle!= null) {
	    		// Without a "number" extra, mCardCount stays 0, so no cards are loaded and the
	    		// placeholder is shown.
	    		if (mBundle.containsKey("number"))
	    			mCardCount = mBundle.getInt("number");	
	     }
		 Find();
		 try{
			 // The ad view comes from the application object and is added to the main layout; any
			 // exception here is swallowed so the gallery still works.
			 layout = (LinearLayout) findViewById(R.id.mainLayout);
			 ApplicationAdwhirlMotherEN application_mothersday_en = (ApplicationAdwhirlMotherEN) getApplication();
			 AdWhirlLayout adView = application_mothersday_en.adWhirlLayout;
			 if (adView != null) {
				     layout.addView(adView);
			 }
		 }catch(Exception e){}
	 }
	 
    private void Find() {
    	Bitmap empty = BitmapFactory.decodeResource(getResources(), R.drawable.nocard);
    	zero_pic.add(empty);
    	// Files are numbered from 1 to mCardCount. Missing or undecodable files are skipped, so a
    	// card's list index can differ from its file number.
    	for (int i = 0; i < mCardCount; i++) {
        	// Each file is decoded twice, once to test it and once to keep it. With a count of 3
        	// and file 2 missing, pic holds files 1 and 3 at indexes 0 and 1.
        	if (BitmapFactory.decodeFile("/sdcard/SweetyCard/SweetyCard" + String.valueOf(i+1) + ".png") != null){
        		pic.add(BitmapFactory.decodeFile("/sdcard/SweetyCard/SweetyCard" + String.valueOf(i+1) + ".png"));
        		pic_path.add("/sdcard/SweetyCard/SweetyCard" + String.valueOf(i+1) + ".png");
        	}
    	}
    	mGallery = (Gallery) findViewById(R.id.Menugallery);
    	if (pic.size() != 0) {
    		mImageAdapter = new ImageAdapter(mCtx, pic);
    	} else {
    		mImageAdapter = new ImageAdapter(mCtx, zero_pic);
    	}
    	mGallery.setAdapter(mImageAdapter);
		mGallery.setUnselectedAlpha(255);
        mGallery.setFadingEdgeLength(0);
        mGallery.setSpacing(0);
		mFacebook = new Facebook(getString(R.string.facebook_app_id));
        mSend = (ImageView) findViewById(R.id.send);
        mDelete = (ImageView) findViewById(R.id.cancel);     
        mSend.setOnClickListener(click_send);
        mDelete.setOnClickListener(click_delete);
        if (pic.size() == 0) {
        	mSend.setVisibility(View.GONE);
        	mDelete.setVisibility(View.GONE);
        }
        // The delete dialog is built here, before any click can reach click_delete.
        mDialog = new AlertDialog.Builder(mCtx);
		mDialog.setMessage("Are you sure to delete this card?");
		mDialog.setPositiveButton("Yes", yes);
		mDialog.setNegativeButton("No", no);
    }

    /**
     * Each show() call builds a fresh dialog from this builder.
     */
    private AlertDialog.Builder mDialog;
	
	/**
	 * Only an existing file is deleted; a missing path does nothing, and exceptions are printed
	 * rather than thrown.
	 */
	private void delFile(String strFileName){

		try{
			File myFile = new File(strFileName);
			if(myFile.exists()){
				myFile.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
    /**
     * Feeds bitmaps to the Gallery from the list reference passed to the constructor.
     */
    public class ImageAdapter extends BaseAdapter {
    	private List<Bitmap> myImages = new ArrayList<Bitmap>();
    	private Context myContext;
    	private LayoutInflater mInflater;

    	public ImageAdapter(Context c, List<Bitmap> pic) {
    		myContext = c;
    		myImages = pic;
    		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

    	public int getCount() {
    		return myImages.size();
    	}

    	/**
    	 * Returns the position rather than the bitmap; nothing in the class uses the item object.
    	 */
    	public Object getItem(int position) {
    		return position;
    	}

    	public long getItemId(int position) {
    		return position;
    	}

    	/**
    	 * Builds a new ImageView on every call instead of reusing convertView, and fits the bitmap
    	 * inside wrap-content bounds.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ImageView i = new ImageView(myContext);
    		i.setImageBitmap(myImages.get(position));
    		i.setAdjustViewBounds(true);
    		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		i.setLayoutParams(new Gallery.LayoutParams(
    		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    		return i;
    	}
    	/**
    	 * Halves the scale for each step away from the centre: offset 0 gives 1, offset 1 gives
    	 * 0.5, and offset 2 gives 0.25.
    	 */
    	public float getScale(boolean focused, int offset) {
    		return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
    	}
    }
    
    @Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * PNG compression is lossless, so the quality value has no effect. The bytes of the centred
	 * card are passed to the share dialog.
	 */
	public static byte[] getBytesFromBitmap(Bitmap bmp) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	bmp.compress(CompressFormat.PNG, 100, baos);
    	return baos.toByteArray();   
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(mInternet){
			if (IOUtils.isNetworkActive(getApplicationContext())){
				Toast.makeText(mCtx, "Connected", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(mCtx, "Connection failed", Toast.LENGTH_LONG).show();
			}
			mInternet = false;
		}
	}
	
	@Override
	protected void onDestroy(){
		if (pic != null) {
			pic.clear();
			pic = null;
		}
		if (pic_path != null) {
			pic_path.clear();
			pic_path = null;
		}
		// Rotation or the system can end this screen without Back, so the shared ad view is
		// detached here too.
		if (layout != null) {
			layout.removeAllViews();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
        	if(layout != null)layout.removeAllViews(); 
			Intent intent = new Intent();
			intent.setClass(mCtx, MenuActivity.class);
			intent.putExtra("sel",2);
			startActivity(intent);
			mCtx.finish();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}	
}
