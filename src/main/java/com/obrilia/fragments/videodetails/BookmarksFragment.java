package com.obrilia.fragments.videodetails;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrilia.R;
import com.obrilia.activities.BookmarkNotesActivity;
import com.obrilia.adapters.videodetails.BookmarkAdapter;
import com.obrilia.database.dao.BookmarkDao;

/**
 * Lists the bookmarks of the video currently loaded in the parent details fragment. Tapping opens
 * a bookmark's notes, and a long press offers rename or delete.
 */
public class BookmarksFragment extends BaseDetailsFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	public static final String TAG = BookmarksFragment.class.getSimpleName();
	
	private View rootView;
	private ListView listView;
	private View emptyContainer;
	
	private Cursor cursor;	
	private BookmarkDao database;
	private BookmarkAdapter adapter;
	
	public static BookmarksFragment newInstance() {
		return new BookmarksFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_video_details_bookmarks, container, false);
		findViews();
		setUpListeners();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// open the database connection on activity created
		database = new BookmarkDao(getActivity());
		database.open();
	}
	
    @Override
    public void onDestroy() {
		// close the cursor connection
		if (cursor != null) {
			cursor.close();
		}
		if (database != null) {
			database.close();
		}
		super.onDestroy();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// reload bookmarks in onResume because fragments get re-used in the activity
		reloadBookmarks();
	}
	
	// reload the bookmarks when switching back
	public void reloadBookmarks() {
		// open the database connection and query for bookmark rows associated with video
		if (database == null) {
			// Opens the database lazily in case this runs before onActivityCreated has opened it.
			database = new BookmarkDao(getActivity());
			database.open();
		}
		// the last query's cursor is closed once the list has moved off it
		Cursor oldCursor = cursor;
		queryBookmarks();
		
		if (cursor.getCount() > 0) {
			// create the adapter based on the cursor and video details
			VideoDetailsFragment detailsFragment = getDetailsFragment();
			// The parent details fragment must already have a loaded video, since its videoId,
			// framesVisible and duration are read here.
			adapter = new BookmarkAdapter(getActivity(), 0, cursor, new String[] {}, new int[] {},
					detailsFragment.video.videoId, detailsFragment.video.framesVisible, detailsFragment.video.duration);
			listView.setAdapter(adapter);
			
			// set click listener to the adapter
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			
			listView.setVisibility(View.VISIBLE);
			emptyContainer.setVisibility(View.GONE);
		} else {
			// show the error view and hide the list view
			emptyContainer.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		
		if (oldCursor != null) {
			oldCursor.close();
		}
	}
	
	// queries the database and stores a cursor of bookmarks associated with the currently loaded video 
	private void queryBookmarks() {
		// id is a number formatted into the SQL. BookmarkHolder reads column 2 as position and
		// column 3 as name, so keep this column order.
		String query = String.format("SELECT _id, videoId, position, name, color, notes FROM bookmarks WHERE videoId = %s ORDER BY position", getDetailsFragment().video.id);
		cursor = database.getDatabase().rawQuery(query, null);
	}

	@Override
	protected void findViews() {
		listView = (ListView) rootView.findViewById(R.id.video_bookmarks_list);
		emptyContainer = rootView.findViewById(R.id.video_bookmarks_error_container);
	}

	@Override
	protected void setUpListeners() {
		// no other set up so use the default method
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// open the notes of the clicked bookmark
		SQLiteCursor clickedCursor = (SQLiteCursor) adapter.getItem(position);
		// Column 0 of the bookmark cursor is the bookmark's _id.
		BookmarkNotesActivity.start(getActivity(), clickedCursor.getLong(0), BookmarksFragment.class.getSimpleName());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// initial dialog with two options, rename and delete
		String[] options = new String[] {
			getString(R.string.video_bookmark_option_raname),
			getString(R.string.video_bookmark_option_delete)
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.video_bookmark_option_title);
		// The order of options fixes the index the listener receives: 0 renames and 1 deletes. id
		// is the long-pressed row's id.
		builder.setItems(options, new BookmarkOptionsListener(this, id));
		builder.show();
		
		// return true to consume click
		return true;
	}
}
