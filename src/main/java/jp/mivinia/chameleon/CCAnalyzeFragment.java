/*
 * Hosts the chameleon-code camera screen. onCreateView marks the screen as view code "A31", stops
 * the audio guide and inflates the layout; onActivityCreated then builds a CameraAnalyzer on that
 * layout's views. onResume starts the analyzer's preview and onPause stops it on a background
 * thread. onDestroyView drops the analyzer and onDestroy restarts the guide.
 */
package jp.mivinia.chameleon;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.guide.GuideController;

/**
 * カメレオンコードを読み取るためのカメラプレビューフラグメント。
 */
public class CCAnalyzeFragment extends BaseFragment {

    /**
     * Null before onActivityCreated and after onDestroyView, which is why onResume and onPause
     * test it.
     */
    CameraAnalyzer preview;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CCAnalyzeFragment.
     */
    public static CCAnalyzeFragment newInstance() {

        final CCAnalyzeFragment fragment = new CCAnalyzeFragment();

        return fragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        LogUtil.logTrace();

        super.onActivityCreated(savedInstanceState);


        final Activity activity = getActivity();

        //カメラ画像表示エリアを取得.
        preview = new CameraAnalyzer();

        // Views are looked up through the activity, so the layout from onCreateView must already
        // be attached, which holds once onActivityCreated runs.
        final View parentView = activity.findViewById(R.id.camera_parent_layout);
        final SurfaceView surfaceView = (SurfaceView)activity.findViewById(R.id.camera_surfaceview);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        // The analysis area is full width by half height: a 1080 by 1920 screen gives 1080 by 960,
        // which setup swaps for portrait.
        preview.setup(activity.getApplicationContext(),
                this,
                parentView,
                surfaceView,
                metrics.widthPixels,
                (int) (metrics.heightPixels * 0.5));

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        setDrawerLock();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        LogUtil.logTrace();

        // CameraAnalyzer sends this stored value as view_code when a code is found.
        UserIdStore.setViewCode("A31");

        //ガイド停止.
        GuideController.stopGuide(getActivity().getApplicationContext());

        setCenterTitleActionbar(getString(R.string.title_chameleon_code));

        final View view = inflater.inflate(R.layout.fragment_ccanalyze, container, false);

        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        LogUtil.logTrace();

        // Restores the guide that onCreateView stopped.
        GuideController.startGuide(getActivity().getApplicationContext());
    }

    @Override
    public void onDestroyView() {

        LogUtil.logTrace();

        super.onDestroyView();

        this.preview = null;
    }

    @Override
    public void onPause() {
        LogUtil.logTrace();

        super.onPause();

        if (preview != null) {

            //カメラプレビューを停止する.

            new Thread(new PreviewStopTask(this)).start();

        }
    }



    @Override
    public void onResume() {

        LogUtil.logTrace();

        super.onResume();

        if( preview != null ){

            //プレビュー再開.
            preview.startPreview();

        }
    }

    @Override
    public void setArguments(final Bundle args) {

        LogUtil.logTrace();

        super.setArguments(args);

    }
}
