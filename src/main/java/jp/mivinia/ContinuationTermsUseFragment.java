/*
 * Terms screen with a web view and an agree button. It stops the guide when its view is created
 * and starts the guide again in onDestroy. The terms address comes from
 * CommonUtils.getDescription, or through ContinuationTermsCallback2 when that is empty. While
 * resumed, it hands TopActivity a back-press handler and clears it again on pause. The agree
 * button starts hidden and is shown only through setAgreeButtonVisibility.
 */
package jp.mivinia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.archive.GalleryView;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.MilanoWebViewFragment;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.guide.GuideController;

public class ContinuationTermsUseFragment extends MilanoWebViewFragment {

    private Button btnAgree;

    /**
     * Set only when the host is a TopActivity, and the cast assumes that host also implements
     * GalleryView.
     */
    GalleryView galleryDownloadInterface;
    ProgressDialog pDialog;
    /**
     * Created in onCreateView on the main thread, so anything posted to it runs on that thread.
     */
    Handler handler;

    /**
     * The back-press handler given to TopActivity while this screen is resumed.
     */
    private SimpleCallback listener = new ContinuationTermsCallback(this);

    Runnable runnable = new ContinuationTermsRunnable(this);

    public ContinuationTermsUseFragment() {
    }

    public static ContinuationTermsUseFragment newInstance() {
        ContinuationTermsUseFragment fragment = new ContinuationTermsUseFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.logLocation();

        super.onAttach(activity);

        try {
            if (activity instanceof TopActivity) {
                galleryDownloadInterface = (GalleryView) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // ドロワーをロックする
        setDrawerLock();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LogUtil.logLocation();

        // ガイド音声を停止
        GuideController.stopGuide(getActivity().getApplicationContext());

        // 記録しておく画面IDを更新
        UserIdStore.setViewCode("A32");

        // set title of actionbar
        setCenterTitleActionbarNoHome(getString(R.string.ContinuationLicenseTitle));

        handler = new Handler();

        View rootView = inflater.inflate(R.layout.fragment_continuation_terms_agreed, container,
                false);

        webview = (WebView) rootView.findViewById(R.id.webview_fragment);
        setWebViewClientListener(new ContinuationTermsPolicyListener(ContinuationTermsUseFragment.this));

        if (webview != null) {

            initWebView();

            // A non-empty address is loaded directly. Otherwise the URL list is fetched and
            // ContinuationTermsCallback2 continues with this fragment.
            String myLink = CommonUtils.getDescription(getActivity());

            if (CommonUtils.isEmpty(myLink)) {

                CommonUtils.loadUrlList(getActivity(),
                        new ContinuationTermsCallback2(ContinuationTermsUseFragment.this));
            } else {

                webview.loadUrl(myLink);
            }
        }

        btnAgree = (Button) rootView.findViewById(R.id.buttonAgree);
        btnAgree.setText(R.string.ok);
        // The button stays hidden until setAgreeButtonVisibility(true) is called, and its label is
        // set to the ok string beforehand.
        setAgreeButtonVisibility(false);

        btnAgree.setOnClickListener(new ContinuationTermsClickListener(this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.logLocation();

        // ガイド音声の再生を再開
        GuideController.startGuide(getActivity().getApplicationContext());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * フラグメントを終了させます。
     */
    final void popBackStackFragment() {

        LogUtil.logLocation();

        // A reply that arrives after the fragment was detached finds no fragment manager, and
        // there is nothing left to close.
        if (getActivity() == null) {
            return;
        }
        // popBackStackImmediate runs the pop now rather than queuing it, so the terms screen is
        // gone when this returns.
        getFragmentManager().popBackStackImmediate();
    }

    /**
     * 同意ボタンを設定します。
     */
    final void setAgreeButtonVisibility(boolean visible) {

        LogUtil.logLocation();

        if (btnAgree != null) {
            // GONE rather than INVISIBLE, so the hidden button takes no layout space.
            int status = visible ? View.VISIBLE : View.GONE;
            btnAgree.setVisibility(status);
        }
    }

    @Override
    public void onPause() {
        LogUtil.logLocation();

        super.onPause();

        // Removes the back-press handler when the screen leaves the foreground, restoring
        // TopActivity's normal Back behavior.
        setOnBackPressedEnabled(true);
    }

    @Override
    public void onResume() {

        LogUtil.logLocation();

        super.onResume();

        // While in the foreground, listener is installed as TopActivity's back-press handler.
        setOnBackPressedEnabled(false);
    }

    /**
     * 戻る動作が可能かをどうかを設定します
     *
     * @param enable
     */
    private void setOnBackPressedEnabled(boolean enable) {

        LogUtil.logLocation();

        Activity activity = getActivity();

        if (activity != null) {
            if (activity instanceof TopActivity) {
                // enable false installs listener, and enable true clears it with null. A detached
                // fragment or a host that is not a TopActivity is left alone.
                if (!enable) {
                    ((TopActivity) activity).setBackPressHandler(listener);
                } else {
                    ((TopActivity) activity).setBackPressHandler(null);
                }
            }
        }
    }
}
