/*
 * Shows one of two card backgrounds, picked by the "number" extra, and places the user's "text" on
 * it in up to four lines cut at fixed character positions. The user can then save the composed
 * RelativeLayout as a PNG on the SD card or share it. onCreate reads the extras and wires the
 * buttons. A one-shot layout listener then computes the mx and my scale factors against a 425x650
 * reference and calls Find, which runs textsize_540 to style and position the text. Save and Send
 * share a counter row in GameProvider that numbers the file names, and isSave stops a saved card
 * from being written again.
 */
package garvifen.android.mothersday_en;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.os.Bundle;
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

public class XmasSetActivity extends Activity {

	private DisplayMetrics phone_view;
	private Activity mCtx = this;
	/**
	 * mCE defaults to 1 when no "ce" extra is passed, which selects the shorter line widths in
	 * textsize_540.
	 */
	private int mCE = 1;

	/**
	 * Shared layout params: textsize_540 fills in gravity and scaled margins, then Find applies
	 * them when adding mText to textlayout.
	 */
	private LinearLayout.LayoutParams params;
	private GameProvider mGameProvider;
	/**
	 * Cursor over the counter rows; column 1 of the first row numbers the saved files.
	 */
	private Cursor mCursor;

	private RelativeLayout mRelativeLayout;
	private LinearLayout textlayout;
	private LinearLayout layout;

	private ImageView mView;
	/**
	 * Card index from the "number" extra; only 0 and 1 set a background in onCreate and a text
	 * style in textsize_540, so any other value leaves mText empty.
	 */
	private int number;
	private TextView mText;

	/**
	 * Message from the "text" extra; textsize_540 splits it into lines by character count.
	 */
	private String text;

	private ImageView mSave;
	private ImageView mSend;
	private ImageView mCancel;

	/**
	 * Each save rewrites this with the counter value, and click_send passes it to the share dialog
	 * as the file of the card.
	 */
	private String path = "/sdcard/SweetyCard/SweetyCard0.png";
	/**
	 * Becomes true only after a PNG write that throws nothing; after that Save only shows a toast
	 * and Send reuses the file.
	 */
	private Boolean isSave = false;
	private SenderAdapter mSenderAdapter;
	private Facebook mFacebook;
	/**
	 * Set when the user leaves for wireless settings from the no-network dialog, so onResume
	 * reports the connection state once and clears it.
	 */
	private Boolean mInternet = false;

	/**
	 * Ratio of the image view's laid-out width to the 425 reference width; an 850 px wide view
	 * gives mx = 2, so the left margin of 37 in textsize_540 becomes 74 px.
	 */
	private float mx;
	private float my;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		phone_view = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(phone_view);
		setContentView(R.layout.xmas_set);

