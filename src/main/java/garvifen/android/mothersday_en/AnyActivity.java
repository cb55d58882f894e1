/*
 * Shows a horizontally swiping gallery of three images that repeats without end, and lets the user
 * pick one and type a message that is passed on to AnySetActivity. Find wires the views once from
 * onCreate, after resizing the header image to the screen height. Gallery taps and the set button
 * both store the chosen index in who and then open the text dialog built by english. The dialog's
 * OK handler reads who when pressed and, with non-empty text, starts AnySetActivity. The
 * application's shared ad view is attached to mainLayout in onResume and removed from it on Back,
 * on the back image, on a successful OK and in onDestroy, so the field layout ties these paths
 * together.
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

public class AnyActivity extends Activity{

	/*非广告用成员变量*/
	private Activity mCtx = this;
	private Gallery mGallery;
	/**
	 * mAny_up is only looked up when the header needs rescaling, so on screens 540 to 854 px tall
	 * it stays unset.
	 */
	private ImageView mBack,mAny_up,mSet,mA01,mA02;
	/**
	 * Ad container: non-null means onResume has already added the shared ad view, and null lets
	 * the next onResume add it again; the OK handler clears and nulls it before leaving.
	 */
	private LinearLayout layout;
	private DisplayMetrics phone_view; 
	/**
	 * Only sets the nudge distance of the arrow buttons; the gallery's own item gap is set to 0 in
	 * Find.
	 */
	private int spacing = 2;
	/**
	 * Index 0 to 2 of the chosen image, set from a gallery position modulo 3 before english runs
	 * and read again when OK is pressed.
	 */
	private int who = 0;//选择什么

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
		/* 无标题 */        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* 全屏 */        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,       
		                WindowManager.LayoutParams.FLAG_FULLSCREEN);      

		// Comes after the title and fullscreen requests, because requestWindowFeature must run
		// before any content is set.
		setContentView(R.layout.any);
		
		// Must follow setContentView, since Find looks up its views in that layout.
		Find();
    }
    private void Find(){
		/* 取得屏幕宽长 */
		phone_view = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(phone_view);
        // Only the header's height changes: below 540 px it is shrunk, above 854 px it is
        // stretched, and heights from 540 to 854 keep the image as drawn. For example, 480 px
        // selects shrinking by 0.8 and 1280 px selects stretching by 2.25.
        if(phone_view.heightPixels<540){
        	shrinkHeader(phone_view.heightPixels);
        }
        if(phone_view.heightPixels>854){
        	stretchHeader(phone_view.heightPixels);
        }
		
		mBack = (ImageView)findViewById(R.id.back);
		mSet = (ImageView)findViewById(R.id.set);
		mA01 = (ImageView)findViewById(R.id.a01);
		mA02 = (ImageView)findViewById(R.id.a02);
		
		mBack.setOnClickListener(click_back);
		mSet.setOnClickListener(click_set);
		mA01.setOnClickListener(click_a01);
		mA02.setOnClickListener(click_a02);
		
		
        mGallery = (Gallery) findViewById(R.id.Menugallery);
        
        mGallery.setAdapter(new ImageAdapter(this));//填充隐藏的可滑动部分
        mGallery.setUnselectedAlpha(255);//底层的alpha值
        mGallery.setFadingEdgeLength(0);//当滑动渐变时，scroll view旁边渐变的宽度
        // With getCount at Integer.MAX_VALUE, starting near the middle leaves room to scroll both
        // ways; 1073741823 % 3 is 0, so the first image, any01, is selected first.
        mGallery.setSelection(Integer.MAX_VALUE / 2);
        mGallery.setSpacing(0);							//间隔
        // Tapping an item opens the same dialog as the set button.
        mGallery.setOnItemClickListener(pic);
    }
    private void stretchHeader(int height){
    	mAny_up = (ImageView) findViewById(R.id.any_up);
    	mAny_up.setBackgroundDrawable(getStretchedDrawable(R.drawable.any_up, height));
	}
	private Drawable getStretchedDrawable(int id, int height) {
							    // Only the y axis is scaled and the width is kept: screens 855 to
							    // 1119 px tall get 1.75, and 1120 px or more get 2.25.
							    Matrix matrix = new Matrix(); 
							    if(height<1120){
							    	matrix.setScale(1, 1.75f); 
							    }
							    else{
							    	matrix.setScale(1, 2.25f); 
							    }
						    
							    Bitmap bm = BitmapFactory.decodeResource(getResources(), id);     
							    // createBitmap applies the matrix with filtering, so a 100 px tall
							    // image becomes 175 px at 1.75; the result is wrapped as a
							    // drawable for the header background.
							    Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);     
							      Drawable drawable = new BitmapDrawable(bitmap);     
							    return drawable;
							  }
    private void shrinkHeader(int height) {
		mAny_up = (ImageView) findViewById(R.id.any_up);
		mAny_up.setBackgroundDrawable(getShrunkDrawable(R.drawable.any_up, height));
	}

	private Drawable getShrunkDrawable(int id, int height) {
							    Matrix matrix = new Matrix(); 
							    // Heights 401 to 539 get 0.8 and 400 or below get 0.6, so a 100 px
							    // tall image becomes 80 or 60 px.
							    if(height>400){
							    	matrix.setScale(1, 0.8f); 
							    }
							    else{
							    	matrix.setScale(1, 0.6f); 
							    }
						    
							    Bitmap bm = BitmapFactory.decodeResource(getResources(), id);     
							    Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);     
							      Drawable drawable = new BitmapDrawable(bitmap);     
							    return drawable;
							  }
    
    /*---监听事件---*/
	/*----返回 ----*/
	private View.OnClickListener click_back = new View.OnClickListener(){
		// Same path as the Back key in onKeyDown: the shared ad view is removed first, because a
		// View that still has a parent cannot be added by StartActivity; then StartActivity opens
		// and this screen finishes.
		@Override
		public void onClick(View v){
			/* 清空背景，节省内存*/
			if(layout!=null)layout.removeAllViews();
			/* 开启选择页面 */
			Intent intent = new Intent();
			intent.setClass(mCtx, StartActivity.class);
			startActivity(intent);
			/* 关闭目前Activity */
			mCtx.finish();
		}
	};
	/*-监听事件-设置*/
	private View.OnClickListener click_set = new View.OnClickListener(){
		@Override
		public void onClick(View v){
				
				// The selected position can be any index below Integer.MAX_VALUE, so modulo 3 maps
				// it onto the image shown, as getItem does.
				who = mGallery.getSelectedItemPosition() % 3;
				english();
							
		}
	};
	private void english(){
		// Wrapper for the text field, full width and 150 px tall, set as the dialog's custom view.
		LinearLayout linearLayout = new LinearLayout(mCtx);
	    linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,150));//设置为填满屏幕宽
		
		AlertDialog.Builder editDialog = new AlertDialog.Builder(mCtx);//设置按钮和内容
	    
	    final EditText editText = new EditText(mCtx);
	    
	    // All three cases set the same title, icon, four lines and hint; an index outside 0 to 2
	    // leaves the dialog without a title or icon.
	    switch(who){
	    case 0://no.1		
		    	editDialog.setTitle("Please enter some words :");
		    	editDialog.setIcon(this.getResources().getDrawable(R.drawable.inset01));
		    	editText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
		    	editText.setLines(4);
		    	editText.setHint("ex. ♥The best wish for you♥");
		    	break;
	    case 1://no.2		
	    		editDialog.setTitle("Please enter some words :");
	    		editDialog.setIcon(this.getResources().getDrawable(R.drawable.inset01));
	    		editText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
	    		editText.setLines(4);
	    		editText.setHint("ex. ♥The best wish for you♥");
	    		break;
	    case 2://no.3		
	    		editDialog.setTitle("Please enter some words :");
	    		editDialog.setIcon(this.getResources().getDrawable(R.drawable.inset01));
	    		editText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
	    		editText.setLines(4);
	    		editText.setHint("ex. ♥The best wish for you♥");
	    		break;
	    default:break;
	    }
	    
	    
	    linearLayout.addView(editText);
	    editDialog.setView(linearLayout);	    
	    // who is read when OK is pressed, not when the dialog was built.
	    editDialog.setPositiveButton("OK",new DialogInterface.OnClickListener(){ 
	    	public void onClick(DialogInterface dia, int which) {
	    		switch(who){
	    		case 0://no.1
	    			// Empty text shows a toast and calls stopdialog with true; non-empty text
	    			// clears and nulls layout so the ad view can move, then starts AnySetActivity
	    			// with the index, ce set to 2 and the typed text.
	    			if (editText.getText().length()>0){
	    	    		if (layout!=null){
	    					layout.removeAllViews();
	    					layout = null;
	    				}//清空背景
	    	    		Intent intent = new Intent();
	    				intent.setClass(mCtx, AnySetActivity.class);
	    				intent.putExtra("number", who);
	    				intent.putExtra("ce", 2);
	    				intent.putExtra("text", editText.getText().toString());
	    				startActivity(intent);
	    				// The dialog closes on the success path; the empty-text path below keeps it
	    				// open.
	    				stopdialog(dia, false);
	    			}
	    			else{
	    				Toast.makeText(mCtx, "Please enter some words", Toast.LENGTH_LONG).show();
	    				stopdialog(dia, true);
	    			}
	    			break;
	    		// Same steps as case 0; only the value of who put in the intent differs.
	    		case 1://no.2
	    			if (editText.getText().length()>0){
	    				if (layout!=null){
	    					layout.removeAllViews();
	    					layout = null;
	    				}//清空背景
	    				Intent intent = new Intent();
	    				intent.setClass(mCtx, AnySetActivity.class);
	    				intent.putExtra("number", who);
	    				intent.putExtra("ce", 2);
	    				intent.putExtra("text", editText.getText().toString());
	    				startActivity(intent);
	    				stopdialog(dia, false);
	    			}
	    			else{
	    				Toast.makeText(mCtx, "Please enter some words", Toast.LENGTH_LONG).show();
	    				stopdialog(dia, true);
	    			}
	    			break;
	    		case 2://no.3
	    			if (editText.getText().length()>0){
	    				if (layout!=null){
	    					layout.removeAllViews();
	    					layout = null;
	    				}//清空背景
	    				Intent intent = new Intent();
	    				intent.setClass(mCtx, AnySetActivity.class);
	    				intent.putExtra("number", who);
	    				intent.putExtra("ce", 2);
	    				intent.putExtra("text", editText.getText().toString());
	    				startActivity(intent);
	    				stopdialog(dia, false);
	    			}
	    			else{
	    				Toast.makeText(mCtx, "Please enter some words", Toast.LENGTH_LONG).show();
	    				stopdialog(dia, true);
	    			}
	    			break;
	    		default:break;
	    		}
	    		
	        }     
	    });
	    // Cancel also sets mShowing back to true through stopdialog, as the success path does.
	    editDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dia, int which) {
					stopdialog(dia, false);
				}     
	    });
	    editDialog.show(); 
	}
    
    /*底部菜单事件监听*/
	/*向左向右*/
	private View.OnClickListener click_a01 = new View.OnClickListener(){
		@Override
		public void onClick(View v){
				
			// This scrolls by 3 px, since spacing is 2, and then sends a DPAD_LEFT key to
			// move one item left.
			mGallery.onScroll(null, null, (spacing+1) * -1, 0 );
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
							
		}
	};
	//确定
	private AdapterView.OnItemClickListener pic = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parentView, View convertView, int position,long id){
			// position is the raw gallery index, which is huge near the start; for example
			// 1073741824 % 3 is 1, which picks the second image.
			who = position % 3;
			english();					  		    
						
		}
	};

	private View.OnClickListener click_a02 = new View.OnClickListener(){
		@Override
		public void onClick(View v){
				
			// This mirrors click_a01: a positive distance and a DPAD_RIGHT key move one
			// item right.
			mGallery.onScroll(null, null, spacing+1, 0 );
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);	
		}
	};
    
    
	/**
	 * 管理广告
	 */
	
	@Override
		protected void onResume() { // 更新广告显示
		// The ad view is added only while layout is null. layout is assigned before the
		// application lookup, so if anything later in the block throws, layout stays set and later
		// resumes skip adding the ad.
		if(layout==null){
			try{
				layout = (LinearLayout) findViewById(R.id.mainLayout);// 获取布局容器ID           
				// getApplication must return an ApplicationAdwhirlMotherEN, or the cast throws and
				// the exception is caught below.
				ApplicationAdwhirlMotherEN mApplicationAdwhirl = (ApplicationAdwhirlMotherEN) getApplication();// 获取应用程序对象           
				AdWhirlLayout mAdWhirlLayout = mApplicationAdwhirl.adWhirlLayout;// 获取广告布局对象           
				// A null ad layout is skipped, which leaves the container empty.
				if(mAdWhirlLayout != null)
					layout.addView(mAdWhirlLayout);// 添加对象-广告栏           
			}			
			catch (Exception ex) {	
				
			}		
		}
		super.onResume();
		}
	/**
	 * dialog关闭控制
	 */
	private void stopdialog(DialogInterface d, Boolean keepOpen){
		// This sets the private mShowing field on the dialog's superclass by reflection. keepOpen
		// true stores false and keepOpen false stores true. Any reflection failure is only
		// printed, and the dialog is then left as it is.
		if(keepOpen){
			try {
	            // The field is looked up only one class above the runtime class of d; if it is not
	            // declared there, getDeclaredField throws and the trace is printed.
	            Field field = d.getClass().getSuperclass().getDeclaredField(        
	                    "mShowing");
	            field.setAccessible(true);
	            // 将mShowing变量设为false，表示对话框已关闭        
	            field.set(d, false);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
		else {
			try {
	            Field field = d.getClass().getSuperclass().getDeclaredField(        
	                    "mShowing");
	            field.setAccessible(true);
	            // 将mShowing变量设为true，允许对话框关闭        
	            field.set(d, true);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	}
	/**
	 * 截获返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Handles Back the same way as the back image and returns true so the key is
				// consumed; every other key goes to the default handling.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					if(layout!=null)layout.removeAllViews();
					
					Intent intent = new Intent();
					intent.setClass(mCtx, StartActivity.class);
					startActivity(intent);
					/* 关闭目前Activity */
					mCtx.finish();

					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
    
    /*----内部类----*/
	public class ImageAdapter extends BaseAdapter
    {
     // the context
        private Context myContext;
       
        // resource ids of the images
        private int[] myImageIds = {
          R.drawable.any01,
          R.drawable.any02,
          R.drawable.any03,
        };
        private LayoutInflater mInflater;
        private int selectId = -1;
    // Constructor
        public ImageAdapter(Context c)
        {
          myContext = c;
          mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
    // must implement this. it returns the number of items in the gallery
   
        public int getCount()
        {
          // Reports Integer.MAX_VALUE items so the gallery acts as endless; getView and getItem
          // fold each position onto the three images.
          return(Integer.MAX_VALUE);
        }
                
        public int getRealCount()
        {
          // The number of distinct images, which is 3.
          return(myImageIds.length);
        }

    // set the item that should be selected
        public void setSelectId(int selectId)
        {
          // Stores the index and calls notifyDataSetChanged so the gallery rebuilds its item
          // views.
          this.selectId = selectId;
          notifyDataSetChanged();
        }
            
    // returns the item
        
        public Object getItem(int position)
        {
          // The 3 here, in the click listeners and in getView must match the length of myImageIds.
          return(position % 3);
        }

    
 // returns the ID of an item
        
        public long getItemId(int position)
        {
        			// The raw position serves as the id, so items that show the same image still
        			// get distinct ids.
        			return position;
        }

    // returns an ImageView view
        /*
         *  创建一个新 ImageView 为每个项目引用的 对象 Adapter
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
          // A new ImageView is built on every call; convertView is not reused.
          ImageView i = new ImageView(myContext);
          // Position 5 gives 5 % 3 = 2, which shows any03.
          i.setImageResource(myImageIds[position % 3]);
          
          i.setAdjustViewBounds(true);
          i.setScaleType(ImageView.ScaleType.FIT_CENTER);
          
          //自定义Gallery布局大小
          i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
          return i;
        }
        /**
         * The value halves for each step away from the centre: offset 0 gives 1, ±1 gives 0.5 and
         * ±2 gives 0.25; Math.abs makes left and right equal.
         */
        public float getScale(boolean focused, int offset)
        {
          /* Formula: 1 / (2 ^ offset) */
          return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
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
