/*
 * Info tab. Each resume refreshes the visible frame count, the length and the file size of the
 * video from the parent's model, and hides the rows that don't apply. While processing runs,
 * ProcessingProgressReceiver updates the frame count or hides that row. The analyse button hands
 * off to the parent's openAnalysis.
 */
package com.obrilia.fragments.videodetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obrilia.R;
import com.obrilia.utils.DateFormatUtils;
import com.obrilia.utils.FileUtils;
import com.obrilia.utils.VideoActions;

import java.io.File;

public class VideoInfoFragment extends BaseDetailsFragment implements View.OnClickListener {
	public static final String TAG = VideoInfoFragment.class.getSimpleName();

	private View rootView;
	private View framesContainer, sizeContainer;
	private TextView framesCountText, lengthText, sizeText;
	private Button analyseButton;

	public static VideoInfoFragment newInstance() {
		return new VideoInfoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_video_details_info, container, false);
		findViews();
		setUpListeners();

		return rootView;
	}

	@Override
	protected void findViews() {
		framesCountText = (TextView) rootView.findViewById(R.id.video_details_more_frames);
		lengthText = (TextView) rootView.findViewById(R.id.video_details_more_length);
		sizeText = (TextView) rootView.findViewById(R.id.video_details_more_size);
		framesContainer = rootView.findViewById(R.id.video_details_more_frames_container);
		sizeContainer = rootView.findViewById(R.id.video_details_more_size_container);
		analyseButton = (Button) rootView.findViewById(R.id.video_details_analyse);
	}

	@Override
	protected void setUpListeners() {
		analyseButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateInfo();
	}

	private void updateInfo() {
		VideoDetailsFragment detailsFragment = getDetailsFragment();

		// The frame count row shows only when error is 0. A count of 0 is shown as "?".
		if (detailsFragment.video.error == 0) {
			if (detailsFragment.video.framesVisible != 0) {
				// framesVisible, not frames, is shown, the same count that setFramesCount
				// receives.
				framesCountText.setText(String.valueOf(detailsFragment.video.framesVisible));
			} else {
				framesCountText.setText("?");
			}
			framesContainer.setVisibility(View.VISIBLE);
		} else {
			framesContainer.setVisibility(View.GONE);
		}

		// A duration of 0 is shown as "?".
		if (detailsFragment.video.duration != 0) {
			lengthText.setText(DateFormatUtils.formatMinutesSeconds(detailsFragment.video.duration));
		} else {
			lengthText.setText("?");
		}

		// The size row appears only when the file exists. Its size is read from disk on each
		// resume rather than kept on the model.
		if (VideoActions.fileExists(detailsFragment.video.filename)) {
			sizeText.setText(FileUtils.formatFileSize(new File(detailsFragment.video.filename).length()));
			sizeContainer.setVisibility(View.VISIBLE);
		} else {
			sizeContainer.setVisibility(View.GONE);
		}
	}

	public void hideFramesContainer() {
		// Ignored before the view exists. The next onResume applies the row's visibility from
		// video.error again, so the row can reappear when error is 0.
		if (framesContainer != null) {
			framesContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Skipped before the view exists. The receiver stores framesVisible on the model first, so the
	 * next onResume shows the same number.
	 */
	public void setFramesCount(int frames) {
		if (framesCountText != null) {
			framesCountText.setText(String.valueOf(frames));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the analyse button is given this listener; other ids do nothing.
		switch (v.getId()) {
		case R.id.video_details_analyse:
			getDetailsFragment().openAnalysis();
			break;

		default:
			break;
		}
	}
}
