/*
 * Notes tab. It shows the video's notes with an edit button, or, when the notes are null or empty,
 * only a tappable placeholder container. Tapping the button, the placeholder or the text opens
 * VideoEditNotesActivity with the row id and the current notes. The editor is started from the
 * host activity with request code 8.
 */
package com.obrilia.fragments.videodetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrilia.R;
import com.obrilia.activities.VideoEditNotesActivity;

public class VideoNotesFragment extends BaseDetailsFragment implements View.OnClickListener {
	public static final String TAG = VideoNotesFragment.class.getSimpleName();

	private View rootView;
	private TextView notesText;
	private ImageButton editButton;
	private ViewGroup errorContainer;
	private ScrollView notesScroll;

	public static VideoNotesFragment newInstance() {
		return new VideoNotesFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_video_details_notes, container, false);
		findViews();
		setUpListeners();

		return rootView;
	}

	@Override
	protected void findViews() {
		editButton = (ImageButton) rootView.findViewById(R.id.video_details_notes_button_edit);
		notesText = (TextView) rootView.findViewById(R.id.video_details_notes);
		notesScroll = (ScrollView) rootView.findViewById(R.id.video_details_notes_scroll);
		errorContainer = (ViewGroup) rootView.findViewById(R.id.video_details_notes_error_container);
	}

	@Override
	protected void setUpListeners() {
		editButton.setOnClickListener(this);
		errorContainer.setOnClickListener(this);
		notesText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		VideoDetailsFragment detailsFragment = getDetailsFragment();

		switch (v.getId()) {
		case R.id.video_details_notes_button_edit:
		case R.id.video_details_notes_error_container:
		case R.id.video_details_notes:
			Intent intent = new Intent(getActivity(), VideoEditNotesActivity.class);
			intent.putExtra("ExtraId", detailsFragment.video.id);
			intent.putExtra("ExtraVideoNotes", detailsFragment.video.notes);
			// The editor is started through the activity, not the fragment, so the result goes to
			// the activity's onActivityResult rather than this fragment's.
			getActivity().startActivityForResult(intent, 8);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// notesText is set only in findViews, so the refresh is skipped if the view was never
		// built.
		if (notesText != null) {
			showNotes();
		}
	}

	private void showNotes() {
		VideoDetailsFragment detailsFragment = getDetailsFragment();

		// Empty notes hide the text, the scroll view and the edit button, leaving the placeholder
		// as the only way into the editor.
		if (detailsFragment.video.notes == null || detailsFragment.video.notes.isEmpty()) {
			notesText.setText("");
			editButton.setVisibility(View.GONE);
			notesText.setVisibility(View.GONE);
			notesScroll.setVisibility(View.GONE);
			errorContainer.setVisibility(View.VISIBLE);
		} else {
			// Notes are read from the parent's model on each resume, so a change to video.notes
			// shows the next time the tab resumes.
			notesText.setText(detailsFragment.video.notes);
			notesText.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			notesScroll.setVisibility(View.VISIBLE);
			errorContainer.setVisibility(View.GONE);
		}
	}
}
