/*
 * Shows a single-choice dialog of share targets supplied by a SenderAdapter and routes the user's
 * pick. Targets whose activity name is in SenderAdapter.FILTER_SET go to the in-app Facebook path;
 * all others are delegated back to the adapter. The Facebook path first authorizes if the session
 * is invalid, and the login callback calls the same method again. Once valid, it works on a new
 * thread with its own Looper: text opens a feed dialog, and a photo is uploaded into a named album
 * that is found or created first. Success or failure is reported by toast.
 */
package garvifen.android.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.facebook.android.Album;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import garvifen.android.mothersday_en.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ShareHelper {

	public static void showPhotoShareDialog(final Activity context,
			final SenderAdapter senderAdapter, final Facebook facebook,
			final String subject, final String body, final byte[] bitmap,
			final String fileUri) {
		sharePhotoTo(context, R.string.share_platform, senderAdapter, facebook,
				subject, body, bitmap, fileUri);
	}

	public static void showShareDialog(final Activity context,
			final SenderAdapter senderAdapter, final Facebook facebook,
			final String subject, final String body) {
		shareTextTo(context, R.string.share_platform, senderAdapter, facebook,
				subject, body);
	}

	public static void sharePhotoTo(final Activity ctx, int title,
			final SenderAdapter senderAdapter, final Facebook facebook,
			final String subject, final String body, final byte[] bitmap,
			final String fileUri) {

		// -1 means no item is preselected. The dialog is dismissed before routing, so a slow share
		// does not leave it on screen.
		new AlertDialog.Builder(ctx).setTitle(title).setCancelable(true)
				.setSingleChoiceItems(senderAdapter, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								ResolveInfo launchable = (ResolveInfo) senderAdapter
										.getItem(which);
								// Facebook targets get the raw image bytes for upload. All other
								// targets get the file URI instead.
								if (SenderAdapter.FILTER_SET
										.contains(launchable.activityInfo.name)) {
									sharePhotoToFacebook(ctx, facebook, subject,
											body, bitmap);
								} else {
									senderAdapter.onItemClickedWithFile(which,
											subject, body, fileUri);
								}
							}
						}).show();
	}

	public static void shareTextTo(final Activity ctx, int title,
			final SenderAdapter senderAdapter, final Facebook facebook,
			final String subject, final String body) {

		new AlertDialog.Builder(ctx).setTitle(title).setCancelable(true)
				.setSingleChoiceItems(senderAdapter, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								ResolveInfo launchable = (ResolveInfo) senderAdapter
										.getItem(which);
								if (SenderAdapter.FILTER_SET
										.contains(launchable.activityInfo.name)) {
									shareToFacebook(ctx, facebook, subject,
											body);
								} else {
									senderAdapter.onItemClicked(which, subject,
											body);
								}
							}
						}).show();
	}
	
	// Fb share
	public static void shareToFacebook(final Activity ctx,
			final Facebook facebook, final String subject, final String body) {
		// With no valid session, login runs first and the share is retried from its completion
		// callback. A failed login only shows a toast, and a cancelled login drops the share.
		if (!facebook.isSessionValid()) {
			FbAuthorizeListener fbListener = new FbAuthorizeListener(ctx);
			fbListener
					.setOnCompletedListener(new FbAuthorizeListener.OnCompletedListener() {

						@Override
						public void onCompleted(Bundle values) {
							shareToFacebook(ctx, facebook, subject, body);
						}
					});

			facebook.authorize(ctx, new String[] { "publish_stream",
					"read_stream" }, fbListener);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// A thread needs a Looper before the dialog and its listener can be created on
					// it. Looper.loop then blocks and keeps the thread alive to dispatch their
					// events.
					Looper.prepare();

					Bundle param = new Bundle();
					// The feed post links to the URL in the MARKET_URL string resource and uses
					// subject and body as its title and text.
					param.putString("link", ctx.getString(R.string.MARKET_URL));
					param.putString("name", subject);
					param.putString("description", body);
					param.putString("picture", "https://files.example/sweetycard.png");
					facebook.dialog(ctx, "feed", param,
							new FbPostDialogListener(ctx));
					Looper.loop();
				}
			}).start();
		}
	}

	// Fb Photo share
	public static void sharePhotoToFacebook(final Activity ctx,
			final Facebook facebook, final String subject, final String body,
			final byte[] imageBytes) {
		if (!facebook.isSessionValid()) {
			FbAuthorizeListener fbListener = new FbAuthorizeListener(ctx);
			fbListener
					.setOnCompletedListener(new FbAuthorizeListener.OnCompletedListener() {

						@Override
						public void onCompleted(Bundle values) {
							sharePhotoToFacebook(ctx, facebook, subject, body,
									imageBytes);
						}
					});

			facebook.authorize(ctx, new String[] { "publish_stream",
					"read_stream", "user_photos" }, fbListener);
		} else {
			// The steps must run in this order: list the user's albums, pick the first whose name
			// matches case-insensitively, create the album if none matched, then upload. Each step
			// needs the album id from the step before.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();

					// check if we have sweety card album already
					boolean albumAvailable = false;
					String albumId = null;

					try {
						try {
							String request = "me/albums";
							JSONObject json = Util.parseJson(facebook
									.request(request));
							// If the response has no data array, the list is empty. The loop then
							// finds nothing, and a new album is created.
							List<Album> albums = Album.parseAlbumsFromJson(json);
							Iterator<Album> iterator = albums.iterator();
							while (iterator.hasNext()) {
								Album album = iterator.next();

								if (album.getName().equalsIgnoreCase("Sweety Card")) {
									albumAvailable = true;
									albumId = album.getId();
									break;
								}
							}
						} catch (FacebookError e) {
							e.printStackTrace();
						}

						/*
						 * if we don't have existing album create one : Sweety Card
						 */
						if (!albumAvailable) {
							try {
								Bundle param = new Bundle();
								param.putString("name", "Sweety Card");
								param.putString("message", body);

								JSONObject json = Util.parseJson(facebook.request(
										"me/albums", param, "POST"));
								// parseAlbumFromJson returns an Album even when the response has
								// no id. albumId then stays null, and the share_failed toast is
								// shown.
								Album album = Album.parseAlbumFromJson(json);
								if (album != null) {
									albumId = album.getId();
								}
							} catch (FacebookError e) {
								e.printStackTrace();
							}
						}

						// post to album (for photo)
						if (albumId != null) {
							Bundle param = new Bundle();
							param.putString("message", subject + " - " + body);
							param.putByteArray("picture", imageBytes);

							// An error response throws here, so the success toast below shows
							// only for a stored photo.
							Util.parseJson(facebook.request(albumId + "/photos", param, "POST"));

							// Toast is called from this worker thread. It works only because
							// Looper.prepare ran above.
							Toast.makeText(ctx, R.string.shared_to_facebook,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ctx, R.string.share_failed,
									Toast.LENGTH_SHORT).show();
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(ctx, R.string.share_failed, Toast.LENGTH_SHORT).show();
					} catch (MalformedURLException e) {
						e.printStackTrace();
						Toast.makeText(ctx, R.string.share_failed, Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(ctx, R.string.share_failed, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ctx, R.string.share_failed, Toast.LENGTH_SHORT).show();
					}
					// Reached after success or any caught failure. It keeps the thread running so
					// the toast can be dispatched.
					Looper.loop();
				}
			}).start();
		}
	}
}
