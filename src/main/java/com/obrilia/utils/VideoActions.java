package com.obrilia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.parse.ParseACL;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.obrilia.R;
import com.obrilia.application.SignInHelper;
import com.obrilia.model.entity.VideoEntry;
import com.obrilia.services.VideoFramesService;

import java.io.File;

public class VideoActions {

	/**
	 * 1 gives owner-only access; 2 and 3 add public read but never public write. Any other value
	 * leaves the existing ACL untouched.
	 */
	public static void applyAcl(ParseObject po, int priv)
	{
		if(priv == 1) {
			ParseUser owner = ParseUser.getCurrentUser();
			ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
			acl.setReadAccess(owner,true);
			acl.setWriteAccess(owner, true);
			acl.setPublicReadAccess(false);
			acl.setPublicWriteAccess(false);
			po.setACL(acl);
		} else if(priv == 2) {
			ParseUser owner = ParseUser.getCurrentUser();
			ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
			acl.setReadAccess(owner,true);
			acl.setWriteAccess(owner, true);
			acl.setPublicReadAccess(true);
			acl.setPublicWriteAccess(false);
			po.setACL(acl);
		} else if (priv == 3) {
			ParseUser owner = ParseUser.getCurrentUser();
			ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
			acl.setReadAccess(owner,true);
			acl.setWriteAccess(owner, true);
			acl.setPublicReadAccess(true);
			acl.setPublicWriteAccess(false);
			po.setACL(acl);
		}
	}


	public static void shareVideo(Context context, VideoEntry video) {
		File fileToShare = new File(video.filename);

		if (fileToShare.exists()) {
			// The online option is offered only for videos that are parseAdded, parseSynced and
			// whose user is signed in. The order of the options must match the item indexes in
			// ShareClickListener.
			if (video.parseAdded && video.parseSynced && SignInHelper.isSignedIn()) {
				// offer sharing either the file or its online url
				String[] videoShareOptions = { context.getString(R.string.video_share_option_video), context.getString(R.string.video_share_option_onlinevideo) };
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setItems(videoShareOptions, new ShareClickListener(context, fileToShare, video));
				builder.show();
			} else {
				shareFile(context, fileToShare);
			}
		} else {
			// A missing local file gets only a generic error toast, even when an online copy could
			// exist.
			Toast.makeText(context, R.string.error_generic, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Shares the file as a file of type "video/*"
	 *
	 * @param context Android context, most likely activity
	 * @param file    file to share
	 */
	static void shareFile(Context context, File file) {
		Uri uri = Uri.fromFile(file);
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("video/*");
		i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.video_share_subject));
		i.putExtra(Intent.EXTRA_STREAM, uri);
		context.startActivity(Intent.createChooser(i, context.getString(R.string.video_share_title)));
	}


	/**
	 * Shares a public url of the video
	 *
	 * @param context Android context, most likely activity
	 * @param video   record of the video that has been uploaded
	 */
	static void shareVideoUrl(Context context, VideoEntry video) {
		// The link is platform_video_url, then "/", then the entry's parseId.
		String videoUrl = context.getString(R.string.platform_video_url).concat("/").concat(video.parseId);
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.video_share_subject));
		i.putExtra(Intent.EXTRA_TEXT, videoUrl);
		context.startActivity(Intent.createChooser(i, context.getString(R.string.video_share_title)));
	}


	/**
	 * Deletion happens only through the positive button; the negative button does nothing.
	 */
	public static void confirmDelete(Context context, long mediaId, OnVideoDeletedListener callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.video_delete_title);
		builder.setMessage(R.string.video_delete_msg);

		// Add the buttons
		builder.setPositiveButton(R.string.video_delete_yes, new DeleteClickListener(context, mediaId, callback));
		builder.setNegativeButton(R.string.video_delete_no, new DeleteCancelClickListener());
		builder.show();
	}


	public static void confirmRemove(Context context, long mediaId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.video_remove_title);
		builder.setMessage(R.string.video_remove_msg);

		// Add the buttons
		builder.setPositiveButton(R.string.video_remove_yes, new RemoveClickListener(context, mediaId));
		builder.setNegativeButton(R.string.video_remove_no, new RemoveCancelClickListener());
		builder.show();
	}


	/**
	 * Starts the service only for unanalysed entries that are not already in the persisted queue,
	 * so the same video is not queued twice.
	 */
	public static void startFrameExtraction(Context context, VideoEntry entry) {
		if (!entry.analysed) {
			if (!VideoFramesService.loadPersistedQueue(context.getApplicationContext()).contains(entry.videoId)) {
				Intent intent = new Intent(context, VideoFramesService.class);
				intent.putExtra("ExtraVideoId", entry.videoId);
				context.startService(intent);
			}
		}
	}


	public static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

}
