/*
 * Lets the user pick one of two Christmas pictures from a gallery that scrolls as if endless, type
 * a message in a dialog, and open XmasSetActivity with the picture index and the text. The
 * gallery's adapter reports Integer.MAX_VALUE items and folds positions with % 2 onto the two
 * pictures, and who is taken from a position the same way, so it is always 0 or 1. The
 * application's shared ad view is added to the main layout in onResume whenever layout is null,
 * and it is detached before leaving. After a successful OK, layout is also set to null, so coming
 * back re-adds the ad. Both the back image and the Back key return to StartActivity.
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
import android.view.ViewGroup;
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

public class XmasActivity extends Activity {
	//一般
	private Activity mCtx = this;
	private DisplayMetrics phone_view;
	/**
	 * Pixel distance that the arrow buttons pass to Gallery.onScroll. It is not the gallery's own
	 * item spacing, which Find sets to 0.
	 */
	private int spacing = 2;
	//定義變數
	private ImageView mBack;
	private ImageView mSet;
	private ImageView mA01;
	private ImageView mA02;
	private ImageView mMas_up;
	/**
	 * Index of the chosen picture, 0 or 1. A gallery tap or the set button sets it, and the
	 * dialog's OK handler reads it.
	 */
	private int who = 0;
	private Gallery mGallery;
	/**
	 * Null until onResume finds the main layout. It is set back to null after OK starts the next
	 * screen, so the following onResume adds the ad again.
	 */
	private LinearLayout layout;
	
	
	
	
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,     
        	WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.xmas);
        Find();
        
    }

private void Find()
{
    phone_view = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(phone_view);
    if(phone_view.heightPixels<540)
    	shrinkHeader(phone_view.heightPixels);
    if(phone_view.heightPixels>854)
      stretchHeader(phone_view.heightPixels);
    mBack = (ImageView)findViewById(R.id.back);
    mSet = (ImageView)findViewById(R.id.set);
    mA01 = (ImageView)findViewById(R.id.a01);  
    mA02 = (ImageView)findViewById(R.id.a02);  
    mBack.setOnClickListener(click_back);
    mSet.setOnClickListener(click_set);
    mA01.setOnClickListener(click_a01);
    mA02.setOnClickListener(click_a02);
    mGallery = (Gallery) findViewById(R.id.Menugallery);  
    mGallery.setAdapter(new ImageAdapter(this));  
    mGallery.setUnselectedAlpha(255);  
    mGallery.setFadingEdgeLength(0);  
    // Starting in the middle of the huge range lets the user scroll far in either direction.
    // Integer.MAX_VALUE/2+1 is 1073741824, which is even, so the first picture is shown first.
    mGallery.setSelection(Integer.MAX_VALUE/2+1);  
    mGallery.setSpacing(0);  
    mGallery.setOnItemClickListener(pic);
  }

private void stretchHeader(int height){ 
	mMas_up= (ImageView)findViewById(R.id.mas_up); 
	mMas_up.setBackgroundDrawable(getStretchedDrawable(R.drawable.mas_up,height));  
} 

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
	mMas_up= (ImageView)findViewById(R.id.mas_up); 
	mMas_up.setBackgroundDrawable(getShrunkDrawable(R.drawable.mas_up,height));  
} 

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



private View.OnClickListener click_back = new View.OnClickListener() {
	  public void onClick(View v) 
	  {		
		  if(layout!=null)
	 		 layout.removeAllViews();
			Intent intent=new Intent();
	  		intent.setClass(mCtx,StartActivity.class);
	  		startActivity(intent);
	  		mCtx.finish();
      }
	};
private View.OnClickListener click_set = new View.OnClickListener() {
	  public void onClick(View v) 
	  {
		 	// The set button takes the centred picture, and % 2 maps the huge gallery position
		 	// onto the two pictures, just as the adapter does.
		 	who = mGallery.getSelectedItemPosition() % 2;
		 	english();
     }
	};

private View.OnClickListener click_a01 = new View.OnClickListener() {
	  public void onClick(View v) 
	  {

		// Nudges the gallery by -3 pixels, that is (spacing+1)*-1, then sends a left D-pad press
		// to move the selection one item left. a02 does the same to the right.
		mGallery.onScroll(null, null, (spacing+1)*-1, 0); 
		mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	  
      }
	};	

