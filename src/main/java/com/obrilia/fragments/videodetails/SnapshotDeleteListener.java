/*
 * Handles a tap in the snapshot options dialog. Index 0, the only option the fragment offers,
 * deletes the snapshot row by id through a short-lived DAO, reloads the fragment's list and shows
 * a toast. Any other index does nothing.
 */
package com.obrilia.fragments.videodetails;

import android.content.DialogInterface;
import android.widget.Toast;

import com.obrilia.R;
import com.obrilia.database.dao.SnapshotDao;

class SnapshotDeleteListener implements DialogInterface.OnClickListener {

	final VideoSnapshotsFragment fragment;
	final long snapshotId;

	SnapshotDeleteListener(VideoSnapshotsFragment fragment, long snapshotId) {
		this.fragment = fragment;
		this.snapshotId = snapshotId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			SnapshotDao dao = new SnapshotDao(fragment.getActivity());
			dao.open();
			dao.delete(snapshotId);
			dao.close();

			fragment.refreshSnapshots();

			Toast.makeText(
					fragment.getActivity(),
					R.string.video_details_snapshot_toast_deleted,
					Toast.LENGTH_SHORT).show();
		}
	}

}
