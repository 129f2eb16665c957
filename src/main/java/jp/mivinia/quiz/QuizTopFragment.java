/*
 * Shows the quiz top screen with four food-type buttons and a recipe entry, and requests the quiz
 * catalog through a QuizCatalogCallback when none is held. FoodTypeTouchListener opens a quiz from
 * quizCatalog once it is non-null. A Handler timer is started in onResume and stopped in onPause,
 * and posts a FocusCycleRunnable after INTERVVAL ms. Touches stop that timer, swap the highlight
 * with replaceImage and start it again. dispId comes from the arguments and becomes the view code
 * that the catalog request reads.
 */
package jp.mivinia.quiz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content2.QuizAnswers;

/**
 * クイズ画面のフラグメントクラスです。
 */
public class QuizTopFragment extends BaseFragment
{
	/** タグ名 */
	public static final String TAG_QUIZ_TOP = "quiz_top";
	/** ビュー識別コード */
	private String dispId;
	public static final String BUNDLE_KEY_RECIPE_ID = "recipe_id";
	public static final String BUNDLE_KEY_FOOD_TYPE = "food_type";
	
	// タッチリスナ
	private View.OnTouchListener onTouchListener = new FoodTypeTouchListener(this);

	/**
	 * Delay in milliseconds before the FocusCycleRunnable runs after each startTime call.
	 */
	private static final int INTERVVAL = 2000;
	/**
	 * Null whenever no timer is pending, which makes repeated stopTime calls harmless.
	 */
	private Handler mHandler;
	private Runnable updateImage;

	/**
	 * Null until loaded. Its presence skips the fetch in onCreateView and lets a button release
	 * open a quiz.
	 */
	QuizAnswers quizCatalog;
	
	ImageView btnVegtable;
	ImageView btnFish;
	ImageView btnMeat;
	ImageView btnRice;
	/**
	 * Highlight images behind the buttons; replaceImage shows the one behind the focused button.
	 */
	ImageView bgVegetable;
	ImageView bgFish;
	ImageView bgRice;
	ImageView bgMeat;