private View.OnClickListener click_a02 = new View.OnClickListener() {
	  public void onClick(View v) 
	  {

		mGallery.onScroll(null, null, (spacing+1), 0); 
		mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		  
      }
	};

private AdapterView.OnItemClickListener pic = new AdapterView.OnItemClickListener() {
    public void onItemClick(
                    AdapterView<?> parentView, View convertView, int position, long id) {
    	who = position % 2;
    	english();
    }
};

/**
 * Builds the message dialog: a four-line EditText inside a 150-pixel-tall wrapper, with a hint
 * chosen by who; both cases set the same hint text.
 */
private void english()
{ 
	LinearLayout linearLayout   =   new LinearLayout(mCtx); 
	  RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams( 
			  RelativeLayout.LayoutParams.FILL_PARENT, 150); 
	  linearLayout.setLayoutParams(param); //加入Layout參數 
	  

	  AlertDialog.Builder  editDialog   =   new   AlertDialog.Builder(mCtx);
	  final EditText editText   =   new   EditText(mCtx); 
	  editDialog.setTitle("Please enter some words :"); 
	  editDialog.setIcon(getResources().getDrawable(R.drawable.inset01));
	  editText.setLayoutParams(new RelativeLayout.LayoutParams   
	                        (RelativeLayout.LayoutParams.FILL_PARENT,   
	                         RelativeLayout.LayoutParams.FILL_PARENT)); 
	  editText.setLines(4);  
	  switch(who)
	  {
	  case 0:
		  editText.setHint("ex. ♥Merry Christmas♥");
		  break;
	  case 1:
		  editText.setHint("ex. ♥Merry Christmas♥"); 
		  break;
	 }
	  
	  
	  linearLayout.addView(editText);
      editDialog.setView(linearLayout); 
      editDialog.setPositiveButton("OK",new   DialogInterface.OnClickListener()   { 
     public   void   onClick(DialogInterface   dialog,   int   which)   
     {     
       // Both pictures take the same path, and only the number extra, which carries who, differs.
       // Empty text shows a toast and calls stopdialog with keepOpen, so the dialog stays up for
       // another try.
       switch(who)
       {
       case 0:
    	   if(editText.getText().length()>0)	
    	   {
    	   if(layout!=null)
    	   {
    		   layout.removeAllViews();
    		   // Setting layout to null, not just clearing it, makes onResume fetch the layout and
    		   // re-add the ad when the user returns from XmasSetActivity. This screen is not
    		   // finished here.
    		   layout=null;
    	   }
           Intent intent=new Intent();
     		intent.setClass(mCtx,XmasSetActivity.class);  
     		intent.putExtra("number", who); 
     		intent.putExtra("ce",2);   
     		intent.putExtra("text",editText.getText().toString());                       
     		startActivity(intent);	    	 	    		    	 
     		// Sets the showing flag back to true so that the button's usual dismissal closes the
     		// dialog.
     		stopdialog(dialog,false);
    	   }else
    	   {
    		   Toast.makeText(mCtx, "Please enter some words", Toast.LENGTH_LONG).show();
    		   stopdialog(dialog,true);
    	   }
    	   break;
       case 1:
    	   if(editText.getText().length()>0)	
    	   {
    		   if(layout!=null)
    	    	{
    	    		   layout.removeAllViews();
    	    		   layout=null;
    	    	}
    	   Intent intent=new Intent();
     			intent.setClass(mCtx,XmasSetActivity.class); 
     			intent.putExtra("number", who);
     			intent.putExtra("ce",2);
     			intent.putExtra("text",editText.getText().toString());              
         		startActivity(intent);
         		stopdialog(dialog,false);
    	   }else
    	   {
    		   Toast.makeText(mCtx, "Please enter some words", Toast.LENGTH_LONG).show();
    		   stopdialog(dialog,true);
    	   }
       	break;
       	}
      }   
    });   
    editDialog.setNegativeButton("Cancel",new   DialogInterface.OnClickListener()   
    {   
    public   void   onClick(DialogInterface   dialog,   int   which)   
    {
    // Cancel also sets the flag back to true, since an earlier empty OK may have cleared it, so
    // the dialog closes.
    stopdialog(dialog,false);
    }   
    });   
    editDialog.show(); 
}

