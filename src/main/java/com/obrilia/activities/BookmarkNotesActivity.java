/*
 * Edits the notes of one bookmark by filling the itemId, notesText and notesField that come from
 * the NotesActivity superclass. onCreate loads the bookmark through a BookmarkDao that is opened
 * and closed around the single read. saveNotes writes the edited text back the same way, and
 * analyseNotes opens the video analysis screen at the bookmark's timestamp. The analyse menu item
 * is shown only when start was given BookmarksFragment's simple name as the caller.
 */
package com.obrilia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obrilia.R;
import com.obrilia.database.dao.BookmarkDao;
import com.obrilia.fragments.videodetails.BookmarksFragment;
import com.obrilia.model.VideoSummary;
import com.obrilia.videoanalysis.VideoAnalyseActivity;

public class BookmarkNotesActivity extends NotesActivity {
	private static final String tag = BookmarkNotesActivity.class.getSimpleName();
	private VideoSummary bookmark;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The DAO is opened only for this one read and closed right after, so the activity holds
		// no open DAO.
		BookmarkDao dao = new BookmarkDao(this);
		dao.open();
		bookmark = dao.getBookmark(itemId);
		dao.close();
		
		if(bookmark != null) {
			notesText = bookmark.notes;
			notesField.setText(notesText);
		} else {
			// A bookmark that cannot be loaded shows a generic error and closes the screen rather
			// than offering empty notes to edit.
			Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show();
			finish();
		}
		
		FlurryAgent.logEvent(tag);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bookmark_notes, menu);
		
		String fromClass = getIntent().getStringExtra("ExtraFromClass");
		// Compares against the simple class name that start stored under ExtraFromClass; any other
		// caller gets the analyse action hidden.
		if(!fromClass.equals(BookmarksFragment.class.getSimpleName()))
			menu.findItem(R.id.menu_item_analyse).setVisible(false);
		else
			menu.findItem(R.id.menu_item_analyse).setVisible(true);
			
		return true;
	}

	@Override
	protected void analyseNotes() {
		Intent intent = new Intent(this, VideoAnalyseActivity.class);
		// The analysis screen receives the bookmark's parent id as ExtraId and begins at the
		// bookmark's timestamp.
		intent.putExtra("ExtraId", bookmark.parentId);
		intent.putExtra("ExtraStartPosition", bookmark.timestamp);
		startActivity(intent);
	}
	
	@Override
	protected void saveNotes() {
		FlurryAgent.logEvent(tag + "_saveNotes");
		
		String notes = notesField.getText().toString();
		BookmarkDao dao = new BookmarkDao(this);
		dao.open();
		// The update is keyed by itemId, and the confirmation toast and finish follow only after
		// the DAO is closed.
		dao.updateNotes(itemId, notes);
		dao.close();
		
		Toast.makeText(this, R.string.bookmark_notes_updated_message, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Starts this screen for a bookmark id; fromClass should be the caller's simple class name,
	 * since onCreateOptionsMenu matches it against BookmarksFragment.
	 */
	public static void start(Context context, long id, String fromClass) {
    	Intent intent = new Intent(context, BookmarkNotesActivity.class);
		intent.putExtra("ExtraId", id);
		intent.putExtra("ExtraFromClass", fromClass);
		context.startActivity(intent);
	}
}
