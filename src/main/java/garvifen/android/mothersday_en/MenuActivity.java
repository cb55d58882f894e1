/*
 * Shows a full-screen main menu as a gallery of five buttons that repeats without end, and acts on
 * whichever button is tapped while it sits in the centre. The start and picture buttons open other
 * screens, about and credits fade in overlays, and exit asks for confirmation. The arrow buttons
 * step the gallery, and the share button either opens a share dialog or sends the user to wireless
 * settings, with onResume reporting the result on return. A cursor and provider opened at startup,
 * plus an ad view borrowed from the application object, are released on every way out.
 */
package garvifen.android.mothersday_en;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.facebook.android.Facebook;

import garvifen.android.model.GameProvider;
import garvifen.android.model.IOUtils;
import garvifen.android.model.SenderAdapter;
import garvifen.android.model.ShareHelper;

public class MenuActivity extends Activity {
	
	/**
	 * Lets the anonymous listeners below use the activity as a Context and finish it.
	 */
	private Activity ctx = this;
	/**
	 * Used by the arrow buttons to size their nudge: (2 + 1) gives a scroll of 3 pixels either
	 * way.
	 */
	private int spacing = 2;
	/**
	 * Set only when the user leaves for wireless settings from the share prompt, so onResume shows
	 * its connection toast once per trip.
	 */
	private Boolean internet = false;
	
	private Gallery Menugallery;
    
    private ImageView Back;
    private ImageView Next;
    private ImageView Share;
    
    private RelativeLayout about_dialog;
	private RelativeLayout credits_dialog;
    
    /**
     * Opened once in Find from m_game.select() and read when the picture button is tapped; it must
     * be closed together with m_game before the activity goes away.
     */
    private Cursor c;
    private GameProvider m_game;
    
    private Facebook mFacebook;
    
    private AlertDialog.Builder exit_dialog;
    
    private SenderAdapter mSenderAdapter;
    
    private LinearLayout layout;
    
    private DisplayMetrics phone_view;

    /**
     * Offset added to the gallery's starting position; for example sel = 2 gives 1073741827, and
     * 1073741827 % 5 = 2, so the picture button starts centred.
     */
    private int sel = 0;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		phone_view = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(phone_view);
		
