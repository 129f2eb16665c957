/*
 * Settings screen with three choices: display language (English, Italian, Japanese), the audio
 * guide on or off, and push notifications on or off. onCreateView stops the guide, binds each
 * button to a listener given this fragment, reads the stored values into the selected fields and
 * paints the buttons from them. The update methods compare a new value with the selected field and
 * either clear isExecute when nothing changed, or repaint the buttons and show a confirm dialog
 * whose listeners receive this fragment. onDestroy starts the guide again unless
 * isChangeLanguageRefreshFlag is true.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.guide.GuideController;

public class SettingFragment extends BaseFragment {

	// ボタン
	// 言語：EN
	private Button btnEnglish;
	// 言語：IT
	private Button btnItalia;
	// 言語：JP
	private Button btnJapan;

	// 音声：OFF
	private Button btnWaveOff;
	// 音声：ON
	private Button btnWaveOn;

	// push：OFF
	private Button btnPushOff;
	// push：ON
	private Button btnPushOn;

	// 現在設定されている言語コード
	String selectedLanguageCode;

	// 現在設定されている音声ガイド設定値
	boolean isSelectedInfosoundOn;

	// 現在設定されているプッシュ設定値
	boolean isSelectedPushOn;

	// 言語変更後のリフレッシュ処理を行わないためのフラグ
	boolean isChangeLanguageRefreshFlag;

	/**
	 * 該当画面のインスタンスを返します。
	 * 
	 * @return SettingFragment
	 */
	public static SettingFragment newInstance() {
		SettingFragment fragment = new SettingFragment();
		return fragment;
	}

	/**
	 * 音声のチェック処理を行います。
	 * 
	 * @param checked
	 *            true:ON false:OFF
	 */
	final void settingInfosoundButton(boolean checked) {

		LogUtil.logLocation();

		// The chosen side gets milano_setup_box_02 with text_color, and the other side gets box_01
		// with white text; checked true therefore highlights On.
		if (checked) {
			this.btnWaveOff.setBackgroundResource(R.drawable.milano_setup_box_01);
			this.btnWaveOn.setBackgroundResource(R.drawable.milano_setup_box_02);
			this.btnWaveOff.setTextColor(getResources().getColor(android.R.color.white));
			this.btnWaveOn.setTextColor(getResources().getColor(R.color.text_color));
		} else {
			this.btnWaveOff.setBackgroundResource(R.drawable.milano_setup_box_02);
			this.btnWaveOn.setBackgroundResource(R.drawable.milano_setup_box_01);
			this.btnWaveOff.setTextColor(getResources().getColor(R.color.text_color));
			this.btnWaveOn.setTextColor(getResources().getColor(android.R.color.white));
		}
	}

	/**
	 * 言語のチェック処理を行います。
	 * 
	 * @param languageCode
	 *            言語コード
	 */
	final void settingLangageButton(String languageCode) {

		LogUtil.logLocation();

		Resources res = getResources();
		// Literal-first equals tolerates a null code: any value that is neither "it" nor "ja",
		// null included, highlights English, using the same box_02 and text_color marking as the
		// other groups.
		if ("it".equals(languageCode)) {
			btnEnglish.setBackgroundResource(R.drawable.milano_setup_box_01);
			btnItalia.setBackgroundResource(R.drawable.milano_setup_box_02);
			btnJapan.setBackgroundResource(R.drawable.milano_setup_box_01);
			btnEnglish.setTextColor(res.getColor(android.R.color.white));
			btnItalia.setTextColor(res.getColor(R.color.text_color));
			btnJapan.setTextColor(res.getColor(android.R.color.white));
		} else if ("ja".equals(languageCode)) {
			btnEnglish.setBackgroundResource(R.drawable.milano_setup_box_01);
			btnItalia.setBackgroundResource(R.drawable.milano_setup_box_01);
			btnJapan.setBackgroundResource(R.drawable.milano_setup_box_02);
			btnEnglish.setTextColor(res.getColor(android.R.color.white));
			btnItalia.setTextColor(res.getColor(android.R.color.white));
			btnJapan.setTextColor(res.getColor(R.color.text_color));
		} else {
			btnEnglish.setBackgroundResource(R.drawable.milano_setup_box_02);
			btnItalia.setBackgroundResource(R.drawable.milano_setup_box_01);
			btnJapan.setBackgroundResource(R.drawable.milano_setup_box_01);
			btnEnglish.setTextColor(res.getColor(R.color.text_color));
			btnItalia.setTextColor(res.getColor(android.R.color.white));
			btnJapan.setTextColor(res.getColor(android.R.color.white));
		}
	}

	/**
	 * Push通知のチェック処理を行います。
	 * 
	 * @param checked
	 *            true:ON false:OFF
	 */
	final void settingPushButton(boolean checked) {
		LogUtil.logLocation();

		if (checked) {
			this.btnPushOff.setBackgroundResource(R.drawable.milano_setup_box_01);
			this.btnPushOn.setBackgroundResource(R.drawable.milano_setup_box_02);
			btnPushOff.setTextColor(getResources().getColor(android.R.color.white));
			btnPushOn.setTextColor(getResources().getColor(R.color.text_color));
		} else {
			this.btnPushOff.setBackgroundResource(R.drawable.milano_setup_box_02);
			this.btnPushOn.setBackgroundResource(R.drawable.milano_setup_box_01);
			btnPushOff.setTextColor(getResources().getColor(R.color.text_color));
			btnPushOn.setTextColor(getResources().getColor(android.R.color.white));
		}
	}

	/**
	 * 音声ガイド設定を更新します。
	 * 現在の設定と異なる場合は確認ダイアログを表示します。
	 * 
	 * @param isInfosoundOn
	 *            true: 音声設定ON
	 */
	final void updateInfosoundSetting(final boolean isInfosoundOn) {

		LogUtil.logLocation();

		// isExecute, inherited from BaseFragment, is cleared only when the value matches the
		// stored one; when the dialog is shown it is left as it is, and the stored setting is not
		// changed in this method.
		if (isSelectedInfosoundOn == isInfosoundOn) {
			isExecute = false;
		} else {
			// The buttons are repainted before the user answers the dialog, while
			// isSelectedInfosoundOn still holds the old value.
			settingInfosoundButton(isInfosoundOn);
			// The status word fills the confirm message's placeholder; turning the guide on, for
			// example, inserts the validated string.
			String status = isInfosoundOn ? getString(R.string.validated) : getString(R.string.invalidated);
			String message = getString(R.string.message_change_infosoundsetting_confirm, status);
			final Activity activity = getActivity();
			CommonUtils.showConfirmDialog(activity, message, getString(R.string.ok), getString(R.string.cancel),
					new SettingInfosoundClickListener(this, activity, isInfosoundOn), new SettingInfosoundDismissListener(this));
		}
	}

	/**
	 * 言語変更処理を行います。
	 * 
	 * @param languageCode
	 *            変更する言語コード
	 */
	final void updateLanguage(final String languageCode) {

		LogUtil.logLocation();

		// languageCode must not be null, because equals is called on it; a null
		// selectedLanguageCode simply counts as a change.
		if (languageCode.equals(this.selectedLanguageCode)) {
			isExecute = false;
		} else {
			settingLangageButton(languageCode);
			String message;
			// Each language has its own full confirm string; codes other than "it" and "ja" get
			// the English one, the same fallback that settingLangageButton uses.
			if ("it".equals(languageCode)) {
				message = getString(R.string.message_change_language_it_confirm);
			} else if ("ja".equals(languageCode)) {
				message = getString(R.string.message_change_language_ja_confirm);
			} else {
				message = getString(R.string.message_change_language_en_confirm);
			}
			final Activity activity = getActivity();
			CommonUtils.showConfirmDialog(activity, message, getString(R.string.ok), getString(R.string.cancel),
					new LanguageConfirmListener(this, activity, languageCode), new SettingDismissListener(this));
		}
	}

	/**
	 * プッシュ通知設定を更新します。
	 * 現在の設定と異なる場合は確認ダイアログを表示します。
	 * 
	 * @param pushSetting
	 *            true: プッシュ設定ON
	 */
	final void updatePushSetting(final boolean pushSetting) {
		LogUtil.logLocation();

		// Same flow as updateInfosoundSetting: an equal value clears isExecute, otherwise the
		// buttons repaint first, and isSelectedPushOn is not changed here.
		if (isSelectedPushOn == pushSetting) {
			isExecute = false;
		} else {
			settingPushButton(pushSetting);
			String status = pushSetting ? getString(R.string.validated) : getString(R.string.invalidated);
			String message = getString(R.string.message_change_pushsetting_confirm, status);
			final Activity activity = getActivity();
			CommonUtils.showConfirmDialog(activity, message, getString(R.string.ok), getString(R.string.cancel),
					new SettingPushClickListener(this, activity, pushSetting), new SettingPushDismissListener(this));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The drawer is locked when this fragment is created; TopFragment calls
		// setDrawerUnLockOnlyTopMenu when its own view is made.
		setDrawerLock();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logLocation();
        // ガイドを停止する
		GuideController.stopGuide(getActivity().getApplicationContext());
		UserIdStore.setViewCode("A27");
		// Reset on every view creation, so by default destroying this screen restarts the guide;
		// this file only ever sets the flag to false.
		this.isChangeLanguageRefreshFlag = false;
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.setting, container, false);
		setCenterTitleActionbar(getString(R.string.setup_title));
		/**
		 * 言語部分
		 */
		this.btnEnglish = (Button) rootView.findViewById(R.id.buttonEnglish);
		this.btnItalia = (Button) rootView.findViewById(R.id.buttonItaliano);
		this.btnJapan = (Button) rootView.findViewById(R.id.buttonJapanese);
		this.btnEnglish.setOnClickListener(new SettingEnglishClickListener(SettingFragment.this));
		this.btnItalia.setOnClickListener(new SettingItalianClickListener(SettingFragment.this));
		// The Japanese button uses LanguageClickListener, while the English and Italian buttons
		// use Setting-prefixed listener classes.
		this.btnJapan.setOnClickListener(new LanguageClickListener(SettingFragment.this));

		/**
		 * 音声部分
		 */
		this.btnWaveOff = (Button) rootView.findViewById(R.id.buttonWavesOFF);
		this.btnWaveOn = (Button) rootView.findViewById(R.id.buttonWavesOn);
		this.btnWaveOff.setOnClickListener(new InfoSoundOffListener(SettingFragment.this));
		this.btnWaveOn.setOnClickListener(new InfoSoundOnListener(SettingFragment.this));

		/**
		 * 通知部分
		 */
		this.btnPushOff = (Button) rootView.findViewById(R.id.buttonPushOFF);
		this.btnPushOn = (Button) rootView.findViewById(R.id.buttonPushON);
		this.btnPushOff.setOnClickListener(new PushOffListener(SettingFragment.this));
		this.btnPushOn.setOnClickListener(new PushOnListener(SettingFragment.this));

		/**
		 * 以下に初期設定を行う
		 */
		Context context = getActivity().getApplicationContext();
		// 以下に言語表示
		this.selectedLanguageCode = ApplicationSettings.getLanguageCode(context);

		// The stored values are copied into the selected fields before painting, so later taps are
		// compared with what was stored when the view was built.
		settingLangageButton(this.selectedLanguageCode);

        // 以下に音声ガイドon/off表示
        this.isSelectedInfosoundOn = ApplicationSettings.isInfosoundSetting(context);
        settingInfosoundButton(this.isSelectedInfosoundOn);

        // 以下にプッシュ通知on/off表示
        this.isSelectedPushOn = ApplicationSettings.isPushSetting(context);
        settingPushButton(this.isSelectedPushOn);

		return rootView;
	}

	@Override
	public void onDestroy() {
		LogUtil.logLocation();
		// onDestroy runs before onDetach, so getActivity in the step below still returns the
		// activity when the guide is restarted.
		super.onDestroy();
		// 言語変更後のリフレッシュ処理を行わない場合以外
		if (!this.isChangeLanguageRefreshFlag) {
	        // ガイドを再開する
			GuideController.startGuide(getActivity().getApplicationContext());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
