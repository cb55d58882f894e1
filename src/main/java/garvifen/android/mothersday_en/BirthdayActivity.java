/*
 * Shows a birthday card picker: a full-screen screen whose header image is rescaled to the display
 * height, a gallery that cycles through two card images, and arrow buttons that step it left or
 * right. Tapping a card or the set button records the card index in who and opens a text dialog. A
 * non-empty entry starts BirthdaySetActivity with that index, a fixed 2 and the text. The shared
 * ad view held by the application is attached to mainLayout in onResume whenever layout is null,
 * and each path that leaves this screen detaches it with removeAllViews so another screen can add
 * it. Back, by key or by button, returns to StartActivity and finishes this one.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

public class BirthdayActivity extends Activity {

	/**
	 * Filled in Find from the default display; only heightPixels is read, to pick the header
	 * scale.
	 */
	private DisplayMetrics phone_view;
	
	private ImageView mBir_up;
	private ImageView mBack;
	private ImageView mSet;
	private ImageView mA01;
	private ImageView mA02;

	private Activity mCtx = this;
	/**
	 * Container of the shared ad view; null means the ad must be attached again on the next
	 * onResume, which is why the OK path sets it to null after clearing it.
	 */
	private LinearLayout layout;
	
	/**
	 * Pixel distance, plus one, that the arrow buttons scroll the gallery before sending the key
	 * press.
	 */
	private int spacing = 2;
	/**
	 * Index of the chosen card, 0 or 1, read by english() for the hint and sent as the number
	 * extra.
	 */
	private int who = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so these two calls stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.birthday);
		Find();
	}

	/**
	 * Reads the screen size, rescales the header for short or tall screens, then binds the buttons
	 * and the gallery; it needs the content view set first, since every view comes from
	 * findViewById.
	 */
	private void Find() {
		phone_view = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(phone_view);

		// Heights from 540 to 854 keep the header as drawn; for example 480 shrinks it and 1280
		// stretches it.
		if (phone_view.heightPixels < 540) {
			shrinkHeader(phone_view.heightPixels);
		}
		if (phone_view.heightPixels > 854) {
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
		
		// The adapter reports Integer.MAX_VALUE items, and the starting position 1073741824 is
		// even, so the first card shown is image 0.
		mGallery = (Gallery) findViewById(R.id.Menugallery);
		mGallery.setAdapter(new ImageAdapter(this));
		mGallery.setUnselectedAlpha(255);
		mGallery.setFadingEdgeLength(0);
		// start in the middle of the "endless" adapter so both directions can scroll
		mGallery.setSelection(1073741824);
		mGallery.setSpacing(0);
		mGallery.setOnItemClickListener(pic);
	}

///////////////////////////////layout////////////////////////////////////////////////////////
	private void stretchHeader(int height) {
		mBir_up = (ImageView) findViewById(R.id.bir_up);
		mBir_up.setBackgroundDrawable(getStretchedDrawable(R.drawable.bir_up, height));
	}

	/**
	 * Scales only the height: below 1120 pixels the factor is 1.75, otherwise 2.25, so a 960 pixel
	 * screen gets 1.75 and a 1280 one 2.25. The bitmap is decoded from the resource and a scaled
	 * copy is built with filtering on.
	 */
	private Drawable getStretchedDrawable(int id, int height) {
		Matrix matrix = new Matrix();
		if (height < 1120) {
			matrix.setScale((float) 1.00, (float) 1.75);
		} else {
			matrix.setScale((float) 1.00, (float) 2.25);
		}
		Bitmap bm = BitmapFactory.decodeResource(getResources(), id);
		Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
				bm.getHeight(), matrix, true);
		Drawable drawable = new BitmapDrawable(bitmap);

		return drawable;
	}

	private void shrinkHeader(int height) {
		mBir_up = (ImageView) findViewById(R.id.bir_up);
		mBir_up.setBackgroundDrawable(getShrunkDrawable(R.drawable.bir_up, height));
	}

	/**
	 * Mirror of the stretch: screens taller than 400 pixels get 0.8 of the height, others 0.6, so
	 * 480 gives 0.8 and 320 gives 0.6.
	 */
	private Drawable getShrunkDrawable(int id, int height) {
		Matrix matrix = new Matrix();
		if (height > 400) {
			matrix.setScale((float) 1.00, (float) 0.8);
		} else {
			matrix.setScale((float) 1.00, (float) 0.6);
		}
		Bitmap bm = BitmapFactory.decodeResource(getResources(), id);
		Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm
				.getHeight(), matrix, true);
		Drawable drawable = new BitmapDrawable(bitmap);
		return drawable;
	}

	/////////////////////' gallery '/////////////////////////////////
	private AdapterView.OnItemClickListener pic = new AdapterView.OnItemClickListener() {
	@Override
		public void onItemClick(AdapterView<?> parentView, View view,
				int position, long id) {

		// Position modulo two maps any of the endless positions back to one of the two card
		// images.
		who = position % 2;
		english();
		}
	};

	/**
	 * Presents two images as an effectively endless list: every position is folded into the array
	 * with position % 2, which matches the array's length of two.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context myContext;
		private LayoutInflater mInflater;
		private int[] myImageIds = { R.drawable.bir01,R.drawable.bir02 };
		private int selectId = -1;

		public ImageAdapter(Context c) {
			myContext = c;
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// Reporting the largest int lets the gallery scroll far in both directions from the
			// middle start position.
			return Integer.MAX_VALUE;
		}
	
		public int getRealCount() {
			return myImageIds.length;
		}

		public void setSelectId(int selectId) {
			this.selectId = selectId;
			this.notifyDataSetChanged();
		}

		public Object getItem(int position) {
			return position % 2;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on each call; convertView is not reused.
			ImageView i = new ImageView(myContext);

			i.setImageResource(myImageIds[position % 2]);
			i.setAdjustViewBounds(true);
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			i.setLayoutParams(new Gallery.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			return i;
		}

		/**
		 * Halves per step away from the centre: offset 0 gives 1, 1 gives 0.5, 2 gives 0.25.
		 */
		public float getScale(boolean focused, int offset) {
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}
	}

	private Gallery mGallery;

	private OnClickListener click_back = new OnClickListener() {
		public void onClick(View v) {
			
			if (layout != null) layout.removeAllViews();

			Intent intent = new Intent();
			intent.setClass(mCtx, StartActivity.class);
			startActivity(intent);
			mCtx.finish();		
		}
	};

	private OnClickListener click_set = new OnClickListener() {
		public void onClick(View v) {

			// Uses the gallery's current selection rather than a tap, folded to 0 or 1 as in the
			// item listener.
			who = mGallery.getSelectedItemPosition() % 2;
			english();
		}
	};
	
	/**
	 * Builds and shows a dialog with a four-line text box inside a 150 pixel tall container; the
	 * OK handler checks the text and either opens the editing screen or keeps the dialog up.
	 */
	private void english() {
		
		final LinearLayout linearLayout = new LinearLayout(mCtx);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		
		linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 150));
		
		final AlertDialog.Builder editDialog = new AlertDialog.Builder(mCtx);
		final EditText editText = new EditText(mCtx);
		editDialog.setTitle("Please enter some words :");
		editDialog.setIcon(getResources().getDrawable(R.drawable.inset01));

		editText.setLayoutParams(params);
		editText.setLines(4);
		
		switch (who) {
		case 0:
		{
			editText.setHint("ex. \u2665Happy Birthday\u2665");
		}break;
		
		case 1:
		{
			editText.setHint("ex. \u2665Happy Birthday\u2665");
		}break;
		}
	
		linearLayout.addView(editText);
		
		editDialog.setView(linearLayout);
		editDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						switch (who) {
						case 0: {
							
							// Empty input shows a toast and calls stopdialog with true so the
							// dialog stays for another try.
							if (editText.getText().length() > 0) {
							
								// Clearing and nulling layout frees the shared ad view for
								// BirthdaySetActivity and makes onResume attach it again when this
								// screen returns.
								if (layout != null) {
									layout.removeAllViews();
									layout = null;
								}	
								
								Intent intent = new Intent();
								intent.setClass(mCtx, BirthdaySetActivity.class);
								
								// The next screen gets the card index, a constant 2 under ce, and
								// the entered text.
								intent.putExtra("number", who);
								intent.putExtra("ce", 2);
								intent.putExtra("text", editText.getText().toString());
								startActivity(intent);
								stopdialog(dialog, false);
							
							} else {

								Toast.makeText(mCtx, "Please enter some words",
										Toast.LENGTH_LONG).show();
								stopdialog(dialog, true);
							}

						}break;
						
						case 1: {
							
							if (editText.getText().length() > 0) {
								
								if (layout != null) {
									layout.removeAllViews();
									layout = null;
								}	
								
								Intent intent = new Intent();
								intent.setClass(mCtx, BirthdaySetActivity.class);
								
								intent.putExtra("number", who);
								intent.putExtra("ce", 2);
								intent.putExtra("text", editText.getText().toString());
								startActivity(intent);
								stopdialog(dialog, false);
							
							} else {

								Toast.makeText(mCtx, "Please enter some words",
										Toast.LENGTH_LONG).show();
								stopdialog(dialog, true);
							}

						}break;
						}
					}
				});
		editDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Passing false restores the flag, so Cancel closes the dialog even after
						// an empty OK kept it open.
						stopdialog(dialog, false);
					}
				});
		editDialog.show();
	}
	
	private OnClickListener click_a01 = new OnClickListener() {
		public void onClick(View v) {
			
			// Scrolls by -3 pixels (spacing plus one) before the left key event, which then moves
			// the selection one card; the other arrow does the same to the right.
			mGallery.onScroll(null, null, -1 * (spacing + 1), 0);
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}
	};

	private OnClickListener click_a02 = new OnClickListener() {
		public void onClick(View v) {
			
			mGallery.onScroll(null, null, spacing + 1, 0);
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	};
	
	@Override
	protected void onResume() {
		
		// Only attaches when layout is null, so repeated resumes without leaving do not add the
		// view twice. Any exception, such as a failed cast or the view already having a parent, is
		// swallowed and the screen runs without the ad.
		if (layout == null) {
			try {
				
				layout = (LinearLayout) this.findViewById(R.id.mainLayout);
				ApplicationAdwhirlMotherEN mApplicationAdwhirl = (ApplicationAdwhirlMotherEN) getApplication();
				AdWhirlLayout mAdWhirlLayout = mApplicationAdwhirl.adWhirlLayout;
				if (mAdWhirlLayout != null)
					layout.addView(mAdWhirlLayout);
			} catch (Exception e) {
			}
		}
		super.onResume();
	}

	// Flips the dialog's private mShowing flag: true keeps the dialog open
	// after a button press, false lets it close normally.
	private void stopdialog(DialogInterface dialog, Boolean keepOpen) {
		// The field is looked up by reflection on the superclass of the dialog's class; if it is
		// not found or cannot be set, the stack trace is printed and the flag stays as it was.
		if (keepOpen) {
			try {

				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {

				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, true);
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: it detaches the ad, opens StartActivity and finishes, the same as the
		// back button; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layout != null) layout.removeAllViews();

			Intent intent = new Intent();
			intent.setClass(mCtx, StartActivity.class);
			startActivity(intent);
			mCtx.finish();		
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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
