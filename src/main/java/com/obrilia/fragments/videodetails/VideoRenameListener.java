/*
 * Saves the dialog's text as the video's new title in the database, then sets it on the title view
 * and the in-memory model so the screen matches without a reload. The text is read once, so all
 * three get the same value.
 */
package com.obrilia.fragments.videodetails;

import android.content.DialogInterface;
import android.widget.EditText;

import com.obrilia.database.dao.VideoDao;

class VideoRenameListener implements DialogInterface.OnClickListener {
	final VideoDetailsFragment fragment;
	final EditText nameField;

	VideoRenameListener(VideoDetailsFragment fragment, EditText nameField) {
		this.fragment = fragment;
		this.nameField = nameField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String newName = nameField.getText().toString();

		VideoDao videoDao = new VideoDao(fragment.getActivity());
		videoDao.open();
		videoDao.updateTitle(fragment.video.id, newName);
		videoDao.close();

		fragment.nameView.setText(newName);
		fragment.video.title = newName;
	}
}
