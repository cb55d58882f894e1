/*
 * Runs a splash screen that fades the logo in, holds it for 1.5 seconds, fades it out, then opens
 * MenuActivity and finishes. The turn counter ties these steps together, since the same ShowLogo
 * listener receives the end of both animations. onCreate also writes the fb_icon drawable as a PNG
 * into the SweetyCard folder and asks the application object to build the ad layout that
 * LoveSetActivity later attaches.
 */
package garvifen.android.mothersday_en;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MainActivity extends Activity {
	
	private Activity mCtx = this; 
	/**
	 * 1 while the fade-in runs, 2 while the fade-out runs, and 3 afterwards, so a further end
	 * event does nothing.
	 */
	private int turn = 1;
	private Animation mAnimation;
	private ImageView mPubbyLogo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE); // Remove screen title (Application name)
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		setContentView(R.layout.logo);

		mPubbyLogo = (ImageView)findViewById(R.id.pubby_logo);
		AnimationIn(mPubbyLogo);

		File dirs1 = new File(new File("/sdcard/SweetyCard/SweetyCard.png").getParent());  
		dirs1.mkdirs();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fb_icon);
		File myCaptureFile = new File("/sdcard/SweetyCard/SweetyCard.png");
		// Write errors are ignored, so the splash screen carries on.
		try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();		
		} catch (Exception e) {
		}
		
		ApplicationAdwhirlMotherEN mApplicationAdwhirl = (ApplicationAdwhirlMotherEN) getApplication();
		mApplicationAdwhirl.initAdWhirlLayout(mCtx);

	}
	

	private void AnimationIn(ImageView img) {
		mAnimation = AnimationUtils.loadAnimation(mCtx, R.anim.anim_in);
		img.setAnimation(mAnimation);
		mAnimation.setAnimationListener(ShowLogo);
	}	
	
	private void AnimationOut(ImageView img) {
		mAnimation = AnimationUtils.loadAnimation(mCtx, R.anim.anim_out);
		img.setAnimation(mAnimation);
		mAnimation.setAnimationListener(ShowLogo);
	}
	
	private AnimationListener ShowLogo = new AnimationListener() {
		
		public void onAnimationStart(Animation animation) {
			
		}
		
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		public void onAnimationEnd(Animation animation) {
			// turn 1: fade-in finished, turn 2: fade-out finished
			switch(turn){
			case 1:
				handler(mPubbyLogo);
				break;
			case 2:
				Intent intent = new Intent();
				intent.setClass(mCtx, MenuActivity.class);
				startActivity(intent);
				mCtx.finish();
				turn++;
				break;
			}
		}
	};


	/**
	 * Posts to the main thread's queue; after 1500 ms the logo is hidden and the fade-out starts,
	 * and turn becomes 2 before that animation can end.
	 */
	private void handler(final ImageView img){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			public void run() {
				img.setVisibility(View.INVISIBLE);
				AnimationOut(img);
				turn++;				
			}
		}, 1500);
	}
	
}
