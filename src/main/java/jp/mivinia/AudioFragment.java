/*
 * Screen that keeps the display on and lets the user toggle guide muting. On view creation it
 * records screen code A12, sends an access log, turns muting off in the guide, and attaches a
 * click listener to the mute switch, giving it this fragment and the audio image. On destroy it
 * pauses the guide and clears the keep-screen-on flag.
 */
package jp.mivinia;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.guide.GuideController;

public class AudioFragment extends BaseFragment {

	/**
	 * Reset to false, with muting turned off in the guide, each time the view is created.
	 */
	boolean isMuteOn;

	public AudioFragment() {
	}

	public static AudioFragment newInstance() {
		return new AudioFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The options menu is enabled so that BaseFragment.onOptionsItemSelected receives the home
		// button.
		setHasOptionsMenu(true);

		// ドロワーをロックする
		setDrawerLock();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LogUtil.logLocation();

		View rootView = inflater.inflate(R.layout.audio, container, false);

		// setting ActionBar title
		  setCenterTitleActionbar(getString(
		  R.string.Innovation));

		// スリープしないように
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 記録しておく画面IDを更新
		UserIdStore.setViewCode("A12");

		// アクセス解析ログ出力
		ApiRequests ar = new ApiRequests();
		ar.sendAccessLog(getActivity().getApplicationContext(), null, null);

		// Mute starts off on each view creation and is pushed to the guide at once, so a mute left
		// from an earlier visit is cleared.
		isMuteOn = false;

		// ガイドライブラリ
			GuideController.setGuideMuted(getActivity().getApplicationContext(),
					isMuteOn);

		ImageView imageView = (ImageView) rootView.findViewById(R.id.imageAudio);


		// ミュート切り替えボタン
		rootView.findViewById(R.id.mute_switch).setOnClickListener(
				new AudioMuteClickListener(this, imageView));

		return rootView;
	}

	@Override
	public void onDestroy() {

		LogUtil.logLocation();

		super.onDestroy();

		// This runs before onDetach, so getActivity() still returns the host here. The guide is
		// paused rather than stopped.
		GuideController.pauseGuide(getActivity().getApplicationContext());

		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	
	@Override
	public void onDetach() {
		super.onDetach();
	}

}
