package garvifen.android.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import garvifen.android.mothersday_en.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the apps that answer ACTION_SEND, a row each with its label and icon, and sends to the
 * one picked.
 */
public class SenderAdapter extends BaseAdapter {

	/**
	 * Share activities of the Facebook app; ShareHelper posts through the Facebook SDK instead.
	 */
	public static Set<String> FILTER_SET = new HashSet<String>(Arrays.asList(
			"com.facebook.katana.ShareLinkActivity",
			"com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"));

	private Activity mActivity;
	private PackageManager mPackageManager;
	private List<ResolveInfo> mApps;

	public SenderAdapter(Activity activity) {
		mActivity = activity;
		mPackageManager = activity.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		mApps = mPackageManager.queryIntentActivities(intent, 0);
	}

	@Override
	public int getCount() {
		return mApps.size();
	}

	@Override
	public Object getItem(int position) {
		return mApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView
				: mActivity.getLayoutInflater().inflate(R.layout.chooser_row, parent, false));
		ResolveInfo app = mApps.get(position);
		row.setText(app.loadLabel(mPackageManager));
		row.setCompoundDrawablesWithIntrinsicBounds(app.loadIcon(mPackageManager), null, null, null);
		return row;
	}

	/**
	 * Sends subject and body as text to the app at which.
	 */
	public void onItemClicked(int which, String subject, String body) {
		Intent intent = sendIntent(which, subject, body);
		intent.setType("text/plain");
		mActivity.startActivity(intent);
	}

	/**
	 * Sends the PNG at the path fileUri, with subject and body, to the app at which.
	 */
	public void onItemClickedWithFile(int which, String subject, String body, String fileUri) {
		Intent intent = sendIntent(which, subject, body);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileUri)));
		mActivity.startActivity(intent);
	}

	private Intent sendIntent(int which, String subject, String body) {
		ResolveInfo app = mApps.get(which);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}
}
