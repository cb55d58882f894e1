/*
 * Shows a full-screen start menu of six image buttons. Five of them each open a different card
 * screen, and the sixth only shows a toast. Back opens the menu screen instead. onCreate sizes the
 * header art to the screen height, wires the buttons, then places the application's shared ad view
 * in the main layout. Every way out clears that layout first and then finishes this screen, and
 * the NEXT flag lets only the first tap or key press start a new screen.
 */
package garvifen.android.mothersday_en;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;

public class StartActivity extends Activity {
	/**
	 * The listeners are anonymous inner classes, so this field holds the activity for use as their
	 * context.
	 */
	private Activity mCtx = this;
	private ImageView mStart_up;
	private ImageView mStart1;
	private ImageView mStart2;
	private ImageView mStart3;
	private ImageView mStart4;
	private ImageView mStart5;
	private ImageView mStart6;
	private DisplayMetrics phone_view;
	/**
	 * Set by the first navigation and never cleared; after that, further taps and Back presses are
	 * ignored while this screen finishes.
	 */
	private Boolean NEXT = false;
	/**
	 * Holds the shared ad view; it stays null if the try block fails before assigning it, and
	 * every use checks for that.
	 */
	private LinearLayout layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal must be requested before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,     
        	WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start);
        
        
        Find();
        
        try {
        	layout=(LinearLayout)findViewById(R.id.mainLayout);
			// The application object owns one ad view for the whole app, and a view can have only
			// one parent, so each screen removes it before leaving. Any exception here, such as a
			// failed cast, is swallowed and the screen runs without an ad.
			ApplicationAdwhirlMotherEN mApplicationAdwhirl =(ApplicationAdwhirlMotherEN)getApplication();
			AdWhirlLayout mAdWhirlLayout =mApplicationAdwhirl.adWhirlLayout;
			
			if(mAdWhirlLayout !=null)
				layout.addView(mAdWhirlLayout);
        }catch(Exception e){
		}
		
    }
	
	//取得控制項 設置ONCLICK事件	
	private void Find()
	{
      phone_view = new DisplayMetrics();
      this.getWindowManager().getDefaultDisplay().getMetrics(phone_view);
      // Heights from 540 to 854 pixels keep the header as drawn. Below that range it is squashed
      // and above it is stretched, in both cases only vertically.
      if(phone_view.heightPixels<540)
    	shrinkHeader(phone_view.heightPixels);
      if(phone_view.heightPixels>854)
        stretchHeader(phone_view.heightPixels);
      mStart1 = (ImageView)findViewById(R.id.start1);
      mStart2 = (ImageView)findViewById(R.id.start2);
      mStart3 = (ImageView)findViewById(R.id.start3); 
      mStart4 = (ImageView)findViewById(R.id.start4); 
      mStart5 = (ImageView)findViewById(R.id.start5);  
      mStart6 = (ImageView)findViewById(R.id.start6);  
      mStart1.setOnClickListener(click_start1);
      mStart2.setOnClickListener(click_start2);
      mStart3.setOnClickListener(click_start3);
      mStart4.setOnClickListener(click_start4);
      mStart5.setOnClickListener(click_start5);
      mStart6.setOnClickListener(click_start6);
	}
	
	private void stretchHeader(int height){ 
		mStart_up= (ImageView)findViewById(R.id.start_up); 
		mStart_up.setBackgroundDrawable(getStretchedDrawable(R.drawable.start_up,height));  
	} 
	
	/**
	 * Only the height is scaled: a 1280-pixel screen is at least 1120, so the picture becomes 2.25
	 * times as tall, while a 960-pixel one gets 1.75. The filtered createBitmap returns a new
	 * bitmap at the scaled size.
	 */
	private Drawable getStretchedDrawable(int id,int height){   
		Matrix matrix = new Matrix();   
		if(height<1120)
		 matrix.setScale(1, (float) 1.75);
	    else
	     matrix.setScale(1, (float) 2.25);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), id);   
		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);   
		Drawable drawable = new BitmapDrawable(bm);   
		return drawable;  
	}  
	
		
	private void shrinkHeader(int height){ 
		mStart_up= (ImageView)findViewById(R.id.start_up); 
		mStart_up.setBackgroundDrawable(getShrunkDrawable(R.drawable.start_up,height)); 	
	} 
	
	/**
	 * A 480-pixel screen is above 400, so the header keeps 0.8 of its height; a 320-pixel screen
	 * gets 0.6.
	 */
	private Drawable getShrunkDrawable(int id,int height)   
	{        
	Matrix matrix = new Matrix();   
	if(height>400)
	 matrix.setScale(1, (float) 0.8);	
    else 
     matrix.setScale(1, (float) 0.6);
    Bitmap bm = BitmapFactory.decodeResource(getResources(), id);   
	bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);   
	Drawable drawable = new BitmapDrawable(bm);   
	return drawable;  
	}  
	

	//SETONCLICK定義
	
	private View.OnClickListener click_start1 = new View.OnClickListener() {
		  public void onClick(View v) {
			  if(NEXT==false)
			  {
				  NEXT = true;
				  // The ad view is detached before finishing so that the next screen can add it to
				  // its own layout.
				  if(layout!=null)
		 			  layout.removeAllViews();
				  Intent intent=new Intent();
					intent.setClass(mCtx,MomActivity.class);
					startActivity(intent);
					mCtx.finish();
			  }
          }
			};
	private View.OnClickListener click_start2 = new View.OnClickListener() {
		  public void onClick(View v) {
			  if(NEXT==false)
			  {
				  NEXT = true;
				  if(layout!=null)
		 			  layout.removeAllViews();
				  Intent intent=new Intent();
					intent.setClass(mCtx,LoveActivity.class);
					startActivity(intent);
					mCtx.finish();
			  }
          }
			};
   private View.OnClickListener click_start3 = new View.OnClickListener() {
		  public void onClick(View v) {
			  if(NEXT==false)
			  {
				  NEXT = true;
				  if(layout!=null)
		 			  layout.removeAllViews();
				  Intent intent=new Intent();
					intent.setClass(mCtx,XmasActivity.class);
					startActivity(intent);
					mCtx.finish();
			  }
          }
			};
 private View.OnClickListener click_start4 = new View.OnClickListener() {
		  public void onClick(View v) {
			  if(NEXT==false)
			  {
				  NEXT = true;
				  if(layout!=null)
		 			  layout.removeAllViews();
				  Intent intent=new Intent();
					intent.setClass(mCtx,BirthdayActivity.class);
					startActivity(intent);
					mCtx.finish();
			  }
        }
			};
