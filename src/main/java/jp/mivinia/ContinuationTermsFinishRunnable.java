/*
 * Finishes the acceptance begun by ContinuationTermsClickListener. It shows the gallery's progress
 * when a download is busy, dismisses the fragment's progress dialog, and then posts the fragment's
 * runnable to its handler, so the next step runs on the handler's thread.
 */
package jp.mivinia;

import android.os.Handler;

import jp.mivinia.archive.GalleryView;
import jp.mivinia.common.CommonUtils;

/**
 * Runs off the main thread, so isBusy() may block. The dialog stays up until it returns.
 */
final class ContinuationTermsFinishRunnable implements Runnable {
	final ContinuationTermsClickListener listener;

	ContinuationTermsFinishRunnable(ContinuationTermsClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		GalleryView galleryDownloadInterface = listener.fragment.galleryDownloadInterface;
		if (galleryDownloadInterface != null && galleryDownloadInterface.isBusy()) {
			galleryDownloadInterface.showProgress();
		}

		CommonUtils.dismissDialog(listener.fragment.pDialog);

		Handler handler = listener.fragment.handler;
		Runnable runnable = listener.fragment.runnable;
		// With no handler, the fragment's runnable never runs.
		if (handler != null)
			handler.post(runnable);
	}
}