		// Each key is read only when present, so a missing key keeps its default: number 0, mCE 1,
		// text null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("text"))
				text = extras.getString("text");
			if (extras.containsKey("number"))
				number = extras.getInt("number");
			if (extras.containsKey("ce"))
				mCE = extras.getInt("ce");
		}

		mView = (ImageView) findViewById(R.id.view);

		switch (number) {
		case 0:
			mView.setImageDrawable(getResources()
					.getDrawable(R.drawable.mass01));
			break;
		case 1:
			mView.setImageDrawable(getResources()
					.getDrawable(R.drawable.mass02));
			break;
		}

		mRelativeLayout = (RelativeLayout) findViewById(R.id.take);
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

		// Scale factors are only known once the image has been laid out
		mView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// Global layout fires on every layout pass, including the one caused by Find
					// adding mText; the flag keeps the text from being added again on each pass.
					boolean isFirst = true;

					@Override
					public void onGlobalLayout() {
						if (isFirst) {
							isFirst = false;
							mx = (float) mView.getWidth() / 425;
							// With a 1300 px tall view, my = 1300 / 650 = 2.
							my = (float) mView.getHeight() / 650;
							Find();
						}
					}
				});

		mFacebook = new Facebook(getString(R.string.facebook_app_id));
		mGameProvider = new GameProvider(this);
		// The save code reads column 1 at position 0 of this cursor and requeries it after every
		// insert or update.
		mCursor = mGameProvider.select();
		
		// The ad view belongs to the application and is shared between screens; removeAllViews on
		// exit detaches it so another screen can add it. Any exception here, such as a failed cast
		// of the application, only leaves the ad out.
		try {
			layout = (LinearLayout) findViewById(R.id.mainLayout);
			ApplicationAdwhirlMotherEN mApplicationAdwhirl = (ApplicationAdwhirlMotherEN) getApplication();
			AdWhirlLayout mAdWhirlLayout = mApplicationAdwhirl.adWhirlLayout;
			if (mAdWhirlLayout != null) {
				layout.addView(mAdWhirlLayout);
			}
		} catch (Exception e1) {

		}

	}

	/**
	 * Writes the card PNG like click_save but shows no toast on success; click_send calls it
	 * before sharing.
	 */
	private void save_send() {
		// getBitmapFromView re-measures the layout at its current size and draws it, so the bitmap
		// is the card exactly as shown.
		Bitmap b = getBitmapFromView(mRelativeLayout);
		mRelativeLayout.setGravity(Gravity.CENTER);
		int j;

		// With no row, insert(1) creates one. Otherwise the first row's count is raised by one: a
		// stored 4 becomes 5, and the file is SweetyCard5.png.
		if (mCursor.getCount() == 0) {
			mGameProvider.insert(1);
			mCursor.requery();
		} else {
			mCursor.moveToPosition(0);
			int i = mCursor.getInt(1);
			mGameProvider.update(1, i + 1);
			mCursor.requery();
		}

		// The value is read after the requery, so the file name uses the updated count.
		mCursor.moveToPosition(0);
		j = mCursor.getInt(1);
		mCursor.requery();
		path = "/sdcard/SweetyCard/SweetyCard" + String.valueOf(j) + ".png";
		// Creates the SweetyCard folder if needed; if that fails, opening the stream throws into
		// the catch below.
		new File(new File(path).getParent()).mkdirs();

		File myCaptureFile = new File(path);
		// try-with-resources closes the stream on failure too. isSave stays false when writing
		// throws, so the next Save or Send tries again and advances the counter again.
		try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
			isSave = true;
		} catch (Exception e) {
			Toast.makeText(mCtx, "Save failed.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same counter and write steps as save_send, plus a "Saved." toast. Once isSave is true, later
	 * taps only report that the card is saved and leave the counter alone.
	 */
	private OnClickListener click_save = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isSave) {
				Bitmap b = getBitmapFromView(mRelativeLayout);
				mRelativeLayout.setGravity(Gravity.CENTER);
				int j;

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
				j = mCursor.getInt(1);
				mCursor.requery();
				path = "/sdcard/SweetyCard/SweetyCard" + String.valueOf(j)
						+ ".png";
				new File(new File(path).getParent()).mkdirs();

				File myCaptureFile = new File(path);

				try (BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile))) {
					b.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
					Toast.makeText(mCtx, "Saved.", Toast.LENGTH_LONG).show();
					isSave = true;
				} catch (Exception e) {
					Toast.makeText(mCtx, "Save failed.", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mCtx, "Saved to SD card.", Toast.LENGTH_LONG)
						.show();
			}

		}
	};

	private OnClickListener click_send = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Toast.makeText(mCtx, "Loading", Toast.LENGTH_LONG).show();
			// Created on the first Send tap and reused for later shares.
			if (mSenderAdapter == null) {
				mSenderAdapter = new SenderAdapter(mCtx);
			}
			// Without a network the card is neither saved nor shared; the dialog only offers to
			// open the wireless settings.
			if (!IOUtils.isNetworkActive(getApplicationContext())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
				builder.setCancelable(true);
				builder.setTitle(R.string.connect_failed);
				builder.setMessage(R.string.no_network_connection);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Set before leaving the screen so onResume can report whether the
								// connection came up.
								mInternet = true;
								mCtx.startActivity(new Intent(
										android.provider.Settings.ACTION_WIRELESS_SETTINGS));
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
			} else {
				// Saving first makes path name the file just written, which the share dialog
				// receives with the bytes.
				if (!isSave)
					save_send();
				// A card that could not be written is not sent.
				if (!isSave)
					return;
				// A fresh capture is compressed to PNG bytes in memory for the share dialog.
				Bitmap b = getBitmapFromView(mRelativeLayout);
				byte[] pic = getBytesFromBitmap(b);

				mRelativeLayout.setGravity(Gravity.CENTER);

				ShareHelper.showPhotoShareDialog(mCtx, mSenderAdapter,
						mFacebook, getString(R.string.app_name),
						getString(R.string.app_description), pic, path);

				mRelativeLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			}

		}
	};

	/**
	 * Detaches the shared ad view, closes the cursor and provider, then finishes. onDestroy closes
	 * them again as the screen goes away.
	 */
	private OnClickListener click_cancel = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (layout != null) {
				layout.removeAllViews();
			}
			mCursor.close();
			mGameProvider.close();
			mView = null;
			mText = null;
			textlayout = null;
			mCtx.finish();
		}
	};

	/**
	 * Measures with EXACTLY at the view's current size and lays it out at 0,0 before drawing. A
	 * view with zero width or height makes createBitmap throw. ARGB_8888 takes 4 bytes per pixel,
	 * so 850x1300 needs about 4.4 MB.
	 */
	public static Bitmap getBitmapFromView(View view) {
		int width = view.getWidth();
		int height = view.getHeight();
		int widthSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, width, height);

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Hands results back to the Facebook SDK so a login started from the share dialog can finish;
	 * any exception is printed and swallowed.
	 */
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect on the bytes.
	 */
	public static byte[] getBytesFromBitmap(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reports the state only once after a return from the wireless settings opened by
		// click_send.
		if (mInternet) {
			if (IOUtils.isNetworkActive(getApplicationContext())) {
				Toast.makeText(mCtx, "Connected", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mCtx, "Connection failed", Toast.LENGTH_LONG)
						.show();
			}
			mInternet = false;
		}
	}

	/**
	 * Runs from the layout listener after mx and my are known, because the margins that
	 * textsize_540 sets depend on them.
	 */
	private void Find() {
			
			textsize_540();
			mText.setLayoutParams(params);
			textlayout.addView(mText, params);
	}

	// Splits the text into at most four lines, with line widths depending on the card and on mCE
	private void textsize_540() {
		switch (number) {
		case 0:
			mText.setTextColor(getResources().getColor(R.color.xmas_1));
			params.gravity = Gravity.LEFT;
			// Card 0 text starts 37 by 218 reference units from the top left; with mx = my = 2
			// that is 74 px left and 436 px down.
			params.setMargins((int) (37 * mx), (int) (218 * my), (int) (0 * mx),
					0);
			// Adds 2.7 px to each line and multiplies the line height by 1.35.
			mText.setLineSpacing(2.7f, 1.35f);
			mText.setGravity(Gravity.LEFT);
			mText.setMaxLines(4);
			// Lines hold 11, 7 and 7 characters, then up to 6; a 20-character text gives lines of
			// 11, 7 and 2.
			if (mCE == 1) {
				if (text.length() < 12) {
					mText.setText(text);
				} else if (text.length() < 19) {
					String a = text.substring(0, 11);
					String b = text.substring(11, text.length());
					mText.setText(a + "\n" + b);
				} else if (text.length() < 26) {
					String a = text.substring(0, 11);
					String b = text.substring(11, 18);
					String c = text.substring(18, text.length());
					mText.setText(a + "\n" + b + "\n" + c);
				} else {
					String a = text.substring(0, 11);
					String b = text.substring(11, 18);
					String c = text.substring(18, 25);

					String d;

					// The chain equals substring(25, min(length, 31)); a 28-character text gives a
					// last line of 3, and characters past index 30 are dropped.
					if (text.length() == 26) {
						d = text.substring(25, 26);
					} else if (text.length() == 27) {
						d = text.substring(25, 27);
					} else if (text.length() == 28) {
						d = text.substring(25, 28);
					} else if (text.length() == 29) {
						d = text.substring(25, 29);
					} else if (text.length() == 30) {
						d = text.substring(25, 30);
					} else
						d = text.substring(25, 31);
					mText.setText(a + "\n" + b + "\n" + c + "\n" + d);

				}
			} else {
				// Lines hold 20, 13 and 14 characters, then up to 12; a 40-character text gives
				// 20, 13 and 7.
				if (text.length() < 21) {
					mText.setText(text);
				} else if (text.length() < 34) {
					String a = text.substring(0, 20);
					String b = text.substring(20, text.length());
					mText.setText(a + "\n" + b);
				} else if (text.length() < 48) {
					String a = text.substring(0, 20);
					String b = text.substring(20, 33);
					String c = text.substring(33, text.length());
					mText.setText(a + "\n" + b + "\n" + c);
				} else {
					String a = text.substring(0, 20);
					String b = text.substring(20, 33);
					String c = text.substring(33, 47);
					String d;

					// The chain equals substring(47, min(length, 59)); characters past index 58
					// are not shown.
					if (text.length() == 48) {
						d = text.substring(47, 48);
					} else if (text.length() == 49) {
						d = text.substring(47, 49);
					} else if (text.length() == 50) {
						d = text.substring(47, 50);
					} else if (text.length() == 51) {
						d = text.substring(47, 51);
					} else if (text.length() == 52) {
						d = text.substring(47, 52);
					} else if (text.length() == 53) {
						d = text.substring(47, 53);
					} else if (text.length() == 54) {
						d = text.substring(47, 54);
					} else if (text.length() == 55) {
						d = text.substring(47, 55);
					} else if (text.length() == 56) {
						d = text.substring(47, 56);
					} else if (text.length() == 57) {
						d = text.substring(47, 57);
					} else if (text.length() == 58) {
						d = text.substring(47, 58);
					} else
						d = text.substring(47, 59);

					mText.setText(a + "\n" + b + "\n" + c + "\n" + d);
				}
			}
			// setTextSize with a plain float uses sp units.
			mText.setTextSize(22);
			break;
		case 1:
			mText.setTextColor(getResources().getColor(R.color.xmas_2));
			// Card 1 centers the text horizontally 168 reference units from the top, so the side
			// margins are zero.
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.setMargins((int) (0 * mx), (int) (168 * my), (int) (0 * mx),
					0);
			mText.setLineSpacing(2.7f, 1.35f);
			mText.setGravity(Gravity.CENTER_HORIZONTAL);
			mText.setMaxLines(4);
			// Lines hold 8, 9 and 8 characters, then up to 4; a 17-character text gives 8 and 9.
			if (mCE == 1) {
				if (text.length() < 9) {
					mText.setText(text);
				} else if (text.length() < 18) {
					String a = text.substring(0, 8);
					String b = text.substring(8, text.length());
					mText.setText(a + "\n" + b);
				} else if (text.length() < 26) {
					String a = text.substring(0, 8);
					String b = text.substring(8, 17);
					String c = text.substring(17, text.length());
					mText.setText(a + "\n" + b + "\n" + c);
				} else {
					String a = text.substring(0, 8);
					String b = text.substring(8, 17);
					String c = text.substring(17, 25);
					String d;
					// The chain equals substring(25, min(length, 29)).
					if (text.length() == 26) {
						d = text.substring(25, 26);
					} else if (text.length() == 27) {
						d = text.substring(25, 27);
					} else if (text.length() == 28) {
						d = text.substring(25, 28);
					} else
						d = text.substring(25, 29);
					mText.setText(a + "\n" + b + "\n" + c + "\n" + d);
				}
			} else {
				// Lines hold 15, 17 and 15 characters, then up to 8; a 47-character text gives 15,
				// 17 and 15.
				if (text.length() < 16) {
					mText.setText(text);
				} else if (text.length() < 33) {
					String a = text.substring(0, 15);
					String b = text.substring(15, text.length());
					mText.setText(a + "\n" + b);
				} else if (text.length() < 48) {
					String a = text.substring(0, 15);
					String b = text.substring(15, 32);
					String c = text.substring(32, text.length());
					mText.setText(a + "\n" + b + "\n" + c);
				} else {
					String a = text.substring(0, 15);
					String b = text.substring(15, 32);
					String c = text.substring(32, 47);
					String d;

					// The chain equals substring(47, min(length, 55)).
					if (text.length() == 48) {
						d = text.substring(47, 48);
					} else if (text.length() == 49) {
						d = text.substring(47, 49);
					} else if (text.length() == 50) {
						d = text.substring(47, 50);
					} else if (text.length() == 51) {
						d = text.substring(47, 51);
					} else if (text.length() == 52) {
						d = text.substring(47, 52);
					} else if (text.length() == 53) {
						d = text.substring(47, 53);
					} else if (text.length() == 54) {
						d = text.substring(47, 54);
					} else
						d = text.substring(47, 55);
					mText.setText(a + "\n" + b + "\n" + c + "\n" + d);
				}
			}
			mText.setTextSize(22);
			break;

		}
	}

	/**
	 * Back runs the same cleanup as Cancel and returns true so the framework does not handle it
	 * again; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layout != null) {
				layout.removeAllViews();
			}
			mCursor.close();
			mGameProvider.close();
			mView = null;
			mText = null;
			textlayout = null;
			mCtx.finish();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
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
