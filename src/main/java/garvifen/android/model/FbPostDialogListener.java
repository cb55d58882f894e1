package garvifen.android.model;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import garvifen.android.mothersday_en.R;

/**
 * Toasts the end of a feed post: a post id means it was shared, none means the user closed the
 * dialog, and errors mean it failed.
 */
public class FbPostDialogListener implements Facebook.DialogListener {

	private Context mCtx;

	public FbPostDialogListener(Context context) {
		mCtx = context;
	}

	@Override
	public void onComplete(Bundle values) {
		if (values.getString("post_id") != null) {
			Toast.makeText(mCtx, R.string.shared_to_facebook, Toast.LENGTH_SHORT).show();
		} else {
			onCancel();
		}
	}

	@Override
	public void onFacebookError(FacebookError e) {
		Toast.makeText(mCtx, R.string.share_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(DialogError e) {
		Toast.makeText(mCtx, R.string.share_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(mCtx, R.string.share_cancel, Toast.LENGTH_SHORT).show();
	}
}