	/**
	 * Stores dispId under "view_code"; the overridden setArguments copies it into the field at
	 * once.
	 */
	public static QuizTopFragment newInstance(final String dispId)
	{
		QuizTopFragment f = new QuizTopFragment();
		Bundle bundle = new Bundle();
		bundle.putString("view_code", dispId);
		f.setArguments(bundle);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		setDrawerLock();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogUtil.logTrace();
		// Reset on every view creation, so the buttons respond again on returning from a screen
		// that was opened while the flag was set.
		isExecute = false;
		// Makes this screen's code current, and getQuizList reads it back through UserIdStore for
		// the URL.
		UserIdStore.setViewCode(dispId);
		View view = inflater.inflate(R.layout.quiz_top, container, false);
		setCenterTitleActionbar(this.getString(R.string.Quiz));

		// レシピボタン
		RelativeLayout layoutRecipe = (RelativeLayout) view.findViewById(R.id.layoutRecipe);
		layoutRecipe.setClickable(true);
		layoutRecipe.setOnClickListener(new RecipeListClickListener(this));
		int productBgId;
		// Holds a color value rather than a resource id in both branches, because it goes to
		// setTextColor.
		int characterColorId;
		int visibility;
		// レシピが閲覧可能かを取得する。
		boolean available = ApplicationSettings.isRecipeFetched(this.getActivity());
		// Without fetched recipes the entry looks disabled, with a white background, the disabled
		// text color and a hidden arrow, but it stays clickable.
		if (available)
		{
			productBgId = R.color.quiz_answer_button;
			characterColorId = Color.WHITE;
			visibility = View.VISIBLE;
		}
		else
		{
			productBgId = android.R.color.white;
			characterColorId = getResources().getColor(R.color.menu_text_desabled);
			visibility = View.INVISIBLE;
		}
		layoutRecipe.setBackgroundResource(productBgId);
		TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
		textTitle.setTextColor(characterColorId);
		ImageView imageArrow = (ImageView) view.findViewById(R.id.imageArrow);
		imageArrow.setVisibility(visibility);

		// 食材（タグには食材の種類の番号を設定する）
		btnVegtable = (ImageView) view.findViewById(R.id.btn_image_vegetable);
		// FoodTypeTouchListener uses this tag both for quizCatalog.get and as the food type of the
		// new QuizFragment.
		btnVegtable.setTag(4);
		btnVegtable.setOnTouchListener(onTouchListener);
		
		btnFish = (ImageView) view.findViewById(R.id.btn_image_fish);
		btnFish.setTag(3);
		btnFish.setOnTouchListener(onTouchListener);
		
		btnMeat = (ImageView) view.findViewById(R.id.btn_image_meat);
		btnMeat.setTag(2);
		btnMeat.setOnTouchListener(onTouchListener);
		
		btnRice = (ImageView) view.findViewById(R.id.btn_image_rice);
		btnRice.setTag(1);
		btnRice.setOnTouchListener(onTouchListener);
		
		bgVegetable = (ImageView) view.findViewById(R.id.bg_image_vegetable);
		bgFish = (ImageView) view.findViewById(R.id.bg_image_fish);
		bgRice = (ImageView) view.findViewById(R.id.bg_image_rice);
		bgMeat = (ImageView) view.findViewById(R.id.bg_image_meat);
		
		// チュートリアル画像
		FrameLayout tutorialLayout = (FrameLayout) view.findViewById(R.id.tutorial_layout);
		tutorialLayout.setOnClickListener(new TutorialClickListener(this));

		// Fields outlive the view, so coming back to this fragment reuses the loaded catalog
		// instead of requesting it again.
		if (quizCatalog == null)
		{
			this.getQuizList();
		}
		return view;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		this.releaseImage();
	}
	

	private void getQuizList()
	{
		LogUtil.logTrace();

		Activity activity = this.getActivity();
		// The activity supplies the context and runs the request, so nothing is sent without it.
		if (activity == null)
		{
			LogUtil.logWarn("activity is null.");
			return;
		}
		
		ApiRequests api = new ApiRequests();
		RequestCallback requestCallback = new QuizCatalogCallback(this, activity);

		LogUtil.logTrace();
		Context context = activity.getApplicationContext();
		LogUtil.logTrace();
		String userCode = CommonUtils.getUserCode(context);
		String viewCode = UserIdStore.getViewCode();
		
		String urlQuizCatalog = String.format("https://app-server.example/mobile/quizzes.json?user_code=%s&view_code=%s",
				userCode, viewCode);
		
		GetRequest httpEntry = new GetRequest(urlQuizCatalog, requestCallback);
		httpEntry.setParams(null);
		httpEntry.setProgressMessage(ApiRequests.getProgressMessage(context));
		httpEntry.executeAsync(activity);
	}