		// Screens under 400 pixels tall get the small layout; both layouts must hold every id that
		// Find and onCreate look up.
		if (phone_view.heightPixels < 400)
        {
        	setContentView(R.layout.menu_small);
        }
		else
        {
			setContentView(R.layout.menu);
        }
		
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("sel"))
            	sel = extras.getInt("sel");
        }
        
        // Find needs the content view set above, and Dialog builds the exit dialog before any tap
        // or Back press can show it.
        Find();
        Dialog();
        
        // The ad view is shared through the application object; any exception here, such as the
        // view still having a parent, is swallowed so the menu still shows without the ad.
        try {
        	
        	layout = (LinearLayout) findViewById(R.id.mainLayout);
    		ApplicationAdwhirlMotherEN mApplicationAdwhirl = (ApplicationAdwhirlMotherEN) getApplication();
    		AdWhirlLayout mAdWhirlLayout = mApplicationAdwhirl.adWhirlLayout;
    		if(mAdWhirlLayout != null)
    			layout.addView(mAdWhirlLayout);
    		
    	} catch (Exception e) {
    	}
    }
    
    private void Find(){
    	Back = (ImageView)findViewById(R.id.back);
    	Next = (ImageView)findViewById(R.id.next);
    	Share = (ImageView)findViewById(R.id.share);
    	
    	about_dialog = (RelativeLayout)findViewById(R.id.about_dialog);
    	about_dialog.setOnClickListener(click_about_dialog);
    	
    	credits_dialog = (RelativeLayout)findViewById(R.id.credits_dialog);
    	credits_dialog.setOnClickListener(click_credits_dialog);
    	
    	// Login results for this client come back through onActivityResult.
    	mFacebook = new Facebook(getString(R.string.facebook_app_id));
    	
    	Back.setOnClickListener(click_back);
    	Next.setOnClickListener(click_next);
    	Share.setOnClickListener(click_share);
    	
        Menugallery = (Gallery)findViewById(R.id.Menugallery);
        Menugallery.setAdapter(new ImageAdapter(this));
        
        // An alpha of 255 keeps the side buttons fully opaque instead of dimmed.
        Menugallery.setUnselectedAlpha(255);
        Menugallery.setFadingEdgeLength(0);
        // Start near the middle of the endless list, on a multiple of the item count
        Menugallery.setSelection(Integer.MAX_VALUE / 2 + 2 + sel);
        Menugallery.setSpacing(0);
        Menugallery.setOnItemClickListener(click);
        
        m_game = new GameProvider(this);
    	c = m_game.select();
    }
    
    private OnItemClickListener click = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap on a side item does nothing here; only the item already selected acts.
			if (parent.getSelectedItemPosition() == position) {
	    		// The remainder follows the adapter's image order: 0 start, 1 about, 2 picture, 3
	    		// credits, 4 exit.
	    		switch (position % 5) {
				case 0:
				{
					// Empties the layout so the shared ad view is detached before leaving.
					if(layout != null){
						layout.removeAllViews();
					}
					
					Intent intent = new Intent();
					intent.setClass(ctx, StartActivity.class);
					startActivity(intent);
					// Cursor and provider are closed before finish so nothing is left open.
					c.close();
					m_game.close();
					ctx.finish();
				}
					break;

				case 1:
					showView(ctx, about_dialog, R.anim.dialog_enter);
					break;
					
				case 2:
				{
					// Stays 0 when the cursor has no rows; otherwise it takes column 1 of the
					// first row and passes it to the picture screen.
					int Number = 0;
					if (c.getCount() != 0) {
						c.moveToPosition(0);
						Number = c.getInt(1);
						c.requery();
					}
		    		
		    		if(layout != null){
						layout.removeAllViews();
					}
		    		
					Intent intent = new Intent();
			    	intent.setClass(ctx, PictureActivity.class);
			    	intent.putExtra("number", Number);
					startActivity(intent);
					c.close();
					m_game.close();
					ctx.finish();
				}
					break;

				case 3:
					showView(ctx, credits_dialog, R.anim.dialog_enter);
					break;
					
				case 4:
				{
					// Same dialog that the Back key shows.
					exit_dialog.show();
				}
					break;
	    		}	
			}
		}
	};
	
	/**
	 * A tap anywhere on the about overlay plays the exit animation and hides it.
	 */
	private OnClickListener click_about_dialog = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideView(ctx, about_dialog, R.anim.dialog_exit);
		}
	};
	
	private OnClickListener click_credits_dialog = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideView(ctx, credits_dialog, R.anim.dialog_exit);
		}
		
	};
	
	private OnClickListener click_back = new OnClickListener() {
    	
    	@Override
    	public void onClick(View view) {
    		// Nudges the gallery 3 pixels left, then sends a left key so the selection moves back
    		// one button.
    		Menugallery.onScroll(null, null, (spacing + 1) * -1, 0);
    		Menugallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
    	}
    };
    
    private OnClickListener click_share = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Created on the first share tap and reused after that.
			if(mSenderAdapter == null){
	    		mSenderAdapter = new SenderAdapter(ctx);
	    	}
			
			// When offline, a dialog offers to open wireless settings instead of sharing.
			if(!IOUtils.isNetworkActive(getApplicationContext())){
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setCancelable(true);
				builder.setTitle(R.string.connect_failed);
				builder.setMessage(R.string.no_network_connection);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set before leaving so onResume knows to check the connection.
						internet = true;
						ctx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
				
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
			else{
				ShareHelper.showShareDialog(ctx, mSenderAdapter, mFacebook, getString(R.string.app_name), getString(R.string.app_description));
			}
		}
    };
	
    private OnClickListener click_next = new OnClickListener() {
    	
    	@Override
    	public void onClick(View view) {
    		// Mirror of the back arrow: a 3-pixel nudge right, then a right key.
    		Menugallery.onScroll(null, null, 1  + spacing, 0);
    		Menugallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    	}
    };
    
    /**
     * Starts the animation before making the view visible; hideView sets GONE right after starting
     * its exit animation.
     */
    public static void showView(Context mContext, View view, int anim) {
		Animation mShowAnimation = AnimationUtils.loadAnimation(mContext, anim);
		view.startAnimation(mShowAnimation);
		view.setVisibility(View.VISIBLE);
	}
	
	public static void hideView(Context mContext, View view, int anim) {
		Animation mHideAnimation = AnimationUtils.loadAnimation(mContext, anim);
		view.startAnimation(mHideAnimation);
		view.setVisibility(View.GONE);
	}

    /**
     * Reports Integer.MAX_VALUE items and maps each position onto the five images by modulo, so
     * the gallery appears endless.
     */
    public class ImageAdapter extends BaseAdapter {
    	
    	private Context myContext;
        private LayoutInflater mInflater;
        private int selectId = -1;
        
        private int[] myImageIds = {
        		R.drawable.bt_start,
        		R.drawable.bt_about,
        		R.drawable.bt_picture,
        		R.drawable.bt_credits,
        		R.drawable.bt_exit
        	};

        public ImageAdapter(Context context) {
        	myContext = context;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }
        
        public int getRealCount(){
        	return myImageIds.length;
        }
        
        public void setSelectId(int id){
        	this.selectId = id;
        	notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            // Returns the image index, for example position 1073741827 gives 2.
            return position % myImageIds.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is built on every call; convertView is not reused.
            ImageView i = new ImageView(myContext);
            i.setImageResource(myImageIds[position % myImageIds.length]);
            i.setAdjustViewBounds(true);
            i.setScaleType(ImageView.ScaleType.FIT_CENTER);
            i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
            return i;
        }

        /**
         * Halves for each step away from centre: offset 0 gives 1, ±1 gives 0.5, ±2 gives 0.25.
         */
        public float getScale(boolean focused, int offset) {
            /* Formula: 1 / (2 ^ |offset|) */
            return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
        }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Hands the result to the Facebook client to complete a login; any exception is
			// printed and ignored.
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Acts only after a trip to wireless settings, then clears the flag.
		if (internet) {
			if (IOUtils.isNetworkActive(getApplicationContext())) {
				Toast.makeText(ctx, "Connected", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ctx, "Connection failed", Toast.LENGTH_LONG).show();
			}
			internet = false;
		}
	}
    
    /**
     * Confirming exit releases the cursor and provider and detaches the ad view before finishing.
     */
    private DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {

    	@Override
    	public void onClick(DialogInterface dialog, int which) {
    		c.close();
			m_game.close();
    		
			if(layout != null){
				layout.removeAllViews();
			}
			
    		ctx.finish();
    	}
    };
    
    private DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {

    	@Override
    	public void onClick(DialogInterface dialog, int which) {
    	}
    };
    
    /**
     * Kept as a builder, so each show() call creates a fresh dialog from the same message and
     * buttons.
     */
    private void Dialog(){   	      
    	exit_dialog = new AlertDialog.Builder(ctx);
    	exit_dialog.setMessage("You are leaving. Are you sure?");
    	exit_dialog.setPositiveButton("Yes",yes);
    	exit_dialog.setNegativeButton("No",no);
    }
    
    /**
     * Back first closes an open about overlay, then an open credits overlay, and otherwise asks to
     * exit; it is always consumed, while other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean isDown;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// isShown is true only while the overlay and all its ancestors are visible.
    		if(about_dialog.isShown()){
    			hideView(ctx, about_dialog, R.anim.dialog_exit);
    		}
    		else if(credits_dialog.isShown()){
    			hideView(ctx, credits_dialog, R.anim.dialog_exit);
    		}
    		else{
    			exit_dialog.show();
    		}
			isDown = true;
		} else {
			isDown = super.onKeyDown(keyCode, event);
		}
    	return isDown;
	}

	@Override
	protected void onDestroy() {
		// Rotation or the system can end this screen without a button or Back, so the shared ad
		// view, the cursor and the provider are let go here too.
		if (layout != null) {
			layout.removeAllViews();
		}
		c.close();
		m_game.close();
		super.onDestroy();
	}
}
