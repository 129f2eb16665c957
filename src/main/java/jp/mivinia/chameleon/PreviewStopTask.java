package jp.mivinia.chameleon;

/**
 * Stops the fragment's camera preview off the calling thread. fragment.preview is read only when
 * the task runs and must be non-null then.
 */
final class PreviewStopTask implements Runnable {


    @Override
    public final void run() {

        fragment.preview.stopPreview();

    }

    final CCAnalyzeFragment fragment;

    PreviewStopTask(final CCAnalyzeFragment fragment) {

        this.fragment = fragment;
    }
}
