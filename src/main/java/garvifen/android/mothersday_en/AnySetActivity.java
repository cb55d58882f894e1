/*
 * Shows one of three card images, chosen by the "number" extra, and overlays the "text" extra on
 * it. The text is placed on a 425x650 design grid that is scaled to the image's real size once it
 * has been laid out. Save and Send both render the card layout to a bitmap, bump a counter row in
 * GameProvider to pick the next file name, and write a PNG under /sdcard/SweetyCard, after which
 * isSave stops further writes. Send first checks the network, then hands the PNG bytes and file
 * path to ShareHelper along with the Facebook instance. Cancel, Back and onDestroy detach the ad
 * view and close the cursor and provider.
 */
package garvifen.android.mothersday_en;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.facebook.android.Facebook;

import garvifen.android.model.GameProvider;
import garvifen.android.model.IOUtils;
import garvifen.android.model.SenderAdapter;
import garvifen.android.model.ShareHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class AnySetActivity extends Activity {

	/**
	 * The activity itself, kept so the anonymous listeners below have a context to pass to toasts,
	 * dialogs and adapters.
	 */
	private Activity mCtx = this;
	private LinearLayout layout;
	private RelativeLayout mRelativeLayout;
	private ImageView mView, mSend, mSave, mCancel;
	private LinearLayout.LayoutParams params;
	private LinearLayout textlayout;
	/**
	 * Scale from design units to the image view's pixels, set on the first global layout and zero
	 * before it.
	 */
	private float mx, my;
	private TextView mText;
	private GameProvider mGameProvider;
	private Cursor mCursor;
	private DisplayMetrics phone_view;
	private int mCE =1;
	/**
	 * Card index 0 to 2, which stays 0 when the extra is absent; any other value keeps the
	 * layout's own image and gives the text default placement.
	 */
	private int number;
	private String text;
	private Facebook mFacebook;
	/**
	 * Replaced by the counter-based name on every save attempt; Send passes whatever path is held
	 * here.
	 */
	private String path = "/sdcard/SweetyCard/SweetyCard0.png";
	/**
	 * Set only after a PNG has been written without an exception.
	 */
	private Boolean isSave = false;
	/**
	 * Set when the user is sent to wireless settings, so the next onResume reports the connection
	 * state once and clears it.
	 */
	private Boolean mInternet = false;
	private SenderAdapter mSenderAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		phone_view = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(phone_view);
		setContentView(R.layout.any_set);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			if(extras.containsKey("text")){
				text = extras.getString("text");
			}
			if(extras.containsKey("number")){
				number = extras.getInt("number");
			}	
			if(extras.containsKey("ce")){
				mCE = extras.getInt("ce");
			}
		}
		mView = (ImageView)findViewById(R.id.view);
		switch(number){
		case 0:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.anys01));
			break;
		case 1:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.anys02));
			break;
		case 2:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.anys03));
			break;
		default:
			break;
		}
		mRelativeLayout = (RelativeLayout)findViewById(R.id.take);
		textlayout=(LinearLayout)findViewById(R.id.textlayout);
		mSave = (ImageView)findViewById(R.id.save);
		mSend = (ImageView)findViewById(R.id.send);
		mCancel = (ImageView)findViewById(R.id.cancel);
		mSave.setOnClickListener(click_save);
		mSend.setOnClickListener(click_send);
		mCancel.setOnClickListener(click_cancel);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		mText=new TextView(mCtx);
		// Layout listeners fire on every layout pass; isFirst limits the scaling and text setup to
		// one run, because adding mText a second time would give a view that already has a parent.
		mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			boolean isFirst = true;
			@Override
			public void onGlobalLayout() {
				if(isFirst){
					isFirst = false;				
					// Float division keeps fractions, e.g. an 850x1300 view gives mx = 2.0 and my
					// = 2.0.
					mx = (float)mView.getWidth()/425;
					my = (float)mView.getHeight()/650;
					Find();
				}
			}
		});

		mFacebook = new Facebook(getString(R.string.facebook_app_id));
		mGameProvider = new GameProvider(this);
		// The cursor stays open for the activity's life and is requeried after each insert or
		// update so it sees the new counter.
		mCursor = mGameProvider.select();
		// Any failure here is swallowed, so the card screen still works without the ad banner.
		try{
			layout = (LinearLayout)findViewById(R.id.mainLayout);
			ApplicationAdwhirlMotherEN mApplicationAdwhirl= (ApplicationAdwhirlMotherEN)this.getApplication();
			AdWhirlLayout mAdWhirlLayout = mApplicationAdwhirl.adWhirlLayout;
			if (mAdWhirlLayout!=null) {
				layout.addView(mAdWhirlLayout);
			}
		}catch (Exception e){}
	}

	private View.OnClickListener click_save = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!isSave){			
				// The card is captured before anything else changes, so the saved image matches
				// what is on screen.
				Bitmap b = getBitmapFromView(mRelativeLayout);
				mRelativeLayout.setGravity(Gravity.CENTER);
				// Row 0, column 1 holds the counter: an empty table starts it at 1, otherwise it
				// goes up by one, e.g. stored 3 becomes 4 and the file is SweetyCard4.png. The
				// counter moves even if the write below fails.
				if (mCursor.getCount() == 0) {
					mGameProvider.insert(1);
					mCursor.requery();
				} else {
					mCursor.moveToPosition(0);
					int i = mCursor.getInt(1);
					mGameProvider.update(1, i + 1);
					mCursor.requery();
				}
				mCursor.moveToPosition(0);
				int j = mCursor.getInt(1);
				mCursor.requery();
				path = "/sdcard/SweetyCard/SweetyCard" + String.valueOf(j) + ".png";
				// Creates the SweetyCard folder when it does not exist yet; the open below would
				// fail without it.
				new File(new File(path).getParent()).mkdirs();
				File myCaptureFile = new File(path);
				// try-with-resources closes the stream on every path; any I/O error ends in the
				// failure toast and leaves isSave false.
				try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
					b.compress(CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
					Toast.makeText(mCtx, "Saved." , Toast.LENGTH_LONG).show();
					// Once a file is written, later taps only show a toast and write no new one.
					isSave = true;
				} catch (Exception e) {
					Toast.makeText(mCtx, "Save failed.", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(mCtx, "Saved to SD card.", Toast.LENGTH_LONG).show();
			}
		}		
	};

	private View.OnClickListener click_send = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The adapter is built on the first Send and reused after that.
			Toast.makeText(mCtx, "Loading", Toast.LENGTH_LONG).show();
			if(mSenderAdapter == null){
				mSenderAdapter = new SenderAdapter(mCtx);
			}
			// With no network the user may open wireless settings; mInternet makes onResume report
			// the result when they come back.
			if (!IOUtils.isNetworkActive(getApplicationContext())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
				builder.setCancelable(true);
				builder.setTitle(R.string.connect_failed);
				builder.setMessage(R.string.no_network_connection);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int which) {
						mInternet = true;
						mCtx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));							
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
					}
				});
				builder.show();
			}else{
				// Sending needs a file on disk for the path argument, so the card is written first
				// unless an earlier save already did so.
				if(!isSave){
					save_send();
				}
				// A card that could not be written is not sent.
				if(!isSave){
					return;
				}
				// The bitmap is rendered again and passed as in-memory PNG bytes alongside the
				// path of the written file.
				byte[] pic = getBytesFromBitmap(getBitmapFromView(mRelativeLayout));
				mRelativeLayout.setGravity(Gravity.CENTER);
				ShareHelper.showPhotoShareDialog(mCtx,
						mSenderAdapter,
						mFacebook,
						getString(R.string.app_name),
						getString(R.string.app_description),
						pic,
						path);
				mRelativeLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			}
		}	
	};

	private View.OnClickListener click_cancel = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Removing the ad view frees it from this layout; a view can have only one parent, so
			// it can then be added to another screen.
			if(layout!=null){
				layout.removeAllViews();
			}
			mCursor.close();
			mGameProvider.close();
			mView = null;
			mText=null;
			textlayout=null;
			mCtx.finish();
		}
	};

	/**
	 * Same steps as the Save button, but without the success toast, so that Send can write the
	 * file quietly before sharing.
	 */
	private void save_send(){
		Bitmap b = getBitmapFromView(mRelativeLayout);
		mRelativeLayout.setGravity(Gravity.CENTER);
		if (mCursor.getCount() == 0) {
			mGameProvider.insert(1);
			mCursor.requery();
		} else {
			mCursor.moveToPosition(0);
			int i = mCursor.getInt(1);
			mGameProvider.update(1, i + 1);
			mCursor.requery();
		}
		mCursor.moveToPosition(0);
		int j = mCursor.getInt(1);
		mCursor.requery();
		path = "/sdcard/SweetyCard/SweetyCard" + String.valueOf(j) + ".png";
		new File(new File(path).getParent()).mkdirs();
		File myCaptureFile = new File(path);
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
			b.compress(CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
			isSave = true;
		} catch (Exception e) {
			Toast.makeText(mCtx, "Save failed.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Measures the view at exactly its current size, lays it out at the origin and draws it into
	 * an ARGB_8888 bitmap. A view not yet laid out has a width or height of 0, and createBitmap
	 * rejects that.
	 */
	public static Bitmap getBitmapFromView(View view) {    
		int w= view.getWidth(); 
		int h = view.getHeight();
		int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		view.measure(widthSpec, heightSpec);          //將View重新測量繪制一次 
		view.layout(0, 0, w, h);           //重新設置view的大小 
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); 
		Canvas canvas =new Canvas(bitmap);         // 在 Canvas中繪制view 
		view.draw(canvas);//view就會顯示在bitmap中    
		return bitmap;    
	}	

	/**
	 * Passes the activity result to the Facebook SDK so its sign-in flow can finish; errors are
	 * only printed.
	 */
	@Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * PNG is lossless, so the quality value of 100 has no effect on the bytes.
	 */
	public static byte[] getBytesFromBitmap(Bitmap bmp)  
	{  
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		bmp.compress(CompressFormat.PNG, 100, baos);  
		return baos.toByteArray();  
	} 

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the state only after a trip to settings started from the Send dialog, then
		// clears the flag so later resumes stay silent.
		if(mInternet){
			if (IOUtils.isNetworkActive(getApplicationContext())) {
				Toast.makeText(mCtx, "Connected", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(mCtx, "Connection failed", Toast.LENGTH_LONG).show();
			}
			mInternet = false;
		}
	}

	/**
	 * Runs once from the layout listener after mx and my are known; textsize_540 must set the
	 * margins before the view is added with params.
	 */
	private void Find(){
		textsize_540();	//設置文字位置、大小與顏色
		mText.setLayoutParams(params);
		textlayout.addView(mText, params);
	}

	/**
	 * Margins are given in design units and scaled, e.g. card 0 with mx = my = 2.0 gets a left
	 * margin of 234, a top of 396 and a right of 38 pixels.
	 */
	private void textsize_540(){
		switch(number){
		case 0:
			mText.setTextColor(getResources().getColor(R.color.any_1));
			params.gravity = Gravity.LEFT;
			params.setMargins((int)(117*mx), (int)(198*my), (int)(19*mx), 0);
			mText.setLineSpacing(2.7f,1.35f);
			mText.setGravity(Gravity.LEFT);
			mText.setMaxLines(3);
			if(mCE==1)
				mText.setText(text);
			else
				mText.setText(text);
			mText.setTextSize(22);
			break;
		case 1:
			mText.setTextColor(getResources().getColor(R.color.any_2));
			params.gravity = Gravity.LEFT;
			params.setMargins((int)(75*mx), (int)(428*my), (int)(63*mx), 0);
			mText.setLineSpacing(2.7f,1.35f);
			mText.setGravity(Gravity.LEFT);
			mText.setMaxLines(3);
			if(mCE==1)
				mText.setText(text);
			else
				mText.setText(text);
			mText.setTextSize(22);
			break;
		case 2:
			mText.setTextColor(getResources().getColor(R.color.any_3));
			params.gravity = Gravity.LEFT;
			params.setMargins((int)(195*mx), (int)(118*my), (int)(13*mx), 0);
			mText.setLineSpacing(2.7f,1.35f);
			mText.setGravity(Gravity.LEFT);
			mText.setMaxLines(3);
			if(mCE==1)
				mText.setText(text);
			else
				mText.setText(text);
			mText.setTextSize(22);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back does the same cleanup as Cancel and consumes the key, so the default finish does
		// not run as well; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(layout!=null){
				layout.removeAllViews();
			}
			mCursor.close();
			mGameProvider.close();
			mView = null;
			mText=null;
			textlayout=null;
			mCtx.finish();
			consumed = true;
		}else
			consumed = super.onKeyDown(keyCode, event);
		return consumed;
	}

	@Override
	protected void onDestroy() {
		// Rotation or the system can end this screen without Cancel or Back, so the shared ad
		// view, the cursor and the provider are let go here too.
		if (layout != null) {
			layout.removeAllViews();
		}
		// These are closed again here, so they are also released when the screen ends without
		// Cancel or Back.
		mCursor.close();
		mGameProvider.close();
		super.onDestroy();
	}
}
