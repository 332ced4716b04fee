package com.obrilia.fragments;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obrilia.R;
import com.obrilia.adapters.CursorGridAdapter;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.record.VideoRecordActivity;

/**
 * Grid of videos from the local videos table, leaving out removed rows. The hosting activity must
 * implement VideoSelectionListener to receive clicks.
 */
public class VideoGridFragment extends BaseViewFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private View rootView;
	private GridView gridView;
	private View errorContainer;
	private TextView errorText;
	private AccelerateInterpolator interpolator;
	private int animationDuration;
	
	private Cursor cursor;
	private VideoDao database;
	private CursorGridAdapter adapter;
	
	/**
	 * An empty string means no search filter. It must not be null, since isEmpty is called on it.
	 */
	public String searchText = "";
	
    // media store video columns
	public static final String[] PROJECTION = {
        MediaStore.Video.Media._ID, // 0
        MediaStore.Video.Media.TITLE, // 1
        MediaStore.Video.Media.DURATION, // 2
        MediaStore.Video.Media.DATA, // 3
        MediaStore.Video.Media.DATE_TAKEN, // 4
    };
    
    // receiver for reloading the list when an update is broadcast
    private BroadcastReceiver updateReceiver = new ListUpdateReceiver(this);
    
    // this array stores a list of videoIds that should be excluded from list queries
    private long[] excludedIds = new long[0];
    
    // the display mode of the list/view, 0 keeps the adapter's default
    private int displayMode = 0;
    
		
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
		findViews();
		setUpListeners();
		return rootView;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		interpolator = new AccelerateInterpolator();
		animationDuration = getResources().getInteger(R.integer.animation_duration);
		// registered once for the fragment's life, so updates sent while it is paused still reload
		registerUpdateReceiver();
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// load videos on activity
    	loadVideos();
    }
    
    private void registerUpdateReceiver() {
        getActivity().registerReceiver(updateReceiver, new IntentFilter("com.obrilia.LIST_UPDATE"));
    }
    
    private void unregisterUpdateReceiver() {
        if (updateReceiver != null) {
        	getActivity().unregisterReceiver(updateReceiver);
        }
    }
    
	@Override
	protected void findViews() {
		gridView = (GridView) rootView.findViewById(R.id.video_list_grid);
		errorContainer = rootView.findViewById(R.id.video_list_error_container);
		errorText = (TextView) rootView.findViewById(R.id.video_list_error);
	}

	public void loadVideos() {
		// if the fragment and activity exists
		if (isAdded() && getActivity() != null) {
			// the last load's cursor and database are closed once the grid has moved off them
			Cursor oldCursor = cursor;
			VideoDao oldDatabase = database;
			
			// open the videos database
			database = new VideoDao(getActivity());
			database.open();
			
			// query the videos that aren't removed, leaving out excluded ids or filtering by the search text
			if (excludedIds.length > 0) {
				// Excluded ids take precedence: when any are set, the search text is ignored. For
				// example, {3, 7, 12} becomes "3, 7, 12".
				StringBuilder idList = new StringBuilder();
				
				for (int i = 0; i < excludedIds.length; i++) {
					if (i > 0) {
						idList.append(", ");
					}
					
					idList.append(excludedIds[i]);
				}
				
				// The ids are longs, so only digits and separators go into the SQL. All three
				// queries select the same columns in the same order, so the adapter always gets
				// one cursor shape.
				cursor = database.getDatabase().rawQuery(String.format("SELECT _id, videoId, filename, frames, framesVisible, title, duration, notes, analysed, date, error, favourite, analyseOrientation, parseSynced, parseAdded, parseId, privacy, parseSync, removed FROM videos WHERE removed = 0 AND _id NOT IN (%s) ORDER BY date DESC", idList.toString()), null);				
			} else if (searchText.isEmpty()) {
				cursor = database.getDatabase().rawQuery("SELECT _id, videoId, filename, frames, framesVisible, title, duration, notes, analysed, date, error, favourite, analyseOrientation, parseSynced, parseAdded, parseId, privacy, parseSync, removed FROM videos WHERE removed = 0 ORDER BY date DESC", null);
			} else {
				// The search text is a bound argument wrapped in % for a substring match. Any % or
				// _ typed by the user also act as LIKE wildcards.
				cursor = database.getDatabase().rawQuery("SELECT _id, videoId, filename, frames, framesVisible, title, duration, notes, analysed, date, error, favourite, analyseOrientation, parseSynced, parseAdded, parseId, privacy, parseSync, removed FROM videos WHERE removed = 0 AND title LIKE ? ORDER BY date DESC", new String[] { "%" + searchText + "%" });
			}

			// An empty result shows the error view instead of the grid. The message depends on
			// whether a search is active.
			if (cursor.getCount() > 0) {
				// initialise the list adapter with the cursor and set it to the view
				adapter = new CursorGridAdapter(getActivity(), 0, cursor, new String[] {}, new int[] {});
								
				// if a display mode is set, use that, otherwise default
				if (displayMode != 0) {
					// A display mode set through setDisplayMode only applies here, on the next
					// load.
					adapter.setViewType(displayMode);
				}
					
				gridView.setAdapter(adapter);
				
				// set click listener to the adapter
				gridView.setOnItemClickListener(this);
				
				// make video visible and error hidden
				gridView.setVisibility(View.VISIBLE);
				errorContainer.setVisibility(View.GONE);
				
				// reset the background to the default light grey
				rootView.setBackgroundResource(R.color.background_light);
				
				// update the columns
				updateColumns();
			} else {
				// set the error text depending on whether there is a search query set or not
				if (searchText.isEmpty()) {
					errorText.setText(getString(R.string.video_list_error_novideos));
				} else {
					errorText.setText(getString(R.string.video_list_error_nosearch));
				}
				
				// make the error content visible, and hide the grid
				errorContainer.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				
				// set the background to a darker grey
				rootView.setBackgroundResource(R.color.background_dark);
			}
			
			if (oldDatabase != null) {
				oldCursor.close();
				oldDatabase.close();
			}
		}
	}

	/**
	 * The cast throws if the hosting activity does not implement VideoSelectionListener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((VideoSelectionListener) getActivity()).onVideoSelected(id);
	}
	
	@Override
	protected void setUpListeners() {
		// grid view clicks are set with the adapter; the empty view starts recording
		errorContainer.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {		
		switch (view.getId()) {
			// if the error text was touched, and the search text is empty, launch video record 
			case R.id.video_list_error_container:
				// Tapping the empty-state view starts recording only when there is no active
				// search.
				if (searchText.isEmpty()) {
					VideoRecordActivity.launch(getActivity(), 2);
				}
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		// close the cursor connection
		if (database != null) {
			cursor.close();
			database.close();
		}
		// unregister the update receiver
		unregisterUpdateReceiver();
		super.onDestroy();
	}

	/**
	 * Takes effect on the next loadVideos. 0 keeps the adapter's default.
	 */
	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public void refreshAdapter() {
		// refresh the adapter
		if (adapter != null) {
			// Does nothing before the first successful load, because no adapter exists yet.
			adapter.toggleViewType();
			updateColumns();
		}
	}

	// updates the amount of columns depending on the view type (1 grid, 2 and 3 single column)
	public void updateColumns() {
		// Requires a non-null adapter. Callers reach this only after loadVideos has created one.
		int viewType = adapter.getViewType();
		
		// View types 2 and 3 use one column and type 1 uses the grid column count from resources.
		// Any other value leaves the column count unchanged.
		if (viewType == 2 || viewType == 3) {
            gridView.setNumColumns(1);
		} else if (viewType == 1) {
			gridView.setNumColumns(getResources().getInteger(R.integer.grid_columns));		
		}
		
		// clear the current adapter and update it
		gridView.setAdapter(null);
		// Detaching, invalidating and reattaching the adapter makes the grid rebuild its item
		// views in the new layout.
		adapter.notifyDataSetInvalidated();
		gridView.setAdapter(adapter);
	}

	public int getDisplayMode() {
		if (adapter == null) {
			// Before any videos are loaded, this reports mode 1, the grid.
			return 1;
		} else {
			return adapter.getViewType();
		}
	}
	
	public void setExcludedIds(long[] ids) {
		// Read on the next loadVideos. An empty array removes the exclusion, and null would throw
		// on its length.
		excludedIds = ids;
	}
}
