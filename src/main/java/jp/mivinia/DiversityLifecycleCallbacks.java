/*
 * Narrows application-wide activity lifecycle events to DiversityActivity instances and forwards
 * each one to an abstract hook that a subclass implements. Every callback logs first and then
 * checks the activity with isDiversityActivity. Events for other activities, or for a null
 * activity, are ignored. On creation it also replaces the action bar title with a centred custom
 * view before calling onDiversityCreated. Save-state events call onSaveState without the activity
 * or bundle.
 */
package jp.mivinia;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnelio.expo2015.DiversityActivity;

import jp.co.fenrenix.library.network.LogUtil;

public abstract class DiversityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	/**
	 * Returns false for null after logging it; otherwise it logs the class name and tests the
	 * type, so the cast in each caller cannot fail once this returns true.
	 */
	private static boolean isDiversityActivity(Activity activity) {
		if (activity == null) {
			LogUtil.logInfo("activity is null.");
			return false;
		}

		LogUtil.logInfo("LocalClassName=" + activity.getLocalClassName());
		return activity instanceof DiversityActivity;
	}

	public abstract void onDiversityCreated(DiversityActivity diversityActivity);

	public abstract void onDiversityStarted(DiversityActivity diversityActivity);

	public abstract void onDiversityResumed(DiversityActivity diversityActivity);

	public abstract void onDiversityPaused(DiversityActivity diversityActivity);

	public abstract void onDiversityStopped(DiversityActivity diversityActivity);

	/**
	 * Unlike the other hooks, this one receives neither the activity nor the outState bundle, so a
	 * subclass cannot add to the saved state from here.
	 */
	public abstract void onSaveState();

	public abstract void onDiversityDestroyed(DiversityActivity diversityActivity);

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		LogUtil.logTrace();
		if (isDiversityActivity(activity)) {
			ActionBar actionBar = activity.getActionBar();
			LayoutInflater inflater = (LayoutInflater)activity
					.getSystemService("layout_inflater");
			// The view is inflated with no parent, so its layout params are set by hand below to
			// wrap its content and centre it in the bar.
			View view = inflater.inflate(
					R.layout.actionbar_custom, null);
			TextView title = (TextView)view.findViewById(R.id.textTitle);
			title.setText(activity.getResources().getString(R.string.Diversity));

			ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			view.setLayoutParams(params);

			// Turning off the default title, home-as-up and home display makes the custom view set
			// below the bar's only title.
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setLogo(R.drawable.actionbar_logo);
			actionBar.setCustomView(view);

			// Called only after the bar is configured, so a subclass sees the custom title view
			// already in place.
			onDiversityCreated((DiversityActivity)activity);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		LogUtil.logTrace();
		if (isDiversityActivity(activity)) {
			onDiversityDestroyed((DiversityActivity)activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		LogUtil.logTrace();
		if (isDiversityActivity(activity)) {
			onDiversityPaused((DiversityActivity)activity);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		LogUtil.logTrace();
		if (isDiversityActivity(activity)) {
			onDiversityResumed((DiversityActivity)activity);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		LogUtil.logTrace();
		if (isDiversityActivity(activity)) {
			onSaveState();
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		LogUtil.logTrace();
		if (isDiversityActivity(activity)) {
			onDiversityStarted((DiversityActivity)activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		LogUtil.logTrace();
		if (isDiversityActivity(activity)) {
			onDiversityStopped((DiversityActivity)activity);
		}
	}
}
