/*
 * Base fragment for the app's screens. It takes the hosting TopActivity as a ContentController and
 * forwards drawer requests to it, and it handles the home button by popping the back stack. It
 * also swaps fragments into the R.id.fragment container and builds a centered custom action-bar
 * title. mListener is set in onAttach only when the host is a TopActivity and is cleared in
 * onDetach, so the drawer methods need such a host and must be called between those two callbacks.
 */
package jp.mivinia;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import jp.co.fenrenix.library.network.LogUtil;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {

	/**
	 * This is null before attach to a TopActivity and again after detach. clearSerchDrawer is the
	 * only method here that checks it for null.
	 */
	private ContentController mListener;

	public boolean isExecute;

	public BaseFragment() {
		isExecute = false;
	}

	public void clearSerchDrawer() {
		if (mListener != null) {

			mListener.onClose();
		}
	}

	public void closeDrawerIfOpend() {

		mListener.onRelease();
	}

	public boolean isOpendDrawer() {
		return mListener.isReady();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			if (activity instanceof TopActivity) {

				// The cast is attempted only for a TopActivity host, and any other host leaves
				// mListener null.
				mListener = (ContentController) activity;
			}

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// The home button pops one back-stack entry, and the event still goes on to super.
		case android.R.id.home:

			if (!isExecute) {
				isExecute = true;
				getFragmentManager().popBackStack();

			}

			isExecute = false;
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * フラグメント遷移
	 * 
	 * @param replaceFragment
	 */
	public void replaceFragment(Fragment replaceFragment) {

		// Replaces what is in R.id.fragment and records the change on the back stack, so Back or
		// the home button returns to the previous fragment.
		FragmentManager fm = getFragmentManager();

		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fragment, replaceFragment);
		transaction.addToBackStack(null);
		transaction
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}

	public void replaceFragmentAfterPopBackstackFromTop(Fragment replaceFragment) {
		LogUtil.logLocation();
		FragmentManager fragmentManager = getFragmentManager();
		// Popping the first entry inclusively empties the whole stack: with entries A, B and C,
		// popping A removes all three before the new fragment is added as the only entry.
		if (fragmentManager != null
				&& fragmentManager.getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry backStackEntry = fragmentManager
					.getBackStackEntryAt(0);
			if (backStackEntry != null) {
				fragmentManager.popBackStack(backStackEntry.getId(),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragment, replaceFragment);
		transaction.addToBackStack(null);
		transaction
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}

	public void replaceFragmentNoBackstack(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		// Pops the current entry before adding the new one, so the stack depth stays the same and
		// Back skips the replaced screen. On an empty stack the pop does nothing and the depth
		// grows by one.
		fragmentManager.popBackStack();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragment, fragment);
		transaction.addToBackStack(null);
		transaction
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();

	}

	public void setCenterTitleActionbar(String title) {

		// The built-in title is hidden, and the inflated view, centered by its layout params,
		// shows the title instead. The home icon stays shown and clickable so
		// onOptionsItemSelected receives home.
		ActionBar bar = getActivity().getActionBar();

		View customNav = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.actionbar_custom, null);

		((TextView) customNav.findViewById(R.id.textTitle)).setText(title);

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		customNav.setLayoutParams(params);

		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowCustomEnabled(true);

		bar.setLogo(R.drawable.actionbar_logo);
		bar.setCustomView(customNav);
		bar.setHomeButtonEnabled(true);
	}

	public void setCenterTitleActionbarNoHome(String title) {

		ActionBar bar = getActivity().getActionBar();

		View customNav = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.actionbar_custom, null);

		((TextView) customNav.findViewById(R.id.textTitle)).setText(title);

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		customNav.setLayoutParams(params);

		// Same as setCenterTitleActionbar but with the home icon hidden and the home button not
		// enabled, so the action bar offers no way back.
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowCustomEnabled(true);

		bar.setLogo(R.drawable.actionbar_logo);
		bar.setCustomView(customNav);

	}

	public void setDrawerLock() {
		// This dereferences mListener, so callers run it from onCreate or later, after onAttach
		// has set it.
		mListener.onError(1);
	}

	public void setDrawerUnLock() {
		mListener.onError(0);
	}

	/**
	 * Topのみドロワー有効
	 */
	public void setDrawerUnLockOnlyTopMenu() {

		mListener.onLoad();
	}

	/**
	 * 検索のみドロワー有効
	 */
	public void setDrawerUnLockOnlySearchMenu() {
		mListener.onReset();
	}

}
