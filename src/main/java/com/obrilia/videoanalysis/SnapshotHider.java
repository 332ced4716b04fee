/*
 * Hides the fragment's snapshot preview and clears its image when run. The fragment posts it with
 * a delay after showing a captured frame, and it does nothing while the preview is null.
 */
package com.obrilia.videoanalysis;

import android.view.View;

import com.obrilia.utils.ImageUtil;

class SnapshotHider implements Runnable {

    final VideoAnalyseFragment fragment;

    SnapshotHider(VideoAnalyseFragment videoFragment) {
        fragment = videoFragment;
    }

    @Override
    public void run() {
        if (fragment.snapshotPreview != null) {
            fragment.snapshotPreview.setVisibility(View.GONE);
            ImageUtil.clearImage(fragment.snapshotPreview);
        }
    }
}
