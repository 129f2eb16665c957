/*
 * Sizes MenuDetailDialogFragment's dialog window on the first global layout of its content. The
 * width becomes the display width minus a margin on each side. The height is capped at 85% of the
 * display height only when the laid-out content is taller; the isResize flag makes later layout
 * passes skip the work.
 */
package jp.mivinia.restaurant;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;
import jp.mivinia.common.CommonUtils;

final class GlobalLayoutResizer implements ViewTreeObserver.OnGlobalLayoutListener
{

	final MenuDetailDialogFragment fragment;
	
	GlobalLayoutResizer(MenuDetailDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
    public final void onGlobalLayout()
	{
    	LogUtil.logTrace();
    	
        if (!fragment.isResize){
        
	        Dialog dialog = fragment.getDialog();
	        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	
	        Activity activity = fragment.getActivity();
	        Point point = CommonUtils.getDisplaySize(activity.getApplicationContext());
	
	        int margin =  fragment.getResources().getDimensionPixelSize(R.dimen.margin_menudetail_window);
	        params.width = point.x - (margin * 2);
	        
	        // 画面の高さの85%を上限とする
	        int height = (int)((double)point.y * 0.85);
	        // Example: on a 1920-pixel-tall display the cap is 1632; content 2000 pixels tall gets
	        // 1632, while content 1500 pixels tall leaves the window height unchanged.
	        if (fragment.rootView.getHeight() > height){
	        	params.height = height;
	        }
	        
	        dialog.getWindow().setAttributes(params);
	        fragment.isResize = true;
        }
    }
}