private View.OnClickListener click_start5 = new View.OnClickListener() {
		 	  public void onClick(View v) {
				  if(NEXT==false)
				  {
					  NEXT = true;
					  if(layout!=null)
			 			  layout.removeAllViews();
					  Intent intent=new Intent();
						intent.setClass(mCtx,AnyActivity.class);
						startActivity(intent);
						mCtx.finish();
				  }
		 	  }
			};	
/**
 * This listener has no NEXT guard and starts nothing; each tap only shows the toast.
 */
private View.OnClickListener click_start6 = new View.OnClickListener() {
		 	  public void onClick(View v) {
				  Toast.makeText(mCtx, "coming soon", Toast.LENGTH_LONG).show();
		 	  }
			};

	//OnKeyDown自定義
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back goes to the menu screen rather than leaving the app. It returns true, marking the
		// key as handled, even when NEXT has already blocked the move.
		if(keyCode == android.view.KeyEvent.KEYCODE_BACK)
		{
			if(NEXT==false)
			  {
				  NEXT = true;
				  if(layout!=null)
		 			  layout.removeAllViews();
				  Intent intent=new Intent();
					intent.setClass(mCtx,MenuActivity.class);
					startActivity(intent);
					mCtx.finish();
			  }
			 result = true;
		}
		else   
			result = super.onKeyDown(keyCode, event);
		return result;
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
