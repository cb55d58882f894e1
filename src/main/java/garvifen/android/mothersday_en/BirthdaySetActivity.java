/*
 * Shows a birthday card whose background image and message come from the intent extras, then lays
 * the message over the image once the image view has a size. Save and Send both draw the card
 * layout into a bitmap, advance a counter held by GameProvider, and write the bitmap as a numbered
 * PNG under /sdcard/SweetyCard. Send then passes the PNG bytes and file path to a share dialog, or
 * offers the wireless settings screen when there is no network. The isSave flag is shared by both
 * buttons, so one card is written once. Cancel, Back and onDestroy remove the ad view and close
 * the cursor and provider.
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

public class BirthdaySetActivity extends Activity {
	// 獲得螢幕寬高
	private DisplayMetrics phone_view;
	/**
	 * Lets the anonymous listeners use this activity as a Context and call finish on it.
	 */
	private Activity mCtx = this;
	// 要寫上去的字
	private String text;
	// 圖
	private ImageView mView;
	// Relative
	private RelativeLayout mRelativeLayout;
	// 卡片編號
	private int number, mCE = 1;
	/**
	 * Created in onCreate but only added to textlayout by Find, after the first layout pass.
	 */
	private TextView mText;
	// 螢幕比例
	private float mx, my;
	// button
	private ImageView mSave, mSend, mCancel;

	/**
	 * Backs the counter that numbers saved files; column 1 of the first row of its cursor is the
	 * value read back.
	 */
	private GameProvider mGameProvider;
	/**
	 * Stays open for the life of the screen and is requeried after each insert or update so it
	 * shows the new counter.
	 */
	private Cursor mCursor;
	// 廣告 layout
	private LinearLayout layout;
	// 編號
	private String path = "/sdcard/SweetyCard/SweetyCard" + "0" + ".png";
	// 文字的layout
	private LinearLayout textlayout;
	// textlayout
	private LinearLayout.LayoutParams params;
	/**
	 * Becomes true only after a PNG write finishes without an exception; both Save and Send check
	 * it before writing.
	 */
	private Boolean isSave = false;
	// 臉書
	private Facebook mFacebook;
	// 確認有無網絡
	private Boolean mInternet = false;
	/**
	 * Built on the first Send tap and reused for later taps.
	 */
	private SenderAdapter mSenderAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除title bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// HIDE STATUS BAR

		phone_view = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(phone_view);

		setContentView(R.layout.birthday_set);

		// Missing extras leave text null, number at 0 (the birs01 card) and mCE at 1.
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

		// Numbers other than 0 or 1 leave the image unset and add no text in textsize_540.
		switch (number) {
		case 0:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.birs01));
			break;
		case 1:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.birs02));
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

		// Shared with textsize_540, which sets its gravity and margins before Find adds mText with
		// it.
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mText = new TextView(mCtx);

		// Views report zero width and height until laid out, so the scale factors wait for the
		// first layout callback; isFirst stops later layouts from adding mText a second time.
		mView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean isFirst = true;

					@Override
					public void onGlobalLayout() {
						if (isFirst) {
							isFirst = false;
							// Scales a 425 by 650 coordinate space to the view, e.g. an 850 pixel
							// wide view gives mx = 2.
							mx = mView.getWidth() / 425F;
							my = mView.getHeight() / 650F;
							Find();
						}
					}
				});

		// Passed to the share dialog; onActivityResult forwards login results to it.
		mFacebook = new Facebook(getString(R.string.facebook_app_id));

		mGameProvider = new GameProvider(this);
		mCursor = mGameProvider.select();

		// Ads
		try {
			layout = (LinearLayout) findViewById(R.id.mainLayout);
			ApplicationAdwhirlMotherEN mApplicationAdwhirl = ((ApplicationAdwhirlMotherEN) getApplication());
			AdWhirlLayout mAdWhirlLayout = mApplicationAdwhirl.adWhirlLayout;
			if (mAdWhirlLayout != null) {
				layout.addView(mAdWhirlLayout);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Same write as click_save minus the Saved toast; called by Send before sharing.
	 */
	private void save_send() {
		Bitmap b = BirthdaySetActivity
				.getBitmapFromView(mRelativeLayout);
		mRelativeLayout.setGravity(Gravity.CENTER);
		// An empty cursor gets a new row; otherwise column 1 is read and update receives it plus
		// one, so a stored 3 is passed as 4, and the file name uses the value read back after
		// requery.
		if (mCursor.getCount() == 0) {
			mGameProvider.insert(1);
			mCursor.requery();
		} else {
			// 獲取第一行
			mCursor.moveToPosition(0);
			// 取出字段的值
			int i = mCursor.getInt(1);
			mGameProvider.update(1, i + 1);
			mCursor.requery();
		}
		// 獲取第一行
		mCursor.moveToPosition(0);
		// 取出字段的值
		int j = mCursor.getInt(1);
		mCursor.requery();
		path = "/sdcard/SweetyCard/SweetyCard" + String.valueOf(j) + ".png";
		// Creates /sdcard/SweetyCard if needed; if the folder still cannot be used, the
		// FileOutputStream below throws and the failure toast is shown.
		new File(new File(path).getParent()).mkdirs();
		File myCaptureFile = new File(path);
		try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
			// On failure isSave stays false, but the counter has already moved, so a retry writes
			// under the next number.
			isSave = true;
		} catch (Exception e) {
			Toast.makeText(mCtx, "Save failed.", Toast.LENGTH_LONG).show();
		}
	}

	private OnClickListener click_save = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tap tries to write a file until one is written. Later taps only show a toast, so
			// one card gets one file.
			if (!isSave) {
				// 把截圖轉成bitmap 先轉bitmap才可以壓縮
				Bitmap b = BirthdaySetActivity
						.getBitmapFromView(mRelativeLayout);
				// Restores centring after getBitmapFromView has re-measured and re-laid out the
				// card.
				mRelativeLayout.setGravity(Gravity.CENTER);
				if (mCursor.getCount() == 0) {
					mGameProvider.insert(1);
					mCursor.requery();
				} else {
					// 獲取第一行
					mCursor.moveToPosition(0);
					// 取出字段的值
					int i = mCursor.getInt(1);
					mGameProvider.update(1, i + 1);
					mCursor.requery();
				}
				// 獲取第一行
				mCursor.moveToPosition(0);
				// 取出字段的值
				int j = mCursor.getInt(1);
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
				// Reached on every tap after a successful save; nothing is written again.
				Toast.makeText(mCtx, "Saved to SD card.", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	private OnClickListener click_send = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shown before the network check, so it also appears when offline.
			Toast.makeText(mCtx, "Loading", Toast.LENGTH_LONG).show();

			if (mSenderAdapter == null) {
				mSenderAdapter = new SenderAdapter(mCtx);
			}

			if (!IOUtils.isNetworkActive(getApplicationContext())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mCtx);
				builder.setCancelable(true);
				builder.setTitle(R.string.connect_failed);
				builder.setMessage(R.string.no_network_connection);

				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Tells onResume to report the connection state when the user
								// comes back from settings.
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
				// Writing first makes path name the file just saved, which the share dialog
				// receives.
				if (!isSave) {
					save_send();
				}
				// A card that could not be written is not sent.
				if (!isSave) {
					return;
				}
				// The card is rendered again and compressed in memory, separately from the saved
				// file.
				byte[] pic = getBytesFromBitmap(BirthdaySetActivity
						.getBitmapFromView(mRelativeLayout));
				mRelativeLayout.setGravity(Gravity.CENTER);

				ShareHelper.showPhotoShareDialog(mCtx, mSenderAdapter, mFacebook,
						getString(R.string.app_name),
						getString(R.string.app_description),
						pic, path);
				// Applied after the share dialog is shown.
				mRelativeLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			}
		}
	};

	/**
	 * Same cleanup as Back; finish then leads to onDestroy, which closes the cursor and provider
	 * again.
	 */
	private OnClickListener click_cancel = new android.view.View.OnClickListener() {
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

	// 把view轉成bitmap
	public static Bitmap getBitmapFromView(View view) {
		// 設定圖像實際大小 以免圖像錯位
		int width = view.getWidth();
		// The view's current size drives both the measure pass and the bitmap; a view with zero
		// width or height makes createBitmap throw.
		int height = view.getHeight();
		// 測量聲明為實際大小
		int MeasuredWidth = View.MeasureSpec
				.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int MeasuredHeight = View.MeasureSpec.makeMeasureSpec(height,
				View.MeasureSpec.EXACTLY);

		// Measuring and laying out at exactly the current size, at origin 0,0, makes the drawing
		// match what is on screen.
		view.measure(MeasuredWidth, MeasuredHeight);

		// 布局大小為實際大小
		view.layout(0, 0, width, height);

		// 建立bitmap
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// 建立畫布
		Canvas canvas = new Canvas(bitmap);
		// Draws the view and its children into the bitmap without changing the screen.
		view.draw(canvas);

		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Exceptions from the Facebook callback are printed and not rethrown, so the screen
			// stays open.
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// bitmap to byte[]
	public static byte[] getBytesFromBitmap(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only runs after the settings screen was opened from the no-network dialog; the flag is
		// cleared so later resumes stay quiet.
		if (mInternet) {
			if (IOUtils.isNetworkActive(getApplicationContext())) {
				Toast.makeText(mCtx, "Connected", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mCtx, "Connection failed",
						Toast.LENGTH_LONG).show();
			}
			mInternet = false;
		}
	}

	/**
	 * Must run after mx and my are set, because textsize_540 scales its margins with them.
	 */
	private void Find() {
		textsize_540();
		mText.setLayoutParams(params);
		textlayout.addView(mText, params);
	}

	/**
	 * Styles mText for card 0 or 1 and, for card 1, breaks the text into at most three lines by
	 * character position.
	 */
	private void textsize_540() {
		switch (number) {
		case 0:
			mText.setTextColor(getResources().getColor(R.color.bir_1));
			params.gravity = Gravity.LEFT;
			// With mx = 2 and my = 1 the left, top and right margins become 148, 89 and 128
			// pixels.
			params.setMargins((int) (74 * mx), (int) (89 * my),
					(int) (64 * mx), 0);
			// Adds 2.7 pixels to each line and multiplies the line height by 1.35.
			mText.setLineSpacing(2.7F, 1.35F);
			mText.setGravity(Gravity.LEFT);
			mText.setMaxLines(3);

			if (mCE == 1) {
				mText.setText(text);
			} else {
				mText.setText(text);
			}

			mText.setTextSize(22);
			break;
		case 1:
			mText.setTextColor(getResources().getColor(R.color.bir_2));
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.setMargins((int) (45 * mx), (int) (135 * my),
					(int) (0 * mx), 0);
			mText.setLineSpacing(2.7F, 1.35F);
			mText.setGravity(Gravity.CENTER_HORIZONTAL);
			mText.setMaxLines(3);

			if (mCE == 1) {
				// With mCE 1, lines hold characters 0 to 6, then 7 to 14, then up to five from 15;
				// a 12 character text becomes 7 plus 5, and anything after character 19 is
				// dropped.
				if (text.length() < 8) {
					mText.setText(text);
				} else if (text.length() < 16) {
					String a = text.substring(0, 7);
					String b = text.substring(7, text.length());
					mText.setText(a + "\n" + b);
				} else {
					String a = text.substring(0, 7);
					String b = text.substring(7, 15);
					String c;
					if (text.length() == 16) {
						c = text.substring(15, 16);
					} else if (text.length() == 17) {
						c = text.substring(15, 17);
					} else if (text.length() == 18) {
						c = text.substring(15, 18);
					} else if (text.length() == 19) {
						c = text.substring(15, 19);
					} else {
						c = text.substring(15, 20);
					}
					mText.setText(a + "\n" + b + "\n" + c);
				}
			} else {
				// Otherwise lines hold 13 characters, then 16 (13 to 28), then up to eleven from
				// 29; a 35 character text splits 13, 16, 6, and anything after character 39 is
				// dropped.
				if (text.length() < 14) {
					mText.setText(text);
				} else if (text.length() < 30) {
					String a = text.substring(0, 13);
					String b = text.substring(13, text.length());
					mText.setText(a + "\n" + b);
				} else {
					String a = text.substring(0, 13);
					String b = text.substring(13, 29);
					String c;
					if (text.length() == 30) {
						c = text.substring(29, 30);
					} else if (text.length() == 31) {
						c = text.substring(29, 31);
					} else if (text.length() == 32) {
						c = text.substring(29, 32);
					} else if (text.length() == 33) {
						c = text.substring(29, 33);
					} else if (text.length() == 34) {
						c = text.substring(29, 34);
					} else if (text.length() == 35) {
						c = text.substring(29, 35);
					} else if (text.length() == 36) {
						c = text.substring(29, 36);
					} else if (text.length() == 37) {
						c = text.substring(29, 37);
					} else if (text.length() == 38) {
						c = text.substring(29, 38);
					} else if (text.length() == 39) {
						c = text.substring(29, 39);
					} else {
						c = text.substring(29, 40);
					}
					mText.setText(a + "\n" + b + "\n" + c);
				}
			}

			mText.setTextSize(22);
			break;
		}
	}

	// 按键监听;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		// Does the same cleanup as Cancel; returning true consumes the key so the default back
		// handling does not also run.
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
			retValue = true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	@Override
	protected void onDestroy() {
		// Rotation or the system can end this screen without Cancel or Back, so the shared ad
		// view, the cursor and the provider are let go here too.
		if (layout != null) {
			layout.removeAllViews();
		}
		// Reached after Cancel or Back too, so the cursor and provider are closed a second time on
		// that path.
		mCursor.close();
		mGameProvider.close();
		super.onDestroy();
	}
}
