/*
 * Dialog showing one dish: its name, description and full-quality image, plus a close button.
 * newInstance packs the four values into arguments, which onCreateDialog unpacks while it builds
 * the dialog. onCreateDialog also saves the current view code and sets A17. onDismiss puts the
 * saved code back, then notifies any listener set through setDismissProcessListener.
 */
package jp.mivinia.restaurant;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.ImageLoader;
import jp.mivinia.common.UserIdStore;

public class MenuDetailDialogFragment extends DialogFragment
{

	/**
	 * Inflated dialog content; GlobalLayoutResizer compares its laid-out height with the 85% cap.
	 */
	ViewGroup rootView;
	boolean isResize = false;

	/**
	 * Placeholder and fallback images for the image load, loaded on first use and kept for the
	 * life of this fragment.
	 */
	private Drawable loadImage;
	private Drawable defaultImage;
	/**
	 * Optional; while it is null, onDismiss notifies no one.
	 */
	private ActionBarCallback dismissListener = null;
	private String previousDispId;		// 前の画面の画面コード保持用

    /**
     * コンストラクタ
     *
     */
    public MenuDetailDialogFragment(){
    }

	/**
	 * ダイアログ作成
	 * @param id
	 * @param name
	 * @param description
	 * @param imageUrl
	 * @return
	 */
	public static MenuDetailDialogFragment newInstance(String id, String name, String description, String imageUrl)
	{
		LogUtil.logTrace();

		MenuDetailDialogFragment fragment = new MenuDetailDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        bundle.putString("description", description);
        bundle.putString("image_url_org", imageUrl);
        fragment.setArguments(bundle);

        return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		LogUtil.logTrace();
		super.onActivityCreated(savedInstanceState);
	}

    @Override
    public void onAttach(Activity activity)
    {
    	LogUtil.logTrace();
        super.onAttach(activity);
    }

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// ログ
		LogUtil.logTrace();

		// 前の画面の画面コードを保持
		previousDispId = UserIdStore.getViewCode();

		// 画面コードをセット
		String dispId = "A17";
		// The old code must be saved before this set; otherwise the value restored on dismiss
		// would be A17 itself.
		UserIdStore.setViewCode(dispId);

        // All four stay null when the fragment was created without arguments, and the views are
        // then given null text.
        String id = null;
        String name = null;
        String description = null;
        String imageUrl = null;

		Bundle bundle = getArguments();
        if (bundle != null)
        {
            id = bundle.getString("id");
            name = bundle.getString("name");
            description = bundle.getString("description");
            imageUrl = bundle.getString("image_url_org");
        }

        Activity activity = getActivity();
        // Sent after the view code becomes A17, with the dish id as the third argument.
        if (activity != null)
        {
        	// アクセスログの送信
        	ApiRequests.sendAccessLog(activity.getApplicationContext(), null, id);

        }
        rootView = (ViewGroup)getActivity().getLayoutInflater().inflate(
                R.layout.dialog_fragment_menu_detail, null);

        GlobalLayoutResizer resizer = new GlobalLayoutResizer(this);
        // The listener runs on every layout pass; GlobalLayoutResizer acts only on the first
        // because it sets isResize.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(resizer);

        TextView menuName = (TextView)rootView.findViewById(R.id.menu_name);
        menuName.setText(name);
        TextView menuDesc = (TextView)rootView.findViewById(R.id.menu_description);
        menuDesc.setText(description);

        // 圧縮前の高画質のものを表示
        if (activity != null)
        {
        	Resources resources = activity.getResources();

        	// Each image is loaded only while still null, so a dialog rebuilt on the same fragment
        	// reuses them.
        	if (loadImage == null)
                loadImage = resources.getDrawable(R.drawable.now_loading);
            if (defaultImage == null)
                defaultImage = resources.getDrawable(R.drawable.no_image);

            ImageView imageView = (ImageView)rootView.findViewById(R.id.menu_image);

            // ImageLoader.loadImage を呼ぶ前に、ImageView の幅と高さを取得
            int imageWidth = imageView.getWidth();
            int imageHeight = imageView.getHeight();

            ImageLoader.loadImage(activity.getApplicationContext(), imageUrl, imageView, loadImage,
                					defaultImage, imageWidth, imageHeight);
        }

        ImageView closeImage = (ImageView)rootView.findViewById(R.id.menu_close);
        closeImage.setOnClickListener(new MenuDetailDismissListener(this));

        Dialog dialog = new Dialog(getActivity());
        // The feature request must come before setContentView below, because Android rejects
        // feature requests once content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(rootView);
        // Touching outside or pressing back cancels the dialog, which also ends in onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        return dialog;
	}

    /**
     * 解除処理
     */
    @Override
	public void onDismiss(DialogInterface dialog)
	{
    	LogUtil.logTrace();
        super.onDismiss(dialog);

		// 画面コードに元の値を設定
		UserIdStore.setViewCode(previousDispId);

        // Runs after the view code is restored, so the callback already sees the previous screen's
        // code.
        if (dismissListener != null)
        {
            dismissListener.onComplete();
        }
	}

    /**
     * 解除イベントリスナーを設定
     *
     * @param listener
     */
    public void setDismissProcessListener(ActionBarCallback listener)
    {
    	LogUtil.logTrace();

    	// Must be set before dismissal to be notified; a second call replaces the first listener.
    	dismissListener = listener;
    }

}
