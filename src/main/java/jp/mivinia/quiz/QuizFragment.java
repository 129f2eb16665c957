/*
 * Shows the question screen of a quiz and records the user's choice. onCreateView either renders a
 * question already held in quizQueition or fetches it with a GET whose reply goes to a
 * QuizRequestCallback built with this fragment. setView fills in the icon, number, image and two
 * choices. One shared AnswerChoiceListener serves both choice layouts. setAnswerLayout locks the
 * choices, dims the unchosen one, shows a result image and fades in the next button, whose tap
 * goes to QuizNextListener. choiceAnswer stays -1 until a choice is made, and setView replays any
 * stored choice, so a rebuilt view comes back already answered.
 */
package jp.mivinia.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.ImageLoader;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content2.QuizQuestion;

/**
 * 「クイズ」画面のフラグメント
 */
public class QuizFragment extends QuizQABaseFragment{

 	/**
 	 * Holds the result image and the next button; it becomes visible only in setAnswerLayout.
 	 */
 	private LinearLayout layoutAnswer;
 	private ImageView imgAnswer;
 	private ImageView imgNext;

    private TextView questionNumber;
	private ImageView imgQuestion;
    private ImageView imgContent;
    private TextView textQuiz;
    private TextView textAnser_01;
    private TextView textAnser_02;

	private LinearLayout layoutAnswer1;
	private LinearLayout layoutAnswer2;

    private FrameLayout quizQuestionLayout;

    /**
     * Cached on first use in setView and reused by later calls.
     */
    private Drawable loadImage;
    private Drawable defaultImage;

    /**
     * Null until set outside this class; while it is null, onCreateView requests the question.
     */
    QuizQuestion quizQueition;
    QuizQuestion quizAnswer;
    /**
     * -1 means no choice yet; any other value is applied again by setView.
     */
    int choiceAnswer = -1;
    /**
     * Copied from the question in setView, which must run before setAnswerLayout compares against
     * it.
     */
    private int correctAnswer;
    boolean isExecute = false;
    int foodType;

    /**
     * Tags put on the two choice layouts, which share one click listener.
     */
    private static final String TAG_ANSWER_VIEW_01 = "answer_01";
    private static final String TAG_ANSWER_VIEW_02 = "answer_02";

    /**
     * One instance serves both choices and is built with this fragment when the fragment is
     * created.
     */
    private View.OnClickListener listener = new AnswerChoiceListener(this);

    /**
     * レシピ質問取得
     * @param recipeId
     */
    private void getQuiz(String recipeId) {
        LogUtil.logLocation();
        // When detached, nothing is requested and the question layout stays invisible.
        Activity activity = getActivity();

        // activityがnullの場合はなにもしない。
        if (activity != null) {

            ApiRequests api = new ApiRequests();
            QuizRequestCallback requestCallback = new QuizRequestCallback(this, activity);

            LogUtil.logLocation();

            Context appContext = activity.getApplicationContext();

            LogUtil.logLocation();

            // 作成されたURLと、Callbackを渡してGetRequestを作成
            String url = String.format("https://api.service.example/mobile/recipes/%s/quiz.json?user_code=%s&view_code=%s",
                    recipeId,
                    CommonUtils.getUserCode(appContext),
                    UserIdStore.getViewCode());

            // The URL carries the recipe ID, the user code and the view code set in onCreateView.
            GetRequest request = new GetRequest(url, requestCallback);
            // Content-Typeをセット
            request.setContentType(null);

            //リクエスト処理中に表示するプログレスダイアログのメッセージを設定
            request.setProgressMessage(ApiRequests.getProgressMessage(appContext));
            // The request runs against the activity and is given the progress message to show
            // while it is pending.
            request.executeAsync(activity);
        }
    }

    public static QuizFragment newInstance(String recipeId, int foodType) {
        // No question is passed, so every new instance fetches its question over the network.
        QuizFragment fragment = new QuizFragment();

        Bundle args = new Bundle();
        args.putString("recipe_id", recipeId);
        args.putInt("food_type", foodType);

        fragment.setArguments(args);
        return fragment;
    }

	final void setAnswerLayout(int choice){
		LogUtil.logLocation();
		// Both choices stop taking taps first, so once an answer is shown it cannot be changed.
		layoutAnswer1.setClickable(false);
		layoutAnswer2.setClickable(false);
		// Before API 16 the int setAlpha is used, and from 16 setImageAlpha; 153 of 255 is 60%
		// opacity, matching the 0.6f used for the unchosen choice.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			imgContent.setAlpha(153);
		} else {
			imgContent.setImageAlpha(153);
		}
		textQuiz.setTextColor(this.getResources().getColor(R.color.opacity_text_color));

        // 選択されなかった回答を半透明にする
        if(1 == choice) {
            layoutAnswer2.setAlpha(0.6f);
        }else {
            layoutAnswer1.setAlpha(0.6f);
        }

        // 回答時の画像切替(正解/不正解)
        int resId = R.drawable.a24_2_01;
        // The second image replaces the first only when the choice equals correctAnswer.
        if(correctAnswer == choice){
            resId = R.drawable.a24_1_01;
        }
		imgAnswer.setImageResource(resId);
		imgAnswer.setVisibility(View.VISIBLE);
		layoutAnswer.setVisibility(View.VISIBLE);

