/*
 * Hosts the diversity flow in one container whose fragment is swapped: a tutorial on first launch,
 * an NFC reader chosen by Android version, and a finish screen. Fragments report selections,
 * finishing and exiting through its DiversityListener methods. Selected ids feed an ImageCache
 * whose executor runs only between onResume and onPause. While paused, requests are queued and
 * replayed on resume, and downloaded bitmaps are looked up by lowercased id.
 */
package com.velnelio.expo2015;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;

import com.velnelio.expo2015.diversity.ImageCache;
import com.velnelio.expo2015.diversity.ImageDownloader;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class DiversityActivity extends Activity implements DiversityListener {
    private ImageCache imageLoader;

    @Override
    public final void onNfcReady() {
        onTagLost();
    }

    @Override
    public final void onContentSelected(String id) {
        ImageCache cache = imageLoader;
        // Ids are lowercased everywhere, so "AB1" and "ab1" name one request and one cache key.
        // While paused the id is only queued. Otherwise a download starts only if the id was not
        // requested before, so selecting the same item twice starts one ImageDownloader.
        if ( cache.paused ) {
            // queued; downloaded when resumed
            cache.requestedIds.add(id.toLowerCase());
        } else if ( !cache.requestedIds.contains(id.toLowerCase()) ) {
            cache.requestedIds.add(id.toLowerCase());
            cache.executor.execute(new ImageDownloader(cache, id.toLowerCase()));
        }
    }

    @Override
    public final void onDiversityFinished(ArrayList contentId) {
        // Replaced without adding to the back stack.
        getFragmentManager().beginTransaction().replace(DiversityIdResources.diversity_container, DiversityFinishFragment.newInstance(contentId)).commit();
    }

    @Override
    public final Bitmap loadBitmap(String url) {
        return (Bitmap) imageLoader.cache.get(url.toLowerCase());
    }

    @Override
    public final void onTagLost() {
        // KitKat and newer use DiversityNfcReaderFragment; older releases use the 4JB variant,
        // which receives tags through onNewIntent. Both get the same enter, exit and pop
        // animations.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            getFragmentManager().beginTransaction().setCustomAnimations(DiversityAnimResources.diversity_tutorial_enter_from_right, DiversityAnimResources.diversity_tutorial_exit_to_left, DiversityAnimResources.diversity_tutorial_enter_from_left, DiversityAnimResources.diversity_tutorial_exit_to_right).replace(DiversityIdResources.diversity_container, DiversityNfcReaderFragment.newInstance()).commit();
        } else {
            getFragmentManager().beginTransaction().setCustomAnimations(DiversityAnimResources.diversity_tutorial_enter_from_right, DiversityAnimResources.diversity_tutorial_exit_to_left, DiversityAnimResources.diversity_tutorial_enter_from_left, DiversityAnimResources.diversity_tutorial_exit_to_right).replace(DiversityIdResources.diversity_container, DiversityNfcReader4JBFragment.newInstance()).commit();
        }
    }

    @Override
    public final void onRetry() {

        finish();
    }

    @Override
    public final void onInfoNavigationDismissed() {
        // The info dialog is the last step; closing it leaves the diversity screen.
        finish();
    }

    @Override
    public final void onActionButtonClicked() {
        // The MQTT test button opens the reader screen, where the MQTT session runs.
        onTagLost();
    }
    
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		if(getFragmentManager().getBackStackEntryCount()>0){
			getFragmentManager().popBackStack();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_diversity);
        imageLoader = new ImageCache(getApplicationContext());

        // On recreation the framework restores the existing fragments, so the tutorial is added
        // only on a fresh start.
        if ( savedInstanceState == null ) {
            getFragmentManager().beginTransaction().add(DiversityIdResources.diversity_container, TutorialFragment.newInstance(0)).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops all cached bitmaps when the activity is destroyed.
        this.imageLoader.cache.evictAll();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tags arrive here because the 4JB reader's PendingIntent targets this activity with
        // SINGLE_TOP. They are forwarded only while that fragment fills the container.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Fragment fragment = getFragmentManager().findFragmentById(DiversityIdResources.diversity_container);
        if ( fragment instanceof DiversityNfcReader4JBFragment ) {
            ((DiversityNfcReader4JBFragment) fragment).startWatchTag(tag);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        ImageCache cache = imageLoader;
        // The flag is set first, so later selections are queued rather than sent to a stopped
        // executor. shutdownNow interrupts running downloads and discards waiting ones.
        cache.paused = true;
        cache.executor.shutdown();
        cache.executor.shutdownNow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageCache cache = imageLoader;
        // A shut-down executor cannot take new tasks, so each resume builds a new pool of 5
        // threads and resubmits every id in requestedIds. Only after that is the paused flag
        // cleared.
        cache.executor = Executors.newFixedThreadPool(5);
        if ( !cache.requestedIds.isEmpty() ) {
            for ( String requestedId : cache.requestedIds ) {
                cache.executor.execute(new ImageDownloader(cache, requestedId));
            }
        }
        cache.paused = false;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

}
