/*
 * Passes the result of a Facebook login dialog to an optional callback. A successful login hands
 * its Bundle to the OnCompletedListener, if one is set. A Facebook error shows a short login-error
 * toast. Dialog errors and cancels do nothing.
 */
package garvifen.android.model;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import garvifen.android.mothersday_en.R;

public class FbAuthorizeListener implements Facebook.DialogListener {
	
	private Context mCtx;
	
	/**
	 * Stays null until setOnCompletedListener is called. Until then, a successful login has no
	 * effect.
	 */
	private OnCompletedListener onCompletedListener = null;

	public FbAuthorizeListener (Context context) {
		mCtx = context;
	}
	
	public void setOnCompletedListener(OnCompletedListener listener) {
		onCompletedListener = listener;
	}

	@Override
	public void onComplete(Bundle values) {
		if (onCompletedListener != null) {
			onCompletedListener.onCompleted(values);
		}
	}

	@Override
	public void onFacebookError(FacebookError e) {
		// Any exception from building or showing the toast is only printed, so it never reaches
		// the dialog code.
		try {
			Toast.makeText(mCtx, R.string.login_error, Toast.LENGTH_SHORT).show();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	public void onError(DialogError e) {
		
	}

	@Override
	public void onCancel() {
		
	}
	
	
	public interface OnCompletedListener {
		public void onCompleted(Bundle values);
	}
}