		// The fade-in starts only after the result is visible.
		showNextButton(imgNext);
	}

	/**
	 * 質問画面を表示
	 */
    final void setView() {
        LogUtil.logLocation();
        // With no question, the layout stays INVISIBLE from onCreateView.
        if(quizQueition != null) {
            quizQuestionLayout.setVisibility(View.VISIBLE);
            // アイコン表示
            int iconResourceId = 0;
            // Same food-type mapping as the answer screen; values other than 1 to 4 leave resource
            // 0.
            switch (foodType){
                case 1:
                    iconResourceId = R.drawable.quiz_qaicon_rice;
                    break;
                case 2:
                    iconResourceId = R.drawable.quiz_qaicon_meat;
                    break;
                case 3:
                    iconResourceId = R.drawable.quiz_qaicon_fish;
                    break;
                case 4:
                    iconResourceId = R.drawable.quiz_qaicon_vege;
                    break;
            }
            imgQuestion.setImageResource(iconResourceId);

            // Position 3 shows "Q3".
            questionNumber.setText("Q" + quizQueition.position);

			// 画像表示
			Activity activity = getActivity();
			// The image is sized and loaded only while attached; the text and choices below are
			// filled in either way.
			if(activity != null) {
                Context appContext = activity.getApplicationContext();
                float width = CommonUtils.getDisplayWidth(appContext);
				// 画像サイズ
				float imageWidth = width;

				// Height is two thirds of the display width, rounded up: 1080 gives 720, and 1000
				// gives 666.67, then 667.
				float imageHeight = (float) Math.ceil((float) (imageWidth / 3) * 2);
				// The view gets the same size that is passed to the loader below.
				imgContent.getLayoutParams().width = (int) imageWidth;
				imgContent.getLayoutParams().height = (int) imageHeight;

				// ロード中の画像を取得
				Resources res = appContext.getResources();
				if(loadImage == null) {
					loadImage = res.getDrawable(R.drawable.now_loading);
				}

				// デフォルト画像を取得
                if (defaultImage == null) {
                    defaultImage = res.getDrawable(R.drawable.no_image);
                }
                // Passes the URL, the target view, both placeholder drawables and the computed
                // size to the loader.
                ImageLoader.loadImage(appContext, quizQueition.imageUrl, imgContent, loadImage, defaultImage, imageWidth, imageHeight);
            }
    		textQuiz.setText(quizQueition.question);
            textQuiz.requestFocus();
            textQuiz.requestFocusFromTouch();
        	textAnser_01.setText(CommonUtils.nullToEmpty(quizQueition.choice1));
        	textAnser_02.setText(CommonUtils.nullToEmpty(quizQueition.choice2));
        	
        	// Must come before the replay below, which compares the choice with this value.
        	this.correctAnswer = quizQueition.answer;
        	
        	// A choice stored before the view was rebuilt is applied again, so the screen returns
        	// to its answered state.
        	if (this.choiceAnswer != -1) {
        		setAnswerLayout(this.choiceAnswer);
        	}
        }
    }

    /**
     * Shows the next image and fades it from transparent to opaque over 3000 ms with a decelerate
     * curve; the false argument makes the set keep each child's own interpolator.
     */
    private void showNextButton(ImageView view) {
        view.setVisibility(View.VISIBLE);
        view.setImageResource(R.drawable.quiz_next);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(3000);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        view.setAnimation(animationSet);
    }

	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Drawerをロックする
        setDrawerLock();
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logLocation();
        
        // 実行中処理をfalse
        isExecute = false;

		// ViewCodeを設定
        UserIdStore.setViewCode("A24");

        View view = inflater.inflate(R.layout.quiz, container, false);

        // アクションバー設定
        setCenterTitleActionbar(getString(R.string.Quiz));

        // 引数からRecipeIDを取得
        String recipeId = null;
        Bundle args = getArguments();
        // Without arguments, recipeId stays null and foodType stays 0.
        if (args != null) {
            recipeId = args.getString("recipe_id");
            foodType = args.getInt("food_type", 0);
        }

		// 画面部品取得
        // クイズ質問画面
        quizQuestionLayout = (FrameLayout) view.findViewById(R.id.quiz_question_layout);
        // INVISIBLE keeps the layout's space until setView shows it.
        quizQuestionLayout.setVisibility(View.INVISIBLE);
        imgQuestion = (ImageView)view.findViewById(R.id.imageQuestion);
        questionNumber = (TextView)view.findViewById(R.id.question_number);
		imgContent = (ImageView) view.findViewById(R.id.imageContent);
		layoutAnswer = (LinearLayout) view.findViewById(R.id.layout_answer);
		layoutAnswer.setClickable(true);
		// Although it is clickable here, the panel cannot be tapped until setAnswerLayout makes it
		// visible.
		layoutAnswer.setOnClickListener(new QuizNextListener(this));
		textQuiz = (TextView) view.findViewById(R.id.textQuiz);
		textAnser_01 = (TextView) view.findViewById(R.id.textAnswer1);
		textAnser_02 = (TextView) view.findViewById(R.id.textAnswer2);
		imgAnswer = (ImageView) view.findViewById(R.id.imageAnswer);
		imgNext = (ImageView) view.findViewById(R.id.imageNext);

		// 回答選択肢のクリックイベント設定
		layoutAnswer1 = (LinearLayout) view.findViewById(R.id.layoutAnswer1);
		layoutAnswer1.setTag(TAG_ANSWER_VIEW_01);
		layoutAnswer1.setOnClickListener(listener);
		layoutAnswer2 = (LinearLayout) view.findViewById(R.id.layoutAnswer2);
		layoutAnswer2.setTag(TAG_ANSWER_VIEW_02);
		// Both choices share one listener and are told apart by their tags.
		layoutAnswer2.setOnClickListener(listener);

		// 質問表示
        if(quizQueition == null) {
	        // 質問情報を取得
	        getQuiz(recipeId);
        }else {
			// 質問画面表示
			setView();
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The handler is removed only if this screen installed it last.
        onBackPressedReturnToQuizTop(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Installs this screen's return-to-quiz-top handler for the back key.
        onBackPressedReturnToQuizTop(true);
    }

}
