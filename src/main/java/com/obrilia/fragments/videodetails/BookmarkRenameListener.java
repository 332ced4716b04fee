/*
 * Saves the rename dialog's text as the bookmark's new name, then shows a confirmation toast and
 * reloads the bookmarks list through the fragment that opened the options.
 */
package com.obrilia.fragments.videodetails;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.obrilia.R;
import com.obrilia.database.dao.BookmarkDao;

class BookmarkRenameListener implements DialogInterface.OnClickListener {
	final BookmarkOptionsListener owner;
	final EditText nameField;

	BookmarkRenameListener(BookmarkOptionsListener owner, EditText nameField) {
		this.owner = owner;
		this.nameField = nameField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final BookmarkDao bookmarkDao = new BookmarkDao(owner.owner.getActivity());
		bookmarkDao.open();
		// The text is read when the button is clicked, so edits made in the dialog are saved. The
		// id comes from the options listener that built the dialog.
		bookmarkDao.updateName(owner.bookmarkId, nameField.getText().toString());
		bookmarkDao.close();
		Toast.makeText(owner.owner.getActivity(), R.string.video_bookmark_rename_done, Toast.LENGTH_LONG).show();
		owner.owner.reloadBookmarks();
	}
}
