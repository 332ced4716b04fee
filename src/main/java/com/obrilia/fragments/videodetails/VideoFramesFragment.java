/*
 * Frames tab. On each resume it rebuilds its list from the video's frame directory, one entry per
 * file whose name is a frame number followed by .qcf. When there are no such files it shows an
 * error text. While processing runs, ProcessingProgressReceiver passes it single frames through
 * onFrameAdded and error codes through showProcessingError. Tapping a frame opens
 * VideoFrameActivity at that frame. Tapping the error view starts frame extraction for the video.
 */
package com.obrilia.fragments.videodetails;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilia.R;
import com.obrilia.activities.VideoFrameActivity;
import com.obrilia.adapters.videodetails.FrameAdapter;
import com.obrilia.application.CoachApplication;
import com.obrilia.model.VideoStats;
import com.obrilia.utils.VideoActions;

import java.io.File;
import java.util.ArrayList;

public class VideoFramesFragment extends BaseDetailsFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = VideoFramesFragment.class.getSimpleName();

	private View rootView;
	/**
	 * Package-visible so FramesLoadRunnable can show the list and attach the adapter.
	 */
	ListView framesList;
	ProgressBar loadingProgress;
	private View errorContainer;
	private TextView errorText;
	private ProgressBar processingProgress;

	/**
	 * Null until the first loadFrames. onFrameAdded uses this to choose between a full reload and
	 * appending one item.
	 */
	FrameAdapter adapter;

	/**
	 * Bound to the looper of the thread that creates the fragment, which is where the delayed
	 * FramesLoadRunnable runs.
	 */
	private Handler handler = new Handler();

	public static VideoFramesFragment newInstance() {
		return new VideoFramesFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_video_details_frames, container, false);
		findViews();
		setUpListeners();

		return rootView;
	}

	@Override
	protected void findViews() {
		framesList = (ListView) rootView.findViewById(R.id.video_details_frames_list);
		errorContainer = rootView.findViewById(R.id.video_details_frames_error_container);
		errorText = (TextView) rootView.findViewById(R.id.video_details_frames_error);
		loadingProgress = (ProgressBar) rootView.findViewById(R.id.video_details_frames_progress);
		processingProgress = (ProgressBar) rootView.findViewById(R.id.video_details_frames_processing_progress);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadFrames();
	}

	public void loadFrames() {
		VideoDetailsFragment detailsFragment = getDetailsFragment();
		ArrayList<VideoStats> stats = new ArrayList<VideoStats>();

		File dir = CoachApplication.getDirectories().getFrameDirectory(detailsFragment.video.videoId);
		File[] files = dir.listFiles();

		// Entries follow the order that listFiles returns, and listFiles guarantees no order.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				String name = files[i].getName();
				// For a file named 42.qcf the suffix is removed and 42 becomes the frame number.
				int frame = Integer.valueOf(name.replace(".qcf", ""));
				File file = new File(dir.getAbsolutePath(), name);
				VideoStats videoStat = new VideoStats();
				// Each entry carries the video-wide counts and duration along with its own frame
				// number and absolute file path.
				videoStat.frames = detailsFragment.video.frames;
				videoStat.framesVisible = detailsFragment.video.framesVisible;
				videoStat.duration = detailsFragment.video.duration;
				videoStat.frame = frame;
				videoStat.filePath = file.getAbsolutePath();
				stats.add(videoStat);
			}
		}

		adapter = new FrameAdapter(getActivity(), stats);
		framesList.setOnItemClickListener(this);

		// An empty directory shows the not-processed message; the empty adapter is still attached
		// below.
		if (stats.size() == 0) {
			errorContainer.setVisibility(View.VISIBLE);
			errorText.setText(getString(R.string.error_frames_not_processed));
		} else {
			errorContainer.setVisibility(View.GONE);
		}
		showLoadedFrames();
	}

	private void showLoadedFrames() {
		// With frames, the list appears after a 500 ms delay through FramesLoadRunnable. An empty
		// adapter is attached at once and the spinner hidden, and the list's visibility is left as
		// it was.
		if (adapter.getCount() > 0) {
			handler.postDelayed(new FramesLoadRunnable(this), 500);
		} else {
			loadingProgress.setVisibility(View.GONE);
			framesList.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VideoDetailsFragment detailsFragment = getDetailsFragment();
		VideoStats stats = adapter.getItem(position);

		Intent intent = new Intent(getActivity(), VideoFrameActivity.class);
		// The activity gets the video's row id and the frame number of the tapped entry.
		intent.putExtra("ExtraId", detailsFragment.video.id);
		intent.putExtra("ExtraFrame", stats.frame);
		startActivity(intent);
	}

	@Override
	protected void setUpListeners() {
		errorContainer.setOnClickListener(this);
	}

	/**
	 * Called for each frame extracted. It is ignored while the fragment is not attached. Before
	 * the first load, a full reload from disk picks the frame up. The bar shows frame out of
	 * framesVisible, e.g. frame 40 of 120 is one third. It hides once frame reaches framesVisible.
	 */
	public void onFrameAdded(int frame) {
		if (isAdded()) {
			if (adapter == null) {
				loadFrames();
			} else {
				VideoDetailsFragment detailsFragment = getDetailsFragment();
				VideoStats videoStat = new VideoStats();
				videoStat.frames = detailsFragment.video.frames;
				videoStat.framesVisible = detailsFragment.video.framesVisible;
				videoStat.duration = detailsFragment.video.duration;
				videoStat.frame = frame;
				// Unlike loadFrames, the path is built from the video id and frame number rather
				// than taken from a directory listing.
				videoStat.filePath = CoachApplication.getDirectories().getFrameFile(detailsFragment.video.videoId,
						frame).getAbsolutePath();
				adapter.addItem(videoStat);

				// A new frame hides any earlier error text and makes the list visible.
				errorContainer.setVisibility(View.GONE);
				framesList.setVisibility(View.VISIBLE);

				if (frame < detailsFragment.video.framesVisible) {
					processingProgress.setVisibility(View.VISIBLE);
					processingProgress.setMax(detailsFragment.video.framesVisible);
					processingProgress.setProgress(frame);
				} else {
					processingProgress.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		VideoDetailsFragment detailsFragment = getDetailsFragment();
		// Tapping the error view starts extraction again for the current video.
		VideoActions.startFrameExtraction(getActivity(), detailsFragment.video);
	}

	/**
	 * Same code-to-message mapping as ProcessingProgressReceiver; any other code clears the text.
	 * Like onFrameAdded, it waits until the tab has been shown.
	 */
	public void showProcessingError(int error) {
		if (!isAdded()) {
			return;
		}
		String message = "";

		if (error == 4 || error == 3) {
			message = getString(R.string.video_processing_error_1);
		} else if (error == 1
				|| error == 2) {
			message = getString(R.string.video_processing_error_2);
		}

		errorText.setText(message);
	}
}
