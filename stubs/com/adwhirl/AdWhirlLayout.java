/*
 * Stand-in for AdWhirl's AdWhirlLayout (an ad service, not served by any registry): a plain empty
 * view that the screens can add to and remove from their layouts. It shows and fetches no ads.
 */
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
	}
}
