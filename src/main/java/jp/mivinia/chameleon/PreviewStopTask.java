package jp.mivinia.chameleon;

/**
 * Stops the fragment's camera preview off the calling thread. fragment.preview is read only when
 * the task runs.
 */
final class PreviewStopTask implements Runnable {


    @Override
    public final void run() {

        // Leaving the screen pauses it and then clears fragment.preview in onDestroyView, often
        // before this runs; surfaceDestroyed stops that preview.
        final CameraAnalyzer preview = fragment.preview;
        if (preview != null) {
            preview.stopPreview();
        }

    }

    final CCAnalyzeFragment fragment;

    PreviewStopTask(final CCAnalyzeFragment fragment) {

        this.fragment = fragment;
    }
}
