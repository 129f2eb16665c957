package jp.mivinia.quiz;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.MenuItem;

import jp.mivinia.BaseFragment;
import jp.mivinia.SimpleCallback;
import jp.mivinia.TopActivity;
import jp.co.fenrenix.library.network.LogUtil;

/**
 * クイズの質問・回答画面の基底フラグメント
 */
public class QuizQABaseFragment extends BaseFragment {

    /**
     * Created once per fragment, so every resume installs the same handler.
     */
    private SimpleCallback listener = new ReturnToTopListener(this);

    /**
     * The handler a quiz screen installed last. The fragment manager resumes the incoming screen
     * before it pauses the outgoing one, so a screen clears the handler only while it is its own.
     */
    private static SimpleCallback installed;

    /**
     * バックキー入力時の処理切替
     * @param isEnable
     */
    protected void onBackPressedReturnToQuizTop(boolean isEnable) {
        LogUtil.logLocation();
        Activity activity = getActivity();
        // クイズトップに遷移するコールバック実装
        if (activity != null && activity instanceof TopActivity) {
            if(isEnable){
                installed = listener;
                ((TopActivity) activity).setBackPressHandler(listener);
            }else if(installed == listener){
                ((TopActivity) activity).setBackPressHandler((SimpleCallback)null);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home: //メニューアイテムでHomeをクリックしたとき
                // Ignores repeated home taps so the back stack is popped once, until the flag is
                // reset elsewhere.
                if(!isExecute) {
                    isExecute = true;
                    returnQuizTop();
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void returnQuizTop() {
        LogUtil.logLocation();

        Activity activity = getActivity();
        if(activity != null && activity instanceof TopActivity) {
            FragmentManager manager = activity.getFragmentManager();
            // Pops every entry above "quiz_top" and leaves that entry on top, since flag 0 is not
            // inclusive. If no entry has that name, nothing is popped.
            manager.popBackStackImmediate("quiz_top", 0);
        }
    }
}
