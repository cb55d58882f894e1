/*
 * Shows one of six card backgrounds with the passed-in text laid over it, then lets the user save
 * the composed card as a PNG on external storage or share it. onCreate reads the extras and picks
 * the background. It then waits for the first layout pass, when the view's real size gives the
 * scale factors that textsize_540 uses to place, colour and break the text. Save and send both
 * snapshot the card layout through getBitmapFromView and take a running file number from the
 * GameProvider cursor, and isSave and path carry the result from one to the other. Cancel, Back
 * and onDestroy release the cursor, the provider and the ad view.
 */
package garvifen.android.mothersday_en;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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

public class LoveSetActivity extends Activity {
	
	/**
	 * Message drawn on the card, read from the "text" extra; textsize_540 calls length() on it, so
	 * it must be present.
	 */
	private String text;
	/**
	 * Picks the background and the text style, 0 to 5; it stays 0 when the extra is missing.
	 */
	private int number;
	/**
	 * Chooses the line-break widths for background 0: 1 breaks after 6, 13 and 20 characters, and
	 * any other value breaks after 10, 22 and 34.
	 */
	private int mCE = 1;
	private Activity mCtx = this;
	private ImageView mView;
	private ImageView mSave;
	private ImageView mSend;
	private ImageView mCancel;
	private TextView mText;
	private LinearLayout layout;
	private RelativeLayout mRelativeLayout;
	/**
	 * File the card was last written to; save and send rebuild it from the counter, and send
	 * passes it to the share dialog.
	 */
	private String path = "/sdcard/SweetyCard/SweetyCard0.png";
	/**
	 * Set once a write succeeds, so later Save taps only show a message and Send reuses the file
	 * instead of writing a new one.
	 */
	private Boolean isSave = false;
	private DisplayMetrics phone_view;
	/**
	 * Ratio of the view's laid-out size to the 425x650 design, set on the first layout; the
	 * margins in textsize_540 are design pixels times these.
	 */
	private float mx,my; 
	private LinearLayout.LayoutParams params;
	private LinearLayout textlayout;
	private GameProvider mGameProvider;
	private Cursor mCursor;
	private SenderAdapter mSenderAdapter;
	/**
	 * True after the user is sent to the wireless settings, so onResume reports the connection
	 * state once on return.
	 */
	private Boolean mInternet = false;
	private Facebook mFacebook;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		phone_view = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(phone_view);
		setContentView(R.layout.love_set);
		
