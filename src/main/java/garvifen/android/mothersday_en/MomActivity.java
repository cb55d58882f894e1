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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;

import java.lang.reflect.Field;

public class MomActivity extends Activity {

	/**
	 * The listeners use this reference because inside the anonymous classes this means the
	 * listener, not the activity.
	 */
	private Activity mCtx = this;
	private ImageView mBack, mSet;
	private ImageView mA01, mA02;
	private Gallery mGallery;
	private int spacing = 2;
	private ImageView mMom_up;
	private LinearLayout layout;
	private int who = 0; // index of the selected picture
	private DisplayMetrics phone_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title and fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mom);
		Find();
	}

	private void Find() {
		// Use tablet or phone
		phone_view = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(phone_view);
		// Only the mom_up image is rescaled, and only vertically: below 540 px of height it
		// shrinks, above 854 px it stretches, and from 540 to 854 the layout image is left as it
		// is.
		if(phone_view.heightPixels < 540) {shrinkHeader(phone_view.heightPixels);}
		if(phone_view.heightPixels > 854) {stretchHeader(phone_view.heightPixels);}
		
		mBack = (ImageView)this.findViewById(R.id.back);
		mSet = (ImageView)this.findViewById(R.id.set);
		mA01 = (ImageView)this.findViewById(R.id.a01);
		mA02 = (ImageView)this.findViewById(R.id.a02);
		mBack.setOnClickListener(click_back);
		mSet.setOnClickListener(click_set);
		mA01.setOnClickListener(click_a01);
		mA02.setOnClickListener(click_a02);

		mGallery = (Gallery) findViewById(R.id.Menugallery);
		mGallery.setAdapter(new ImageAdapter(this));
		// Color Effect
		mGallery.setUnselectedAlpha(255.0f);
		// Hide Gallery Borderline
		mGallery.setFadingEdgeLength(0);
		// Focus Root Position Middle
		mGallery.setSelection(1024 * 1024 * 1024);
		// items(pictures) Spacing
		mGallery.setSpacing(0);
		// one button and gallery items same
		mGallery.setOnItemClickListener(pic);
	}

	// larger screens
	private void stretchHeader(int height) {
		// 設定setBackgroundDrawable
		mMom_up = (ImageView) this.findViewById(R.id.mom_up);
		mMom_up.setBackgroundDrawable(getStretchedDrawable(R.drawable.mom_up, height));
	}

	private Drawable getStretchedDrawable(int id, int height) {
		// 依比率設定縮放大小
		Matrix matrix = new Matrix();
		// The vertical factor is 1.75 for heights under 1120 and 2.25 from there on, so a 1280 px
		// screen gets a mom_up 2.25 times its original height.
		if (height < 1120)
			matrix.setScale(1f, 1.75f);
		else
			matrix.setScale(1f, 2.25f);
		// 載入原圖
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), id);
		// 產生縮放後的Bitmap物件
		Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
				bm.getHeight(), matrix, true);
		// 產生drawable物件
		Drawable drawable = new BitmapDrawable(bitmap);
		return drawable;
	}
	// smaller screens
	private void shrinkHeader(int height) {
		// 設定setBackgroundDrawable
		mMom_up = (ImageView) this.findViewById(R.id.mom_up);
		mMom_up.setBackgroundDrawable(getShrunkDrawable(R.drawable.mom_up, height));
	}

	private Drawable getShrunkDrawable(int id, int height) {
		// 依比率設定縮放大小
		Matrix matrix = new Matrix();
		// The vertical factor is 0.8 for heights over 400 and 0.6 below that, so a 480 px screen
		// gets a mom_up at 80 percent of its height.
		if (height > 400)
			matrix.setScale(1f, 0.8f);
		else
			matrix.setScale(1f, 0.6f);
		// 載入原圖
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), id);
		// 產生縮放後的Bitmap物件
		Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
				bm.getHeight(), matrix, true);
		// 產生drawable物件
		Drawable drawable = new BitmapDrawable(bitmap);
		return drawable;
	}

	// onClick open the text dialog
	private OnItemClickListener pic = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			who = position % 4;
			english();
		}
	};

	// Buttom back to home
	private OnClickListener click_back = new OnClickListener() {
		public void onClick(View v) {
			// The ad view is removed before this screen closes, so the next screen can add the
			// shared view to its own layout.
			if (layout != null) {
				layout.removeAllViews();
			}
			Intent intent = new Intent();
			intent.setClass(mCtx, StartActivity.class);
			startActivity(intent);
			mCtx.finish();
		}
	};
	// Buttom open the text dialog
	private OnClickListener click_set = new OnClickListener() {

		@Override
		public void onClick(View v) {
			who = mGallery.getSelectedItemPosition() % 4;
			english();
		}
	};
	// just like " DPAD LEFT BUTTOM "
	private OnClickListener click_a01 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The gallery is nudged by -(spacing + 1) = -3 px and then sent a left key, so it
			// moves one picture to the left.
			mGallery.onScroll(null, null, -1 * (spacing + 1), 0);
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}
	};
	// just like " DPAD RIGHT BUTTOM "
	private OnClickListener click_a02 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// This is the same as the left button, with +3 px and a right key.
			mGallery.onScroll(null, null, (spacing + 1), 0);
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	};

	private void english() {
		// Add Layout_Params for AlertDialog
		LinearLayout linearLayout = new LinearLayout(mCtx);
		// The dialog body is 150 px high, and the text field fills it with four lines.
		linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 150));
		AlertDialog.Builder editDialog = new AlertDialog.Builder(mCtx);
		final EditText editText = new EditText(mCtx);
		editDialog.setTitle("Please enter some words :");
		editDialog.setIcon(getResources().getDrawable(R.drawable.inset01));
		editText.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		editText.setLines(4); // Height
		// Hint
		switch (who) {

		case 0:
			editText.setHint("ex. \u2665I Love You, Mom\u2665");
			break;
		case 1:
			editText.setHint("ex. \u2665I Love You, Mom\u2665");
			break;
		case 2:
			editText.setHint("ex. \u2665I Love You, Mom\u2665");
			break;
		case 3:
			editText.setHint("ex. \u2665I Love You, Mom\u2665");
			break;
		default:
			break;
		}

		// Dialog Add editText
		linearLayout.addView(editText);
		editDialog.setView(linearLayout);

		// OK then To Preview
		editDialog.setPositiveButton("OK",
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						switch (who) {
						case 0:
							// Empty text only shows a toast, and no screen is started. Non-empty
							// text opens MomSetActivity with the picture index, a fixed "ce" of 2
							// and the text. All four cases behave the same way.
							if (editText.getText().length() != 0) {
								if (layout != null) {
									layout.removeAllViews();
									layout = null;
								}
								// Pass id to class to make ImageView
								Intent intent = new Intent();
								intent.setClass(mCtx,
										MomSetActivity.class);
								intent.putExtra("number", who); // Send who
								intent.putExtra("ce", 2); // send 2
								intent.putExtra("text", editText.getText()
										.toString()); // send text
								startActivity(intent);
								stopdialog(dialog, false);

							} else {
								Toast.makeText(mCtx, "Please enter some words",
										Toast.LENGTH_LONG).show();
								stopdialog(dialog, true);
							}
							break;
						case 1:
							if (editText.getText().length() != 0) {
								if (layout != null) {
									layout.removeAllViews();
									layout = null;
								}
								// Pass id to class to make ImageView
								Intent intent = new Intent();
								intent.setClass(mCtx,
										MomSetActivity.class);
								intent.putExtra("number", who); // Send who
								intent.putExtra("ce", 2); // send 2
								intent.putExtra("text", editText.getText()
										.toString()); // send text
								startActivity(intent);
								stopdialog(dialog, false);

							} else {
								Toast.makeText(mCtx, "Please enter some words",
										Toast.LENGTH_LONG).show();
								stopdialog(dialog, true);
							}
							break;
						case 2:
							if (editText.getText().length() != 0) {
								if (layout != null) {
									layout.removeAllViews();
									layout = null;
								}
								// Pass id to class to make ImageView
								Intent intent = new Intent();
								intent.setClass(mCtx,
										MomSetActivity.class);
								intent.putExtra("number", who); // Send who
								intent.putExtra("ce", 2); // send 2
								intent.putExtra("text", editText.getText()
										.toString()); // send text
								startActivity(intent);
								stopdialog(dialog, false);

							} else {
								Toast.makeText(mCtx, "Please enter some words",
										Toast.LENGTH_LONG).show();
								stopdialog(dialog, true);
							}
							break;
						case 3:
							if (editText.getText().length() != 0) {
								if (layout != null) {
									layout.removeAllViews();
									layout = null;
								}
								// Pass id to class to make ImageView
								Intent intent = new Intent();
								intent.setClass(mCtx,
										MomSetActivity.class);
								intent.putExtra("number", who); // Send who
								intent.putExtra("ce", 2); // send 2
								intent.putExtra("text", editText.getText()
										.toString()); // send text
								startActivity(intent);
								stopdialog(dialog, false);

							} else {
								Toast.makeText(mCtx, "Please enter some words",
										Toast.LENGTH_LONG).show();
								stopdialog(dialog, true);
							}
							break;
						default:
							break;
						} // who

					}
				});
		// Cancel to close the AlertDialog.
		editDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						stopdialog(dialog, false);
					}
				});
		editDialog.show();
	}

	public class ImageAdapter extends BaseAdapter {

		/** The parent context */
		private Context myContext;
		private int selectId = -1;

		private int[] myImageIds = { R.drawable.mom01,
				R.drawable.mom02, R.drawable.mom03, R.drawable.mom04};
		private LayoutInflater mInflater;

		/**
		 * Simple Constructor saving the 'parent' context.
		 */
		public ImageAdapter(Context c) {
			this.myContext = c;
			mInflater = (LayoutInflater) this.myContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		// Return a large number
		public int getCount() {
			// The gallery reports almost endless items so it can be scrolled both ways without
			// ending. Every position maps back to one of the four pictures through position % 4.
			return Integer.MAX_VALUE;
		}

		public int getRealCount() {
			return myImageIds.length;
		}

		public void setSelectId(int selectId) {
			this.selectId = selectId;
			this.notifyDataSetChanged();
		}
		// Cyclic Loop
		public Object getItem(int position) {
			// The 4 here, in the click listeners and in getView has to match the length of
			// myImageIds, and so do cases 0 to 3 in english(). Change them all together.
			return position % 4;
			
		}

		public long getItemId(int position) {
			// The gallery asks for ids of pictures other than the tapped or centred one, so who is
			// set by the tap and the set button, not here.
			return position;
		}
		// Pass the images to the ImageView
		public View getView(final int position, final View convertView,
				ViewGroup parent) {
			ImageView i = new ImageView(this.myContext);
			i.setImageResource(myImageIds[position % 4]);
			// 元件按照圖片大小來跟新長寬
			i.setAdjustViewBounds(true);
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			i.setLayoutParams(new Gallery.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			return i;
		}

		/**
		 * The scale halves with each step away from the centre, so an offset of 2 gives 0.25. The
		 * result is always above zero.
		 */
		public float getScale(boolean focused, int offset) {
			/* Formula: 1 / (2 ^ offset) */
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}

	}

	protected void onResume() {
		// layout is null on the first resume and again after OK clears it. Only then is the ad
		// view from the Application added to mainLayout. Any exception is ignored, and the screen
		// then shows without the ad.
		if (layout == null) {
			try {
				layout = (LinearLayout) findViewById(R.id.mainLayout);
				// 取得ApplicationAdwirl
				ApplicationAdwhirlMotherEN mApplicationAdwhirl = (ApplicationAdwhirlMotherEN) getApplication();
				// 取得adWhirlLayout並加入到Layout當中
				AdWhirlLayout mAdWhirlLayout = mApplicationAdwhirl.adWhirlLayout;
				// 再檢查一次,判斷adwhirlLayout不為null時加入至layout當中
				if (mAdWhirlLayout != null)
					layout.addView(mAdWhirlLayout);
			} catch (Exception e) {
			}

		}
		super.onResume();
	};
	// Sets the dialog's private mShowing flag through reflection
	private void stopdialog(DialogInterface dialog, Boolean keepOpen) {
		if (keepOpen) {

			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	// if you push keys
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean bo = false;
			switch (keyCode) { // if keyCode is
			// Back does the same as the back button: it removes the ad view, opens StartActivity
			// and closes this screen.
			case KeyEvent.KEYCODE_BACK:
				if (layout != null) {
					layout.removeAllViews();
				}
				Intent intent = new Intent();
				intent.setClass(mCtx, StartActivity.class);
				startActivity(intent);
				mCtx.finish();
				bo = true;
				break;

			default:
				bo = super.onKeyDown(keyCode, event);
				break;
			}

			return bo;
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
