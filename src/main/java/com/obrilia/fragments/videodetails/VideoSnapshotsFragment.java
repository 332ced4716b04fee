/*
 * Lists the snapshots that belong to the video held by the enclosing details fragment, newest
 * first. The list is requeried on every resume. That query runs against a database handle opened
 * in onActivityCreated, and both the handle and the current cursor are closed in onDestroy. A tap
 * opens the snapshot image in an external viewer. A long press offers a delete dialog whose
 * SnapshotDeleteListener deletes the row and calls refreshSnapshots again.
 */
package com.obrilia.fragments.videodetails;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrilia.R;
import com.obrilia.adapters.videodetails.SnapshotAdapter;
import com.obrilia.database.dao.BookmarkDao;
import com.obrilia.database.dao.SnapshotDao;
import com.obrilia.model.VideoMetadata;

public class VideoSnapshotsFragment extends BaseDetailsFragment implements AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {

    public static final String TAG = VideoSnapshotsFragment.class.getSimpleName();
    private SnapshotAdapter adapter;
    private ListView snapshotsList;
    private Cursor cursor;
    private BookmarkDao database;
	private View errorContainer;
	private View rootView;

    public static VideoSnapshotsFragment newInstance() {        
        return new VideoSnapshotsFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.fragment_video_details_snapshots, container, false);
    	
    	findViews();
        setUpListeners();
        
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // refreshSnapshots uses this handle, so the handle must be open before onResume calls it,
        // which the lifecycle order guarantees.
        database = new BookmarkDao(getActivity());
        database.open();
    }
    
    @Override
    public void onDestroy() {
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
		refreshSnapshots();
	}

    /**
     * The query is rebuilt from the video id supplied by getDetailsFragment. A non-empty result
     * replaces the adapter and shows the list. An empty result hides the list and shows the error
     * container instead.
     */
    public void refreshSnapshots(){
		VideoDetailsFragment fragment = getDetailsFragment();
		
		String query = String
				.format("SELECT _id, itemId, imageUrl, videoId, position, title "
						+ "FROM snapshots "
						+ "WHERE itemId = %s "
						+ "ORDER BY _id DESC",
						fragment.video.id);
		// the last query's cursor is closed once the list has moved off it
		Cursor oldCursor = cursor;
		cursor = database.getDatabase().rawQuery(query, null);
        
        // The item listeners are attached only on this branch, so an empty result leaves the list
        // hidden with no new adapter.
        if (cursor.getCount() > 0) {
			// The empty from/to arrays mean no automatic column binding. The video id, frame
			// visibility and duration are passed for the adapter to use.
			adapter = new SnapshotAdapter(getActivity(), 0, cursor,
					new String[] {}, new int[] {}, fragment.video.videoId,
					fragment.video.framesVisible, fragment.video.duration);
			snapshotsList.setAdapter(adapter);
			snapshotsList.setOnItemClickListener(this);
			snapshotsList.setOnItemLongClickListener(this);
			snapshotsList.setVisibility(View.VISIBLE);
			errorContainer.setVisibility(View.GONE);
        } else {
        	errorContainer.setVisibility(View.VISIBLE);
        	snapshotsList.setVisibility(View.GONE);
        }
        
        if (oldCursor != null) {
        	oldCursor.close();
        }
	}

	@Override
    protected void findViews() {
		snapshotsList = (ListView) rootView.findViewById(R.id.video_snapshots_list);
		errorContainer = rootView.findViewById(R.id.video_snapshots_error_container);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list supplies id from the adapter, and it is used directly as the snapshot's row id
        // for the lookup.
        SnapshotDao snapshotDao = new SnapshotDao(getActivity());
        snapshotDao.open();
        VideoMetadata metadata = snapshotDao.getSnapshot(id);
        snapshotDao.close();
        
        Intent viewSnapshot = new Intent();
        viewSnapshot.setAction(Intent.ACTION_VIEW);
        // The stored path is parsed as a URI and handed to any activity that can view images.
        viewSnapshot.setDataAndType(Uri.parse(metadata.getPath()), "image/*");
        startActivity(viewSnapshot);
    }

    @Override
    protected void setUpListeners() {
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A single option is offered, so its index is always 0, which is the only case
		// SnapshotDeleteListener acts on.
		String options[] = new String[] {
				getString(R.string.video_details_snapshot_option_delete) };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.video_details_snapshot_option_title);
		builder.setItems(options, new SnapshotDeleteListener(this, id));
		builder.show();

		// Returning true consumes the long press, so onItemClick does not also open the image.
		return true;
	}
}