		// 取出資料
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("text")) {
				text = extras.getString("text");
			}
			if (extras.containsKey("number")) {
				number = extras.getInt("number");
			}
			if (extras.containsKey("ce")) {
				mCE = extras.getInt("ce");
			}
		}
		
		mView = (ImageView) findViewById(R.id.view);
		
		// A number outside 0..5 keeps the layout's own drawable, and textsize_540 then styles
		// nothing.
		switch (number) {
		case 0:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.loves01));			
			break;
		case 1:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.loves02));
			break;
		case 2:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.loves03));			
			break;
		case 3:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.loves04));
			break;
		case 4:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.loves05));
			break;
		case 5:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.loves06));
			break;
		}

		
		mRelativeLayout = (RelativeLayout)findViewById(R.id.take);
		
		textlayout = (LinearLayout) findViewById(R.id.textlayout);
		
		mSave = (ImageView) findViewById(R.id.save);
		mSend = (ImageView) findViewById(R.id.send);
		mCancel = (ImageView) findViewById(R.id.cancel);
		mSave.setOnClickListener(click_save);
		mSend.setOnClickListener(click_send);
		mCancel.setOnClickListener(click_cancel);
		
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		mText = new TextView(mCtx);
		
		// Width and height are zero until the first layout pass, so scaling and adding the text
		// wait for it; isFirst keeps later passes from adding mText again, which would fail
		// because it already has a parent.
		mView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean isFirst = true;

					@Override
					public void onGlobalLayout() {
						// scale factors relative to the 425x650 card design
						if (isFirst) {
							isFirst = false;
							// Example: for a view laid out at 850x1300, mx and my are both 2.0.
							mx = (float) mView.getWidth() / 425;
							my = (float) mView.getHeight() / 650;
							Find();
						}
					}

				});
		
		mFacebook = new Facebook(getString(R.string.facebook_app_id));
		
		mGameProvider = new GameProvider(this);
		// Cursor over the counter rows; save and send read its first row and requery it after each
		// provider change.
		mCursor = mGameProvider.select();
		
        // AdWhirl
		try {
        	// Failures while attaching the ad view are ignored, so the card screen still opens.
        	layout = (LinearLayout) findViewById(R.id.mainLayout);
        	ApplicationAdwhirlMotherEN mApplicationAdwhirl = (ApplicationAdwhirlMotherEN) getApplication();
        	AdWhirlLayout mAdWhirlLayout = mApplicationAdwhirl.adWhirlLayout;
        	if(mAdWhirlLayout!=null){
        		// The ad layout is held by the application object, so it is detached again when
        		// this screen ends.
        		layout.addView(mAdWhirlLayout);
        	}
        } catch (Exception e) {
        }
        
	}
	
	/**
	 * Runs once, from the first layout pass: styles mText with the scale factors, then adds it to
	 * textlayout with the same params.
	 */
	private void Find() {
		
		textsize_540();
		
		mText.setLayoutParams(params);
		textlayout.addView(mText,params);
		
	}
	
	/**
	 * Sets colour, margins, spacing and text for the chosen background; only case 0 inserts its
	 * own line breaks, while the others leave wrapping to the TextView and cap it at four lines.
	 */
	private void textsize_540() {
		switch (number) {
		case 0:
			mText.setTextColor(getResources().getColor(R.color.love_1));
			params.gravity = Gravity.CENTER_HORIZONTAL;
			// Example: with mx = my = 2.0, the text starts 268 pixels down and is centred.
			params.setMargins((int) (0 * mx),(int) (134 * my),(int) (0 * mx),0);
			mText.setLineSpacing(2.7f, 1.35f);
			mText.setGravity(Gravity.CENTER_HORIZONTAL);
			mText.setMaxLines(4);
			if(mCE==1 ){
				// Lines hold 6, 7 and 7 characters, and the fourth holds at most 5; a 10-character
				// text becomes 6 characters, a newline, then 4, and anything past 25 characters is
				// dropped.
				if(text.length()<7){
					mText.setText(text);
				}else if(text.length()<14){
					String line1 = text.substring(0, 6);
					String line2 = text.substring(6, text.length());
					mText.setText(line1+"\n"+line2);
				}else if(text.length()<21){
					String line1 = text.substring(0, 6);
					String line2 = text.substring(6, 13);
					String line3 = text.substring(13, text.length());
					mText.setText(line1+"\n"+line2+"\n"+line3);
				}else{
					String line1 = text.substring(0, 6);
					String line2 = text.substring(6, 13);
					String line3 = text.substring(13, 20);
					
					String line4 ;
					// Each branch takes from index 20 to the end of the text, capped at index 25.
					if(text.length()==21){
						line4 = text.substring(20, 21);
					}else if(text.length()==22){
						line4 = text.substring(20, 22);
					}else if(text.length()==23){
						line4 = text.substring(20, 23);
					}else if(text.length()==24){
						line4 = text.substring(20, 24);
					}else{
						line4 = text.substring(20, 25);
					}					
					mText.setText(line1+"\n"+line2+"\n"+line3+"\n"+line4);
				}
			}else{
				// Lines hold 10, 12 and 12 characters, and the fourth holds at most 9; a
				// 30-character text gives 10, 12 and 8, and anything past 43 characters is
				// dropped.
				if(text.length()<11){
					mText.setText(text);
				}else if(text.length()<23){
					String line1 = text.substring(0, 10);
					String line2 = text.substring(10, text.length());
					mText.setText(line1+"\n"+line2);
				}else if(text.length()<35){
					String line1 = text.substring(0, 10);
					String line2 = text.substring(10, 22);
					String line3 = text.substring(22, text.length());
					mText.setText(line1+"\n"+line2+"\n"+line3);
				}else{
					String line1 = text.substring(0, 10);
					String line2 = text.substring(10, 22);
					String line3 = text.substring(22, 34);
					String line4 ;
					// Each branch takes from index 34 to the end, capped at index 43.
					if(text.length()==35){
						line4 = text.substring(34, 35);
					}else if(text.length()==36){
						line4 = text.substring(34, 36);
					}else if(text.length()==37){
						line4 = text.substring(34, 37);
					}else if(text.length()==38){
						line4 = text.substring(34, 38);
					}else if(text.length()==39){
						line4 = text.substring(34, 39);
					}else if(text.length()==40){
						line4 = text.substring(34, 40);
					}else if(text.length()==41){
						line4 = text.substring(34, 41);
					}else if(text.length()==42){
						line4 = text.substring(34, 42);
					}else{
						line4 = text.substring(34, 43);
					}
					mText.setText(line1+"\n"+line2+"\n"+line3+"\n"+line4);
				}				
			}						
			mText.setTextSize(22f);
			break;
		case 1:
			mText.setTextColor(getResources().getColor(R.color.love_2));
			params.gravity = Gravity.LEFT;
			// The left and right margins narrow the text column for this background, scaled from
			// design pixels.
			params.setMargins((int) (63 * mx),(int) (135 * my),(int) (53 * mx),0);
			mText.setLineSpacing(2.7f, 1.35f);
			mText.setGravity(Gravity.LEFT);
			mText.setMaxLines(4);
			// Both branches set the text unchanged; wrapping comes from the margins and the
			// four-line cap.
			if(mCE==1){
				mText.setText(text);
			}else{
				mText.setText(text);
			}
			mText.setTextSize(22f);
			break;
		case 2:
			mText.setTextColor(getResources().getColor(R.color.love_3));
			params.gravity = Gravity.LEFT;
			params.setMargins((int) (67 * mx),(int) (115 * my),(int) (57 * mx),0);
			mText.setLineSpacing(2.5f, 1.4f);
			mText.setGravity(Gravity.LEFT);
			mText.setMaxLines(4);
			mText.setText(text);
			mText.setTextSize(22f);			
			break;
		case 3:
			mText.setTextColor(getResources().getColor(R.color.love_4));
			params.gravity = Gravity.LEFT;
			params.setMargins((int) (130 * mx),(int) (165 * my),(int) (20 * mx),0);
			mText.setLineSpacing(2.5f, 1.4f);
			mText.setGravity(Gravity.LEFT);
			mText.setMaxLines(4);
			mText.setText(text);
			mText.setTextSize(22f);
			break;
		case 4:
			mText.setTextColor(getResources().getColor(R.color.love_5));
			params.gravity = Gravity.LEFT;
			params.setMargins((int) (147 * mx),(int) (70 * my),(int) (10 * mx),0);
			mText.setLineSpacing(2.5f, 1.4f);
			mText.setGravity(Gravity.LEFT);
			mText.setMaxLines(4);
			mText.setText(text);
			mText.setTextSize(22f);
			break;
		case 5:
			mText.setTextColor(getResources().getColor(R.color.love_6));
			params.gravity = Gravity.LEFT;
			params.setMargins((int) (82 * mx),(int) (95 * my),(int) (72 * mx),0);
			mText.setLineSpacing(2.5f, 1.4f);
			mText.setGravity(Gravity.LEFT);
			mText.setMaxLines(4);
			mText.setText(text);
			mText.setTextSize(22f);
			break;
		}				
	}
	
	private OnClickListener click_save = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The first successful save writes a new numbered file; later taps only show a
			// message.
			if(!isSave){
				Bitmap bitmap = getBitmapFromView(mRelativeLayout);
				mRelativeLayout.setGravity(Gravity.CENTER);

				// An empty cursor gets a first row through insert(1); otherwise the second column
				// of row 0 is read and written back one higher. Example: a stored 3 becomes 4, and
				// the card goes to SweetyCard4.png.
				if(mCursor.getCount()==0){
					mGameProvider.insert(1);
					mCursor.requery();
				}else{
					mCursor.moveToPosition(0);
					int data = mCursor.getInt(1);
					mGameProvider.update(1, data+1);
					mCursor.requery();
				}
				// The number is read back after requery, so the file name uses whatever the
				// provider now stores.
				mCursor.moveToPosition(0);
				int data = mCursor.getInt(1);
				mCursor.requery();
				
				path="/sdcard/SweetyCard/SweetyCard"+String.valueOf(data)+".png";
				
				File dirs1 = new File(new File(path).getParent());  
				// Creates the SweetyCard folder if needed; mkdirs just returns false when it
				// already exists.
				dirs1.mkdirs();
				File myCaptureFile = new File(path);
				// A write error shows "Save failed." and leaves isSave false, so the next tap tries
				// again.
				try (BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile))) {
					// The quality value is ignored for PNG, which is lossless.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
					Toast.makeText(mCtx, "Saved.", Toast.LENGTH_LONG).show();
					isSave = true;
				} catch (Exception e) {
					Toast.makeText(mCtx, "Save failed.", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(mCtx, "Saved to SD card.", Toast.LENGTH_LONG).show();
			}
		}
	};

	private OnClickListener click_send = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Toast.makeText(mCtx, "Loading", Toast.LENGTH_LONG).show();
			
			// The adapter is built on the first send and reused afterwards.
			if(mSenderAdapter == null){
				mSenderAdapter = new SenderAdapter(mCtx);
			}
			// check network availability
			if (!IOUtils.isNetworkActive(getApplicationContext())) {
				// With no network, the dialog can open the wireless settings, and mInternet marks
				// this so onResume can report the result.
				AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
				builder.setCancelable(true);
				builder.setTitle(R.string.connect_failed );
				builder.setMessage(R.string.no_network_connection);
				builder.setPositiveButton(R.string.confirm,	
						new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						mInternet = true;
						//進入網路設定
						mCtx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

					}
				});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

					public void onClick(
							DialogInterface dialog,
							int which) {
					}
				});
				builder.show();
			}else{		
				// A card not yet saved is written first by save_send, which sets isSave and path
				// on success.
				if(!isSave){
					save_send();					
				}
				// A card that could not be written is not sent.
				if(!isSave){
					return;
				}
				
				// The card is captured again and passed on as PNG bytes, together with the saved
				// file path.
				byte[] pic = getBytesFromBitmap(getBitmapFromView(mRelativeLayout));
				mRelativeLayout.setGravity(Gravity.CENTER);
				ShareHelper.showPhotoShareDialog(mCtx, mSenderAdapter,
						mFacebook, getString(R.string.app_name),
						getString(R.string.app_description), pic, path);
				mRelativeLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			}
		}
	};

	private OnClickListener click_cancel = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Detaching the ad view lets it be attached elsewhere; the cursor and provider are
			// closed before the screen finishes.
			if (layout != null) {
				layout.removeAllViews();
			}
			// 關閉資料庫連線
			mCursor.close();
			mGameProvider.close();
			
			mView = null;
			mText = null;
			textlayout = null;
			mCtx.finish();
		}
	};

	/**
	 * Same counter and file steps as the Save button, but silent on success so Send can go
	 * straight on to sharing; on failure isSave stays false and click_send returns.
	 */
	private void save_send(){
		Bitmap bitmap = getBitmapFromView(mRelativeLayout);
		mRelativeLayout.setGravity(Gravity.CENTER);

		if(mCursor.getCount()==0){
			mGameProvider.insert(1);
			mCursor.requery();
		}else{
			mCursor.moveToPosition(0);
			int data = mCursor.getInt(1);
			mGameProvider.update(1, data+1);
			mCursor.requery();
		}
		mCursor.moveToPosition(0);
		int data = mCursor.getInt(1);
		mCursor.requery();

		path="/sdcard/SweetyCard/SweetyCard"+String.valueOf(data)+".png";

		File dirs1 = new File(new File(path).getParent());  
		dirs1.mkdirs();
		File myCaptureFile = new File(path);
		try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
			isSave = true;
		} catch (Exception e) {
			Toast.makeText(mCtx, "Save failed.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Forces the view to measure and lay out at its current size, then draws it into a new
	 * ARGB_8888 bitmap; it must run after layout, since createBitmap rejects a zero width or
	 * height.
	 */
	public static Bitmap getBitmapFromView(View view) {
		int w = view.getWidth();
		int h = view.getHeight();

		int widthSpec = View.MeasureSpec.makeMeasureSpec(w,
				View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(h,
				View.MeasureSpec.EXACTLY);
		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, w, h);

		Bitmap bitmap = Bitmap.createBitmap(w, h,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			// Hands the result of the Facebook login activity back to the session so its
			// authorisation can complete; errors are only logged.
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Encodes the bitmap as PNG in memory for the share dialog.
	 */
	public static byte[] getBytesFromBitmap(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs only after the settings screen was opened from the no-network dialog; the flag is
		// then cleared so the message shows once.
		if(mInternet){
			// check if online
			if (IOUtils.isNetworkActive(getApplicationContext())) {
				Toast.makeText(mCtx, "Connected", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mCtx, "Connection failed", Toast.LENGTH_LONG).show();
			}
			mInternet = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same cleanup as Cancel and consumes the key; other keys get the default
		// handling.
		boolean onkeydown = false;
		// 攔截返回鍵
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (layout != null) {
				layout.removeAllViews();
			}
			// 關閉資料庫連線
			mCursor.close();
			mGameProvider.close();
			
			mView = null;
			mText = null;
			textlayout = null;			
			mCtx.finish();
			
			onkeydown = true;
			break;
		default:
			onkeydown = super.onKeyDown(keyCode, event);
			break;
		}
		return onkeydown;
	}
	
	
	@Override
	protected void onDestroy() {
		// Rotation or the system can end this screen without Cancel or Back, so the shared ad
		// view, the cursor and the provider are let go here too.
		if (layout != null) {
			layout.removeAllViews();
		}
		mCursor.close();
		mGameProvider.close();
		super.onDestroy();
	}
}