protected void onResume() {
	// This also runs on first start because layout begins null, so the ad is added here rather
	// than in onCreate. Exceptions, such as a failed cast, are swallowed and leave the screen
	// without an ad.
	if(layout==null){
		try{
			layout=(LinearLayout)findViewById(R.id.mainLayout);
			ApplicationAdwhirlMotherEN mApplicationAdwhirl =(ApplicationAdwhirlMotherEN)getApplication();
			AdWhirlLayout mAdWhirlLayout =mApplicationAdwhirl.adWhirlLayout;
			
			if(mAdWhirlLayout !=null)
				layout.addView(mAdWhirlLayout);
		}catch(Exception e){
		}
	}
	super.onResume();
}

/**
 * Serves the two pictures to the gallery as an apparently endless list; getItem and getView reduce
 * each position with % 2.
 */
public class ImageAdapter extends BaseAdapter {  
    private Context myContext;  
 // 圖片數的陣列, 可以用區域變數(較常用)  
    private int[] myImageIds =   
    {  
            R.drawable.mas01,  
            R.drawable.mas02,  
    };  
    private int selectId = -1;  
    private LayoutInflater mInflater;  
  
    public ImageAdapter(Context c) {  
        myContext = c;  
        mInflater = (LayoutInflater) c  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }  
  
    // BaseAdapter必須建置的基礎方法  
    public int getCount() {  
    	   // Reporting Integer.MAX_VALUE items lets the gallery scroll a long way in both
    	   // directions, while getRealCount gives the true picture count of 2.
    	   return Integer.MAX_VALUE; 
    }  
    
    public int getRealCount()
    {
    	return myImageIds.length;
    }
    

    /**
     * Stores selectId and notifies the adapter's observers that the data changed, so the gallery
     * refreshes its views.
     */
    public void setSelectId(int id) {  
        selectId = id;  
        notifyDataSetChanged();  
    }  
  
    // BaseAdapter必須建置的基礎方法  
    public Object getItem(int position) 
    {  
        return position % 2 ;  
    }  
  
    // BaseAdapter必須建置的基礎方法  
    public long getItemId(int position) 
    {
    	// The gallery also asks for ids of pictures that are neither tapped nor centred, so who is
    	// set by the tap and the set button, not here.
        return position;  
    }  
  
    // BaseAdapter必須建置的基礎  
    public View getView(int position, View convertView, ViewGroup parent) 
    {  
    	// convertView is never reused, so each call builds a new ImageView. For example, position
    	// 5 gives 5 % 2 = 1 and shows myImageIds[1], the second picture.
    	ImageView i = new ImageView(myContext);

             i.setImageResource(myImageIds[position % 2]) ;
  
      	i.setAdjustViewBounds(true);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new Gallery.LayoutParams(
        		Gallery.LayoutParams.FILL_PARENT,
        		Gallery.LayoutParams.WRAP_CONTENT));
    	
       return i;
            
     } 
    public float getScale(boolean focused, int offset) {  
        // The scale halves with each step away from the centre: offset 0 gives 1, offset 1 gives
        // 0.5, and offset -2 gives 0.25.
        return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));  
    }  
  
} // end class ImageAdapter 

/**
 * Uses reflection to set the private mShowing field declared by the dialog's superclass. With
 * keepOpen the field is set to false, so the dismissal that follows a button press treats the
 * dialog as already closed and it stays on screen. Otherwise it is set to true so that dismissal
 * goes ahead. Any failure, such as the field not existing, is only printed.
 */
private void stopdialog(DialogInterface d,Boolean keepOpen)
{
	Field field;
	if(keepOpen)
	{
	try {
		 field = d.getClass().getSuperclass()
		 .getDeclaredField("mShowing");
		 
		 field.setAccessible(true);
		 field.set(d, false);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}else
	{try {
		field = d.getClass().getSuperclass()
		 .getDeclaredField("mShowing");
		 field.setAccessible(true);
		 field.set(d, true);
		 } catch (Exception e) {
	    e.printStackTrace();
	     }
	}
}

public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean result;
	// Back returns to the start screen and finishes this one; all other keys get the default
	// handling.
	if(keyCode == android.view.KeyEvent.KEYCODE_BACK)
	{
		if(layout!=null)
	 		 layout.removeAllViews();
			Intent intent=new Intent();
	  		intent.setClass(mCtx,StartActivity.class);
	  		startActivity(intent);
	  		mCtx.finish();
		  result = true;
	}else
	{
		result = super.onKeyDown(keyCode, event);
	}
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
