/*
 * Final step of unsyncing a video. After the Parse Videos row is deleted, it removes the stored
 * file from the S3 videos bucket by its amazonUrl key, resets the local record's Parse state and
 * reports onUnsynced. A failure at any step reports onUnsyncError instead and leaves the local
 * record unchanged.
 */
package com.obrilia.backend;

import android.os.StrictMode;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.obrilia.R;
import com.obrilia.database.dao.VideoDao;

class VideoDeleteCallback extends DeleteCallback {

	final VideoGetCallback owner;
	final ParseObject remoteVideo;

	VideoDeleteCallback(VideoGetCallback aOwner, ParseObject aRemoteVideo) {
		super();
		owner = aOwner;
		remoteVideo = aRemoteVideo;
	}

	@Override
	public void done(ParseException e) {
		if (e == null) {

			// the S3 delete below runs on the calling thread
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			// Permitting all operations on this thread keeps StrictMode from rejecting the network
			// call below.
			StrictMode.setThreadPolicy(policy); 

			AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY"));

			try {
				// The bucket name comes from resources, and the key is the amazonUrl field of the
				// deleted row.
				s3Client.deleteObject(owner.context.getResources().getString(R.string.s3_videos_bucket), 
						remoteVideo.getString("amazonUrl"));
				Log.e("debug", "amazon file deleted");
			} catch (AmazonServiceException exception) {
				exception.printStackTrace();
				Log.e("debug", "amazon file delete error");
				if (owner.owner.listener != null) {
					// The listener receives e here, which is null because this branch runs only
					// after the Parse delete succeeded.
					owner.owner.listener.onUnsyncError(owner.video, e);
				}
				return;
			} catch (AmazonClientException exception) {
				exception.printStackTrace();
				Log.e("debug", "amazon file delete error");
				if (owner.owner.listener != null) {
					owner.owner.listener.onUnsyncError(owner.video, e);
				}
				return;
			} catch (Exception exception) {
				exception.printStackTrace();
				Log.e("debug", "amazon file delete error");
				if (owner.owner.listener != null) {
					owner.owner.listener.onUnsyncError(owner.video, e);
				}
				return;
			}			

			// The local reset runs only after both remote deletions succeeded; each early return
			// above skips it.
			VideoDao videoDao = new VideoDao(owner.context);			
			videoDao.open();
			videoDao.resetParseState(owner.video.id);
			videoDao.close();

			if (owner.owner.listener != null) {
				owner.owner.listener.onUnsynced(owner.video);
			}
		} else {
			if (owner.owner.listener != null) {
				owner.owner.listener.onUnsyncError(owner.video, e);
			}
		}
	}

}
