/*
 * Handles the three entries of a grid row's more menu: analyse opens VideoAnalyseActivity with the
 * row's id under "ExtraId", share loads the VideoEntry and passes it to VideoActions.shareVideo,
 * and remove passes the id to VideoActions.confirmRemove. The id is read from the owning
 * VideoGridHolder when an entry is picked, while the file path is fixed when the listener is
 * built.
 */
package com.obrilia.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.obrilia.R;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.model.entity.VideoEntry;
import com.obrilia.utils.DialogUtils;
import com.obrilia.utils.VideoActions;
import com.obrilia.videoanalysis.VideoAnalyseActivity;

class VideoMenuListener implements PopupMenu.OnMenuItemClickListener {

	final VideoGridHolder owner;
	final Context context;
	final String filename;

	VideoMenuListener(VideoGridHolder owner, Context context, SQLiteCursor cursor) {
		this.owner = owner;
		this.context = context;
		this.filename = cursor.getString(2);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.menu_item_analyse:
				// Column 2 holds the file path, read when the listener is built; a missing file shows
				// a message instead of opening analysis.
				if (VideoActions.fileExists(filename)) {
					Intent analyseIntent = new Intent(context, VideoAnalyseActivity.class);
					analyseIntent.putExtra("ExtraId", owner.videoId);
					context.startActivity(analyseIntent);
				} else {
					DialogUtils.createMessageDialog(
							context,
							context.getString(R.string.video_analyse_not_exist),
							context.getString(R.string.video_analyse_not_exist_ok)).show();

				}
				break;
			case R.id.menu_item_share:
				// The entry is loaded from the database at click time, so sharing uses the row's
				// currently stored data.
				final VideoEntry entry = VideoDao.loadVideo(context, owner.videoId);
				VideoActions.shareVideo(context, entry);
				break;
			case R.id.menu_item_remove:
				VideoActions.confirmRemove(context, owner.videoId);
				break;

			default:
				// Returning false for any other id leaves the click unconsumed.
				handled = false;
		}
		return handled;
	}
}
