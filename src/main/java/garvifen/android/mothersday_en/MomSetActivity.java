/*
 * Shows a greeting card: one of four backgrounds chosen by the "number" extra, with the "text"
 * extra laid over it in a TextView whose colour, position and line breaks depend on that number
 * and on the "ce" extra. Text placement waits for the first global layout, because its margins are
 * scaled from the image view's measured size. Save and Send both render the card layout into a
 * bitmap and write it as a numbered PNG under /sdcard/SweetyCard. The number comes from a counter
 * row read through the GameProvider cursor. Send then passes the PNG bytes and the file path to a
 * share dialog along with the Facebook client. Cancel, Back and onDestroy release the shared ad
 * view, the cursor and the provider.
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

public class MomSetActivity extends Activity {
	
	private Activity mCtx = this;
	private ImageView mView;
	private TextView mText;
	private LinearLayout.LayoutParams params;
	private DisplayMetrics phone_view;
	/**
	 * Pixels per layout-grid unit across and down. They are set once on the first layout and stay
	 * zero until then.
	 */
	private float mx,my;
	private LinearLayout textlayout;
	private String text;
	/**
	 * Template index 0 to 3. It stays 0 when the extra is missing, which picks the first
	 * background and layout.
	 */
	private int number;
	private RelativeLayout mRelativeLayout;
	/**
	 * Line-break mode for template 1: 1 uses short chunks and any other value uses longer ones. It
	 * defaults to 1 when the extra is absent.
	 */
	private int mCE = 1;
	/**
	 * Replaced on every save by the numbered file name; the share dialog receives whatever was
	 * last written here.
	 */
	private String path="/sdcard/SweetyCard/SweetyCard0.png";
	/**
	 * Becomes true after the first successful PNG write. Save and Send both check it, so a card is
	 * written at most once per screen.
	 */
	private Boolean isSave=false;
	/**
	 * Set when the user leaves for wireless settings, so onResume can report the network state on
	 * return.
	 */
	private Boolean mInternet = false;
	private SenderAdapter mSenderAdapter;
	private Facebook mFacebook;
	private LinearLayout layout;
	private ImageView mSave,mSend,mCancel;
	private GameProvider mGameProvider;
	/**
	 * Rows from the provider's select(); row 0, column 1 holds the save counter. It stays open for
	 * the life of the screen and is closed on Cancel, Back or destroy.
	 */
	private Cursor mCursor;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        phone_view = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(phone_view);
        setContentView(R.layout.mom_set); 
        
        // Each extra is optional, and any that is absent keeps the field default above.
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
       
        mView=(ImageView)findViewById(R.id.view);       
        // A number outside 0 to 3 sets no drawable here.
        switch (number) {
		case 0:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.moms01));
			break;
		case 1:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.moms02));
			break;
		case 2:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.moms03));
			break;
		case 3:
			mView.setImageDrawable(getResources().getDrawable(R.drawable.moms04));
			break;
		}
       
        
        
        mRelativeLayout=(RelativeLayout)findViewById(R.id.take);
        textlayout = (LinearLayout)findViewById(R.id.textlayout);//取得textview擺放位置
        mSave = (ImageView)findViewById(R.id.save);
        mSend = (ImageView)findViewById(R.id.send);
        mCancel = (ImageView)findViewById(R.id.cancel);
        mSave.setOnClickListener(click_save);
        mSend.setOnClickListener(click_send);
        mCancel.setOnClickListener(click_cancel);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);//建立文字參數 fill_parent:全螢幕
        mText = new TextView(mCtx);//建立textview     
        // The listener fires on every layout pass, but isFirst limits text placement to one run. A
        // second addView of the same mText would throw, because it already has a parent.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			boolean isFirst=true;
			public void onGlobalLayout() {
				if(isFirst){
					isFirst=false;
					// Scale factors from a 425 by 650 layout grid to the view's real pixels; every
					// margin in textsize_540 is given in grid units. Example: an 850 px wide view
					// gives mx = 2.0, so a left margin of 34 becomes 68 px.
					mx = mView.getWidth()/425f;
					my = mView.getHeight()/650f;	
					Find();
				}
				
			}
		});
        mFacebook = new Facebook(getString(R.string.facebook_app_id));
        
        mGameProvider = new GameProvider(this);// 遊戲的資料庫	
		// Kept open so the counter can be requeried on each save.
		mCursor =mGameProvider.select();	
		try
		{
			layout=(LinearLayout)findViewById(R.id.mainLayout);
			// The ad view lives on the Application object and is shared across screens. If the
			// cast or addView throws, for example while the view is still attached elsewhere, the
			// screen simply shows no ad.
			ApplicationAdwhirlMotherEN mApplicationAdwhirl=(ApplicationAdwhirlMotherEN)getApplication();
			AdWhirlLayout mAdWhirlLayout=mApplicationAdwhirl.adWhirlLayout;			
			if(mAdWhirlLayout!=null)
			{
				layout.addView(mAdWhirlLayout);
			}	
		}catch(Exception e){}
    }
    /**
     * Renders the card layout, advances the counter, writes the PNG and shows a toast, but only
     * while isSave is false. Once a save has succeeded, taps only report that the card was saved.
     */
    private OnClickListener click_save = new OnClickListener()
	{
		public void onClick(View v) 
		{	
			if(isSave==false)
			{
				// The bitmap is taken before the counter work, from the layout's current width and
				// height.
				Bitmap b = getBitmapFromView(mRelativeLayout);
           	     mRelativeLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                 	// With no rows, insert(1) is called and the cursor requeried. Otherwise column
                 	// 1 of row 0 is read and update receives one more: a stored 3 sends 4.
                 	if(mCursor.getCount()==0 )
             	   {
                 		mGameProvider.insert(1);
                 		mCursor.requery();
             	   }
                 	else
                 	{
                 		mCursor.moveToPosition(0);
                 		
                         int i=mCursor.getInt(1); 
   	             		mGameProvider.update(1,i+1);
           	     		mCursor.requery();
   	             	}   
                 	// The cursor is moved back to row 0 after the requery before reading, and the
                 	// value read names the file: 4 gives SweetyCard4.png.
                 	mCursor.moveToPosition(0);
             		int j=mCursor.getInt(1); 
             		mCursor.requery();
           	     path="/sdcard/SweetyCard/SweetyCard"+String.valueOf(j)+".png";	
           	     new File(new File(path).getParent()).mkdirs();//先建立資料路徑
           	   
        	     File myCaptureFile = new File(path);
                 // Any exception while opening or writing the file ends in the failure toast.
                 // isSave then stays false, so a later tap tries again with the next counter
                 // value.
                 try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile)))
                 {
         			b.compress(Bitmap.CompressFormat.PNG, 100, bos);			
         			bos.flush();
         			bos.close();
         			 Toast.makeText(mCtx, "Saved.", Toast.LENGTH_LONG).show();
         			// Set only once the file is written. Later taps only show the toast and never
         			// write a second file from this screen.
         			isSave=true;
         		 } 
                 catch (Exception e) 
         		 {
         			 Toast.makeText(mCtx, "Save failed.", Toast.LENGTH_LONG).show();
         		 }
			}
			else
           {
           	 Toast.makeText(mCtx, "Saved to SD card.", Toast.LENGTH_LONG).show();	
           }				
		}
		
	};
	
	private OnClickListener click_send = new OnClickListener()
	{
		// Send needs an active network, then makes sure the card has a saved file, then opens the
		// share dialog.
		public void onClick(View v) {
			Toast.makeText(mCtx, "Loading", Toast.LENGTH_LONG).show();
			// Created on the first send and reused after that.
			if (mSenderAdapter == null) {
				mSenderAdapter = new SenderAdapter(mCtx);
			}
			// Without a network, a dialog offers the wireless settings and the send stops here.
			// The user has to tap Send again after coming back.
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
									// Lets onResume show whether the connection came up.
									mInternet=true;
								mCtx.startActivity(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS));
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
				return;
			}
			// If Save was not tapped earlier, the file is written here without the "Saved." toast,
			// and path then points at the new file.
			if (!isSave) {
				save_send();
			}
			// A card that could not be written is not sent.
			if (!isSave) {
				return;
			}
			// The card is rendered again and PNG-encoded in memory, so the share dialog gets both
			// the bytes and the file path of the same image.
			byte[] pic = getBytesFromBitmap(getBitmapFromView(mRelativeLayout));// 自定義的方法
			mRelativeLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			ShareHelper.showPhotoShareDialog(mCtx, mSenderAdapter, mFacebook,
					getString(R.string.app_name),
					getString(R.string.app_description), pic, path);
			mRelativeLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}
	};
	/**
	 * Same release steps as Back. Detaching the ad view lets another screen add it, since a view
	 * that has a parent cannot be added again.
	 */
	private OnClickListener click_cancel = new OnClickListener()
	{
		@Override
		public void onClick(View v) {				
			if(layout!=null)
			{
				layout.removeAllViews();
			}	
			mCursor.close();
			mGameProvider.close();
			mView=null;
			mText =null;
			textlayout=null;
			mCtx.finish();			
		}
	};
    /**
     * Same counter and file steps as click_save, but without the success toast or its own isSave
     * check. Callers read isSave afterwards to learn whether the write worked.
     */
    private void save_send()//儲存
    {
    	Bitmap b = getBitmapFromView(mRelativeLayout);
   	     mRelativeLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        	if(mCursor.getCount()==0 )
    	   {
        		mGameProvider.insert(1);
        		mCursor.requery();
    	   }
        	else
        	{
        		mCursor.moveToPosition(0);
        		
                int i=mCursor.getInt(1); 
	             		mGameProvider.update(1,i+1);
  	     		mCursor.requery();
     	}   
	     		mCursor.moveToPosition(0);
        		int j=mCursor.getInt(1); 
        		mCursor.requery();
   	     path="/sdcard/SweetyCard/SweetyCard"+String.valueOf(j)+".png";	
   	     new File(new File(path).getParent()).mkdirs();//先建立資料路徑
   	   
	     File myCaptureFile = new File(path);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile)))
        {
			b.compress(Bitmap.CompressFormat.PNG, 100, bos);			
			bos.flush();
			bos.close();
			isSave=true;
		} 
        catch (Exception e) 
		{
			Toast.makeText(mCtx, "Save failed.", Toast.LENGTH_LONG).show();
		}
    }
    /**
     * Re-measures and lays out the view at its current size with exact specs, then draws it into a
     * new ARGB_8888 bitmap. A width or height of zero makes createBitmap throw, so this only works
     * after the view has been laid out.
     */
    public static Bitmap getBitmapFromView(View view) {  
        int width = view.getWidth();  
        int height = view.getHeight();  
        //首先佈局需要sd根據子元素尺寸來確定,不然如果單獨生成一個View的話要確定子類元素尺寸  
        //父控制元件會裁剪子類元素  
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width,  
                View.MeasureSpec.EXACTLY);  
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height,  
                View.MeasureSpec.EXACTLY);  
        view.measure(widthSpec, heightSpec);  
        view.layout(0, 0, width, height);  
  
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(bitmap);  
        // draw paints in the view's own coordinates, so the bitmap covers width by height from the
        // view's top-left corner.
        view.draw(canvas);  
  
        return bitmap;  
    }  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Hands activity results to the Facebook client so a login started from the share
			// dialog can finish; any failure is only logged.
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	/**
	 * PNG is lossless, so quality 100 has no effect. The whole image is held in memory as one byte
	 * array.
	 */
	public static byte[] getBytesFromBitmap(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
	}
	protected void onResume()
	{
		super.onResume();
		// Runs only after a trip to settings from the send dialog: it reports the network state
		// once and clears the flag.
		if(mInternet==true)
		{
			if (IOUtils.isNetworkActive(getApplicationContext())) 
			{
				Toast.makeText(mCtx, "Connected", Toast.LENGTH_LONG).show();
				mInternet=false;
			}
			else
			{
				Toast.makeText(mCtx, "Connection failed", Toast.LENGTH_LONG).show();
				mInternet=false;
			}
		}
	}
	/**
	 * Runs once from the first layout pass, after mx and my are set. textsize_540 must run first
	 * so that params carry the template's margins and gravity when the TextView is added.
	 */
	private void Find()
    {	
		textsize_540();
		mText.setLayoutParams(params); //將屬性給文字
		textlayout.addView(mText,params); //添加進textlayout		
    }
	/**
	 * Styles mText for the current template: colour, gravity, margins in 425 by 650 grid units
	 * scaled by mx and my, line spacing, line limit and text size. Only template 1 breaks lines
	 * itself; the others let the TextView wrap within their setMaxLines limit.
	 */
	private void textsize_540()
	{
		switch(number)
		{
			case 0:
				 mText.setTextColor(getResources().getColor(R.color.mom_1));	                 
				 params.gravity=Gravity.LEFT;
		         // Margins are given as left, top, right, bottom. With my at 2.0 the top margin is
		         // 246 px.
		         params.setMargins((int)(34*mx),(int)(123*my), (int)(24*mx),0);//+左上右下- 
		         // Adds 2.7 px to each line and scales line height by 1.35.
		         mText.setLineSpacing(2.7f, 1.35f);
		         mText.setGravity(Gravity.LEFT);
		         mText.setMaxLines(4);
		         // Both branches set the same text, so ce makes no difference for this template.
		         if(mCE==1)
                 {                	 	                	
                	mText.setText(text);
                	
                 }
                 else
                 {          
                	 
                	 mText.setText(text);
                 	
                 }   
		         mText.setTextSize(22);
				break;
			case 1:
				 mText.setTextColor(getResources().getColor(R.color.mom_2));	                 
				 params.gravity=Gravity.RIGHT;
		         params.setMargins((int)(0*mx),(int)(100*my), (int)(22*mx),0);//+左上右下- 
		         mText.setLineSpacing(2.9f, 1.45f);
		         mText.setGravity(Gravity.RIGHT);
		         mText.setMaxLines(7);
		         // With ce 1 the text is cut at fixed offsets into lines of 9, 9, 6, 5, 5, 6 and
		         // up to 5 characters. For example, 20 characters fall in the under-25 branch and
		         // come out as lines of 9, 9 and 2. text is read without a null check here, so it
		         // must be set.
		         if(mCE==1)
                 { 
		        	 	if(text.length()<10)
		        	 	{
		        	 		mText.setText(text);
		        	 	}
		        	 	else if(text.length()<19)
		        		{
		        			String a=text.substring(0, 9);
		        			String b=text.substring(9,text.length());
		        			mText.setText(a+"\n"+b);		        	 		
		        		}
		        		else if(text.length()<25)
		        		{
		        			String a=text.substring(0, 9);
		        			String b=text.substring(9, 18);
		        			String c=text.substring(18,text.length());
		        			mText.setText(a+"\n"+b+"\n"+c);		        	 		
		        		}
		        		else if(text.length()<30)
		        		{
		        			String a=text.substring(0, 9);
		        			String b=text.substring(9, 18);
		        			String c=text.substring(18,24);
		        			String d=text.substring(24,text.length());
		        			mText.setText(a+"\n"+b+"\n"+c+"\n"+d);		        	 		
		        		}
		        	 	else if(text.length()<35)
		        		{
		        			String a=text.substring(0, 9);
		        			String b=text.substring(9, 18);
		        			String c=text.substring(18,24);
		        			String d=text.substring(24,29);
		        			String e=text.substring(29,text.length());
		        			mText.setText(a+"\n"+b+"\n"+c+"\n"+d+"\n"+e);		        	 		
		        		}
		        	 	else if(text.length()<41)
		        		{
		        			String a=text.substring(0, 9);
		        			String b=text.substring(9, 18);
		        			String c=text.substring(18,24);
		        			String d=text.substring(24,29);
		        			String e=text.substring(29,34);
		        			String f=text.substring(34,text.length());
		        			mText.setText(a+"\n"+b+"\n"+c+"\n"+d+"\n"+e+"\n"+f);		        	 		
		        		}
		        		else
		        		{
		        			// For 41 or more characters, the last line runs from character 40 up
		        			// to 45, so anything past the 45th character is dropped. Fifty
		        			// characters lose the final 5.
		        			String a=text.substring(0, 9);
		        			String b=text.substring(9, 18);
		        			String c=text.substring(18,24);
		        			String d=text.substring(24,29);
		        			String e=text.substring(29,34);
		        			String f=text.substring(34,40);
		        			String g;
		        			if(text.length()==41)
		        				{g=text.substring(40, 41);}
		        			else if(text.length()==42)
	        					{g=text.substring(40, 42);}
	        				else if(text.length()==43)
        						{g=text.substring(40, 43);}
        					else if(text.length()==44)
    	        				{g=text.substring(40, 44);}
    	        			else
    	        				{g=text.substring(40, 45);}
		        			mText.setText(a+"\n"+b+"\n"+c+"\n"+d+"\n"+e+"\n"+f+"\n"+g);		        	 					        	 		
		        		}                	
                 }
                 else
                 {  
                	 // Other ce values use longer lines of 17, 18, 11, 9, 9, 12 and up to 9
                	 // characters. Forty characters give lines of 17, 18 and 5.
                	 if(text.length()<18)
        	 		{
        	 			mText.setText(text);
        	 		}        				
        			else if(text.length()<36)
        			{
        				String a=text.substring(0, 17);
        				String b=text.substring(17, text.length());
        				mText.setText(a+"\n"+b);			
        			}
        			else if(text.length()<47)
        			{
        				String a=text.substring(0, 17);
        				String b=text.substring(17, 35);
        				String c=text.substring(35, text.length());
        				mText.setText(a+"\n"+b+"\n"+c);		        			
        			}
        			else if(text.length()<56)
        			{
        				String a=text.substring(0, 17);
        				String b=text.substring(17, 35);
        				String c=text.substring(35, 46);
        				String d=text.substring(46, text.length());
        				mText.setText(a+"\n"+b+"\n"+c+"\n"+d);		        			
        			}
        			else if(text.length()<65)
        			{
        				String a=text.substring(0, 17);
        				String b=text.substring(17, 35);
        				String c=text.substring(35, 46);
        				String d=text.substring(46, 55);
        				String e=text.substring(55, text.length());
        				mText.setText(a+"\n"+b+"\n"+c+"\n"+d+"\n"+e);        			
        			}
        			else if(text.length()<77)
        			{
        				String a=text.substring(0, 17);
        				String b=text.substring(17, 35);
        				String c=text.substring(35, 46);
        				String d=text.substring(46, 55);
        				String e=text.substring(55, 64);
        				String f=text.substring(64, text.length());
        				mText.setText(a+"\n"+b+"\n"+c+"\n"+d+"\n"+e+"\n"+f);			
        			}
        			else
        			{
        				// From 77 characters on, the last line runs from 76 up to 85, so text
        				// beyond 85 characters is not shown.
        				String a=text.substring(0, 17);
        				String b=text.substring(17, 35);
        				String c=text.substring(35, 46);
        				String d=text.substring(46, 55);
        				String e=text.substring(55, 64);
        				String f=text.substring(64, 76);
        				String g;
        				if(text.length()==77)
        				{g=text.substring(76, 77);}
        				else if(text.length()==78)
    					{g=text.substring(76, 78);}
    				else if(text.length()==79)
						{g=text.substring(76, 79);}
    				else if(text.length()==80)
        				{g=text.substring(76, 80);}
        			else if(text.length()==81)
        				{g=text.substring(76, 81);}
        			else if(text.length()==82)
    					{g=text.substring(76, 82);}
    				else if(text.length()==83)
						{g=text.substring(76, 83);}
    				else if(text.length()==84)
    					{g=text.substring(76, 84);}
    			else
        				{g=text.substring(76, 85);}
        				mText.setText(a+"\n"+b+"\n"+c+"\n"+d+"\n"+e+"\n"+f+"\n"+g);			
        			}
                 }   
		         // setTextSize with a bare number is in scaled pixels.
		         mText.setTextSize(22);
				break;
			case 2:
				 mText.setTextColor(getResources().getColor(R.color.mom_3));	                 
				 params.gravity=Gravity.LEFT;
		         params.setMargins((int)(107*mx),(int)(190*my), (int)(85*mx),0);//+左上右下- 
		         mText.setLineSpacing(2.7f, 1.35f);
		         mText.setGravity(Gravity.LEFT);
		         mText.setMaxLines(5);
		         if(mCE==1)
                 {                	 	                	
                	mText.setText(text);                	
                 }
                 else
                 {          
                	 
                	 mText.setText(text);                 	
                 }                 
		         mText.setTextSize(22);
				break;
			case 3:	
				 mText.setTextColor(getResources().getColor(R.color.mom_4));	                 
				 params.gravity=Gravity.LEFT;
		         // Template 3 puts the text low on the card: with my at 2.0 the top margin is 770
		         // px.
		         params.setMargins((int)(50*mx),(int)(385*my), (int)(40*mx),0);//+左上右下- 
		         mText.setLineSpacing(2.5f, 1.25f);
		         mText.setGravity(Gravity.LEFT);
		         mText.setMaxLines(3);
		         if(mCE==1)
                 {                	 	                	
                	mText.setText(text);                	
                 }
                 else
                 {          
                	 
                	 mText.setText(text);               	
                 }                
		         mText.setTextSize(22);
				break;
		}
		
	}
	/**
	 * Back does the same cleanup as Cancel and returns true so the key is not handled again; other
	 * keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(layout!=null)
			{
				layout.removeAllViews();
			}		
			mCursor.close();
			mGameProvider.close();
			mView=null;
			mText =null;
			textlayout=null;
			mCtx.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
