package garvifen.android.mothersday_en;

import android.app.Activity;
import android.app.Application;

import com.adwhirl.AdWhirlLayout;

/**
 * Holds the one ad view that every screen adds to its mainLayout and detaches before it leaves.
 */
public class ApplicationAdwhirlMotherEN extends Application {

	public AdWhirlLayout adWhirlLayout;

	public void initAdWhirlLayout(Activity activity) {
		adWhirlLayout = new AdWhirlLayout(activity, getString(R.string.ADWHIRL_KEY));
	}
}
