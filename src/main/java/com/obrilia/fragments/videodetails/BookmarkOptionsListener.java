/*
 * Handles a choice from a bookmark's options list. Item 0 opens a rename dialog filled in with the
 * bookmark's stored name. Item 1 deletes the bookmark, reloads the owning fragment's list and
 * shows a toast. Each database step opens its own BookmarkDao and closes it right after. The
 * rename dialog's button handlers get this listener, so they reach bookmarkId and the owning
 * fragment through it.
 */
package com.obrilia.fragments.videodetails;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.obrilia.R;
import com.obrilia.database.dao.BookmarkDao;
import com.obrilia.model.VideoSummary;

class BookmarkOptionsListener implements DialogInterface.OnClickListener {
	final BookmarksFragment owner;
	final long bookmarkId;

	BookmarkOptionsListener(BookmarksFragment owner, long bookmarkId) {
		this.owner = owner;
		this.bookmarkId = bookmarkId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			BookmarkDao bookmarkDao = new BookmarkDao(owner.getActivity());
			bookmarkDao.open();
			// The bookmark is read before the DAO closes, and its name is used afterwards to fill
			// in the dialog.
			final VideoSummary bookmark = bookmarkDao.getBookmark(bookmarkId);
			bookmarkDao.close();

			AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
			builder.setTitle(R.string.video_bookmark_rename_title);

			final EditText name = new EditText(owner.getActivity());
			name.setText(bookmark.name);
			builder.setView(name);
			// The rename listener keeps the EditText itself rather than a copy of its text, so it
			// saves what the user typed by the time OK is pressed.
			builder.setPositiveButton(R.string.video_bookmark_rename_ok, new BookmarkRenameListener(this, name));
			builder.setNegativeButton(R.string.video_bookmark_rename_cancel, new BookmarkCancelListener(this));
			builder.show();
			break;

		case 1:
			bookmarkDao = new BookmarkDao(owner.getActivity());
			bookmarkDao.open();
			bookmarkDao.delete(bookmarkId);
			bookmarkDao.close();
			// The list is reloaded only after the delete has gone through and the DAO is closed.
			owner.reloadBookmarks();
			Toast.makeText(owner.getActivity(), R.string.video_bookmark_delete_toast, Toast.LENGTH_SHORT).show();
			break;

		// Any other index does nothing.
		default:
			break;
		}
	}
}
