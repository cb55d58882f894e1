/*
 * Shows a full-screen strip of six pictures that scrolls endlessly, asks for some text in a
 * dialog, and passes the chosen picture index and the text to LoveSetActivity. onCreate calls
 * Find, which scales the header image to the screen height, wires the back, set and arrow buttons,
 * and fills the gallery from ImageAdapter, whose positions wrap modulo six. A gallery tap or the
 * set button stores that index in who and opens the dialog through english. The dialog's OK
 * handler reads who and the text at the moment it is pressed. onResume attaches the application's
 * shared ad view to the main layout, and the back button, Back key, OK and onDestroy paths detach
 * it.
 */
package garvifen.android.mothersday_en;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;

import java.lang.reflect.Field;

public class LoveActivity extends Activity{
	
	/**
	 * Refers to this activity, so the anonymous listeners below can use it as the Context and call
	 * finish, because inside them `this` means the listener.
	 */
	private Activity mCtx = this;
	/**
	 * Stays null until onResume finds mainLayout. The OK handler sets it back to null, so the next
	 * onResume looks it up again and re-adds the shared ad view.
	 */
	private LinearLayout layout;//廣告view
	private DisplayMetrics phone_view;
	private ImageView mBack;
	private ImageView mSet;
	private ImageView mLove_up;
	private ImageView mA01;
	private ImageView mA02;
	private Gallery mGallery;
	/**
	 * Used only by the arrow buttons, as a 3-pixel scroll nudge (spacing + 1). The gallery's own
	 * item spacing is set to 0 in Find.
	 */
	private int spacing = 2;
	/**
	 * Picture index 0–5. The tap listener and the set button write it; english reads it for the
	 * hint, and the OK handler sends it as the "number" extra.
	 */
	private int who=0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全螢幕設定
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// The no-title feature has to be requested before setContentView below, because Android
    	// rejects feature requests once content has been added.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	     
		
		setContentView(R.layout.love);	
		