	@Override
	public void setArguments(Bundle args)
	{
		LogUtil.logTrace();
		super.setArguments(args);
		
		if (args != null)
		{
			// Runs whenever arguments are set, including from newInstance, so dispId is ready
			// before onCreateView. A missing key gives an empty string.
			this.dispId = args.getString("view_code", "");
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// 何も選択されていない時は「米」に対してFocusする
		if (!btnVegtable.isFocused() && !btnFish.isFocused()
				&& !btnMeat.isFocused() && !btnRice.isFocused())
		{
			btnRice.requestFocusFromTouch();
		}
		
		// Restarts the timer that onPause stopped.
		this.startTime();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		this.stopTime();
	}

	/*
	 * 画像の変更処理
	 */
	public void startTime()
	{
		// Cancels any pending runnable first, so repeated calls leave a single pending run instead
		// of stacking them.
		this.stopTime();
		mHandler = new Handler();
		updateImage = new FocusCycleRunnable(this);
		mHandler.postDelayed(updateImage, INTERVVAL);
	}

	public void stopTime()
	{
		if (mHandler != null)
		{
			// Removes only the runnable posted by startTime.
			mHandler.removeCallbacks(updateImage);
			mHandler = null;
		}
	}

	/**
	 * Moves the highlight to the focused button. It first hides the first visible background,
	 * checked in the order vegetable, fish, rice, meat, and then shows the background behind
	 * whichever button has focus. Example: with bgRice visible and fish focused, bgRice is hidden
	 * and bgFish is shown. With no button focused, nothing is shown.
	 */
	final void replaceImage()
	{
		if (bgVegetable.getVisibility() == View.VISIBLE)
		{
			bgVegetable.setVisibility(View.INVISIBLE);
		}
		else if (bgFish.getVisibility() == View.VISIBLE)
		{
			bgFish.setVisibility(View.INVISIBLE);
		}
		else if (bgRice.getVisibility() == View.VISIBLE)
		{
			bgRice.setVisibility(View.INVISIBLE);
		}
		else if (bgMeat.getVisibility() == View.VISIBLE)
		{
			bgMeat.setVisibility(View.INVISIBLE);
		}

		if (btnVegtable.isFocused())
		{
			bgVegetable.setVisibility(View.VISIBLE);
		}
		else if (btnFish.isFocused())
		{
			bgFish.setVisibility(View.VISIBLE);
		}
		else if (btnMeat.isFocused())
		{
			bgMeat.setVisibility(View.VISIBLE);
		}
		else if (btnRice.isFocused())
		{
			bgRice.setVisibility(View.VISIBLE);
		}
	}
	private void releaseImage()
	{
		releaseImageView(this.btnVegtable);
		releaseImageView(this.btnFish);
		releaseImageView(this.btnMeat);
		releaseImageView(this.btnRice);
		releaseImageView(this.bgVegetable);
		releaseImageView(this.bgFish);
		releaseImageView(this.bgRice);
		releaseImageView(this.bgMeat);
	}

	private void releaseImageView(ImageView imageView)
	{
		if (imageView != null)
		{
			imageView.setImageDrawable(null);
		}
	}
	
	// フェードイン・フェードアウトのアニメーションを設定する。
	final void animate(final ImageView fadeinImageView,
			final ImageView fadeoutImageView)
	{
		// Visibility is switched first so that each view ends in its final state. The fade-in
		// decelerates and the fade-out accelerates, each over 1100 ms.
		fadeinImageView.setVisibility(View.VISIBLE);
		fadeoutImageView.setVisibility(View.INVISIBLE);
		
		// フェードインアニメーションの設定
		Animation animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
		animationFadeIn.setInterpolator(new DecelerateInterpolator());
		animationFadeIn.setDuration(1100);
		AnimationSet animationSetFadeIn = new AnimationSet(false);
		animationSetFadeIn.addAnimation(animationFadeIn);
		animationSetFadeIn.setRepeatCount(1);
		fadeinImageView.setAnimation(animationSetFadeIn);

		// フェードアウトアニメーションの設定
		Animation animationFadeOut = new AlphaAnimation(1.0f, 0.0f);
		animationFadeOut.setInterpolator(new AccelerateInterpolator());
		animationFadeOut.setDuration(1100);
		AnimationSet animationSetFadeOut = new AnimationSet(false);
		animationSetFadeOut.addAnimation(animationFadeOut);
		animationSetFadeOut.setRepeatCount(1);
		fadeoutImageView.setAnimation(animationSetFadeOut);
		
		// アニメーションの終了を受け取る
		Animation.AnimationListener animationListner = new StartTimeAnimationListener(this);
		// Only the fade-out set carries the listener, so StartTimeAnimationListener hears from
		// that animation alone.
		animationSetFadeOut.setAnimationListener(animationListner);
	}
}