		//FindView
		Find();
		
    }
	
	private void Find() {	
		phone_view = new DisplayMetrics(); 
	    getWindowManager().getDefaultDisplay().getMetrics(phone_view); 
	    
	    // Only the header's height is rescaled. Screens under 540 px shrink it and screens over
	    // 854 px stretch it; heights from 540 to 854 keep the header as the layout defines it.
	    if(phone_view.heightPixels < 540){
	    	shrinkHeader(phone_view.heightPixels);
	    }
	    
	    if(phone_view.heightPixels >854){
			stretchHeader(phone_view.heightPixels);
			}
	    
	    
	    mBack = (ImageView) findViewById(R.id.back);
	    mSet = (ImageView) findViewById(R.id.set);
	    mA01 = (ImageView) findViewById(R.id.a01);
	    mA02 = (ImageView) findViewById(R.id.a02);
	    mBack.setOnClickListener(click_back);
	    mSet.setOnClickListener(click_set);
	    mA01.setOnClickListener(click_a01);
	    mA02.setOnClickListener(click_a02);
	    
	    mGallery = (Gallery) findViewById(R.id.Menugallery);
		mGallery.setAdapter(new ImageAdapter(this));
		mGallery.setUnselectedAlpha(255);
		mGallery.setFadingEdgeLength(0); 
		// 1073741826 % 6 == 0, so the strip starts on love01. The position is about halfway
		// through the Integer.MAX_VALUE range, so the user can scroll a long way in either
		// direction.
		mGallery.setSelection(1073741826);
		mGallery.setSpacing(0);
		mGallery.setOnItemClickListener(pic);			
	}
	
	private AdapterView.OnItemClickListener pic=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parentView, View convertView, int position, long id) {
			// Maps the unbounded gallery position to a picture. For example, position 1073741833
			// is 7 past the start, so 7 % 6 gives 1 (love02).
			who=position % 6;
			english();
		}
		
	};
	
	private void stretchHeader(int height) {
		mLove_up = (ImageView) findViewById(R.id.love_up);
		mLove_up.setBackgroundDrawable(getStretchedDrawable(R.drawable.love_up,height));
		
	}
	
	private Drawable getStretchedDrawable(int id,int height) {
		float x=1;
		float y=2;
		Matrix matrix = new Matrix();
		// The starting value y = 2 is always overwritten. A height of 1000 gives a vertical factor
		// of 1.75 and 1280 gives 2.25, while x = 1 keeps the width unchanged.
		if(height<1120)
		{
			y=1.75f;
		}
		else
		{
			y=2.25f;
		}
		matrix.setScale(x, y);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),id);
		// Builds a new filtered bitmap from the whole decoded resource with the scale matrix
		// applied. The result becomes the header's background.
		Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		Drawable drawable = new BitmapDrawable(bitmap);
		return drawable;
	}
	
	private void shrinkHeader(int height) {
		mLove_up = (ImageView) findViewById(R.id.love_up);
		mLove_up.setBackgroundDrawable(getShrunkDrawable(R.drawable.love_up,height));
	}
	
	private Drawable getShrunkDrawable(int id,int height) {
		float x=1;
		float y=0.5f;
		Matrix matrix = new Matrix();
		// Only called for heights under 540. For example, 480 gives a factor of 0.8 and 320 gives
		// 0.6.
		if(height>400)
		{
			y=0.8f;
		}
		else
		{
			y=0.6f;
		}
		matrix.setScale(x, y);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),id);
		Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		Drawable drawable = new BitmapDrawable(bitmap);
		return drawable;
	}
	
	private View.OnClickListener click_back = new View.OnClickListener() {
		public void onClick(View v) {
			// Detaches the shared ad view before StartActivity opens so that screen can take it.
			// finish then removes this screen rather than leaving it underneath.
			if(layout != null){
				layout.removeAllViews();
			}
			Intent intent = new Intent();
			intent.setClass(mCtx, StartActivity.class);
			startActivity(intent);
			mCtx.finish();	
		}
	};
	
	private View.OnClickListener click_set = new View.OnClickListener() {
		public void onClick(View v) {
			// Uses the centred picture rather than a tapped one, wrapped to 0–5 the same way as a
			// tap.
			who=mGallery.getSelectedItemPosition() % 6;
			english();
		}	
	};
	
	private View.OnClickListener click_a01 = new View.OnClickListener() {
		public void onClick(View v) {
			// Nudges the strip 3 pixels toward the previous picture, then sends DPAD_LEFT so the
			// selection moves one picture left, as a left arrow key would.
			mGallery.onScroll(null, null, -1*(spacing + 1), 0);
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);		
		}
	};
	
	private View.OnClickListener click_a02 = new View.OnClickListener() {
		public void onClick(View v) {
			// Mirror of the left arrow: a small nudge toward the next picture, then DPAD_RIGHT
			// moves the selection one picture right.
			mGallery.onScroll(null, null, (spacing + 1), 0);
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);		
		}
	};	
	
	/**
	 * Reports Integer.MAX_VALUE items and maps each position onto the six drawables. This wrapping
	 * is what makes the strip appear to scroll endlessly.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context myContext;
		private int selectId= -1;
		private LayoutInflater mInflater;
		
		
		private int[] myImageIds = {
			R.drawable.love01,R.drawable.love02,R.drawable.love03,R.drawable.love04,R.drawable.love05,R.drawable.love06};
		
		public ImageAdapter(Context context) {
			myContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		//A very large count lets the gallery scroll endlessly
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}
		
		public int getRealCount(){
			return myImageIds.length ;
		}

		public void setSelectId(int position) {
			selectId = position;
			notifyDataSetChanged();
		}
		
		@Override
		public Object getItem(int position) {
			// The 6 here, in the click listeners and in getView must equal myImageIds.length.
			// Resizing the array means changing them all.
			return (position % 6);
		}

		@Override
		public long getItemId(int position) {
			// The gallery also asks for ids of pictures that are neither tapped nor centred, so who
			// is set by the tap and the set button, not here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				// Creates a new ImageView on every call instead of reusing convertView. FIT_CENTER
				// together with adjustViewBounds keeps each picture's aspect ratio while it fills
				// the gallery's width.
				ImageView imageView = new ImageView(myContext);
				imageView.setImageResource(myImageIds[position % 6]);
				
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
				return imageView;
			
		}	
		 public float getScale(boolean focused, int offset) {
			 		return Math.max(0, 1.0f / (float) Math.pow(2.0, Math.abs(offset)));
		 		}
	}	
	
	
	/**
	 * Builds and shows a new text dialog on every call. Nothing happens until one of its buttons
	 * is pressed.
	 */
	private void english(){


	LinearLayout linearLayout = new LinearLayout(mCtx);
	/* 声明一个LinearLayout组件，用于装载父组件 */
	RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.FILL_PARENT, 150);
	linearLayout.setLayoutParams(para);
	AlertDialog.Builder editDialog = new AlertDialog.Builder(mCtx);
	final EditText editText = new EditText(mCtx);
		editDialog.setTitle("Please enter some words :");
		editDialog.setIcon(getResources().getDrawable(R.drawable.inset01));
		editText.setLayoutParams(
		new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.FILL_PARENT,	
		RelativeLayout.LayoutParams.FILL_PARENT));
		// Makes the input box four lines tall inside the 150-pixel-high container.
		editText.setLines(4);
		
		// Every case sets the same hint, so the hint does not depend on which picture was chosen.
		switch(who)
	    {
	    
	    case 0:
			editText.setHint("ex. ♥I Love You♥");
			break;
		case 1:
			editText.setHint("ex. ♥I Love You♥");
			break;
		case 2:
			editText.setHint("ex. ♥I Love You♥");
			break;
		case 3:
			editText.setHint("ex. ♥I Love You♥");
			break;
		case 4:
			editText.setHint("ex. ♥I Love You♥");
			break;
		case 5:
			editText.setHint("ex. ♥I Love You♥");
			break;
		}
	
		/* 开始组装此控件 */ 
		linearLayout.addView(editText);
		editDialog.setView(linearLayout);
		editDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		
			// All six cases run the same steps. With non-empty text, the handler detaches the ad,
			// starts LoveSetActivity, and lets the dialog close.
			switch(who)
		    {

			case 0:
				// Empty text only shows a toast, keeps the dialog open and does not start
				// LoveSetActivity.
				if(editText.getText().length()>0){
					if(layout != null){
						layout.removeAllViews();
			        	// Clearing the field makes onResume, on returning to this screen, look up
			        	// mainLayout again and re-attach the shared ad view.
			        	layout = null;
					}
					Intent intent = new Intent();
					intent.setClass(mCtx, LoveSetActivity.class);
					// LoveSetActivity receives three extras: "number" (the picture index 0–5),
					// "ce" (always 2 here) and "text" (the entered words).
					intent.putExtra("number", who);
					intent.putExtra("ce", 2);
					intent.putExtra("text", editText.getText().toString());
					startActivity(intent);
					stopdialog(dialog,false);	
				}
				else{
					Toast.makeText(mCtx, "Please enter some words", Toast.LENGTH_LONG).show();
					stopdialog(dialog,true);
				}	
				break;
			case 1:
				if(editText.getText().length()>0){
					if(layout != null){
						layout.removeAllViews();
			        	layout = null;
					}
					Intent intent = new Intent();
					intent.setClass(mCtx, LoveSetActivity.class);
					intent.putExtra("number", who);
					intent.putExtra("ce", 2);
					intent.putExtra("text", editText.getText().toString());
					startActivity(intent);
					stopdialog(dialog,false);	
				}
				else{
					Toast.makeText(mCtx, "Please enter some words", Toast.LENGTH_LONG).show();
					stopdialog(dialog,true);
				}	
				break;
			case 2:
				if(editText.getText().length()>0){
					if(layout != null){
						layout.removeAllViews();
			        	layout = null;
					}
					Intent intent = new Intent();
					intent.setClass(mCtx, LoveSetActivity.class);
					intent.putExtra("number", who);
					intent.putExtra("ce", 2);
					intent.putExtra("text", editText.getText().toString());
					startActivity(intent);
					stopdialog(dialog,false);	
				}
				else{
					Toast.makeText(mCtx, "Please enter some words", Toast.LENGTH_LONG).show();
					stopdialog(dialog,true);
				}	
				break;
			case 3:
				if(editText.getText().length()>0){
					if(layout != null){
						layout.removeAllViews();
			        	layout = null;
					}
					Intent intent = new Intent();
					intent.setClass(mCtx, LoveSetActivity.class);
					intent.putExtra("number", who);
					intent.putExtra("ce", 2);
					intent.putExtra("text", editText.getText().toString());
					startActivity(intent);
					stopdialog(dialog,false);	
				}
				else{
					Toast.makeText(mCtx, "Please enter some words", Toast.LENGTH_LONG).show();
					stopdialog(dialog,true);
				}	
				break;
			case 4:
				if(editText.getText().length()>0){
					if(layout != null){
						layout.removeAllViews();
			        	layout = null;
					}
					Intent intent = new Intent();
					intent.setClass(mCtx, LoveSetActivity.class);
					intent.putExtra("number", who);
					intent.putExtra("ce", 2);
					intent.putExtra("text", editText.getText().toString());
					startActivity(intent);
					stopdialog(dialog,false);	
				}
				else{
					Toast.makeText(mCtx, "Please enter some words", Toast.LENGTH_LONG).show();
					stopdialog(dialog,true);
				}	
				break;
			case 5:
				if(editText.getText().length()>0){
					if(layout != null){
						layout.removeAllViews();
			        	layout = null;
					}
					Intent intent = new Intent();
					intent.setClass(mCtx, LoveSetActivity.class);
					intent.putExtra("number", who);
					intent.putExtra("ce", 2);
					intent.putExtra("text", editText.getText().toString());
					startActivity(intent);
					stopdialog(dialog,false);	
				}
				else{
					Toast.makeText(mCtx, "Please enter some words", Toast.LENGTH_LONG).show();
					stopdialog(dialog,true);
				}	
				break;
		    }
		}
		});

		// Restores mShowing to true so the dialog closes normally. This matters after an earlier
		// empty OK press set the flag to false.
		editDialog.setNegativeButton("Cancel",
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			stopdialog(dialog,false);
			}
		});

		editDialog.show();

		}
	
	
	@Override
	protected void onResume(){
		// Runs only on the first resume or after OK has cleared the field. Any exception, such as
		// a failed cast of the Application, is swallowed and the screen simply shows no ad.
		if(layout == null){
			try{
				layout = (LinearLayout) findViewById(R.id.mainLayout);
				ApplicationAdwhirlMotherEN mApplicationAdwhirl = (ApplicationAdwhirlMotherEN) this.getApplication();
	        	AdWhirlLayout mAdWhirlLayout = mApplicationAdwhirl.adWhirlLayout;
	        	
	        	// The application may not have an ad view yet; in that case nothing is attached.
	        	if(mAdWhirlLayout != null){
		        layout.addView(mAdWhirlLayout);
	        	}
			}catch(Exception e){}
		}
		
		super.onResume();
	}
	  
	// Sets the dialog's hidden mShowing flag so the button press keeps it open (true) or closes it (false)
	private void stopdialog(DialogInterface dialog,Boolean keepOpen) {
		
		// keepOpen true writes false into mShowing, found through getSuperclass on the dialog's
		// class, so the dismiss that follows the button click treats the dialog as already hidden
		// and it stays up. false writes true, letting the dismiss go ahead. If the field lookup
		// fails, the stack trace is printed and the dialog keeps its default behaviour.
		if(keepOpen){
		try {
			Field field = dialog.getClass()
					.getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		else{
	
			try {
			Field field = dialog.getClass()
					.getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Back behaves like the back button: it detaches the ad, opens StartActivity and
		  // finishes. Returning true consumes the key so the default Back handling does not also
		  // run; every other key goes to the superclass.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(layout != null){
					layout.removeAllViews();
				}
				Intent intent = new Intent();
				intent.setClass(mCtx, StartActivity.class);
				startActivity(intent);
				mCtx.finish();
			return true;
		  }
		  return super.onKeyDown(keyCode, event);
	  }

	@Override
	protected void onDestroy() {
		// Rotation or the system can end this screen without a button or Back, so the shared ad
		// view is detached here too, or the next screen could not add it.
		if (layout != null) {
			layout.removeAllViews();
		}
		super.onDestroy();
	}
}
