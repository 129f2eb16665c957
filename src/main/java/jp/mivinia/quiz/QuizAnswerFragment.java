/*
 * Shows the answer screen for one quiz question: the text of the correct choice, the explanation,
 * a food-type icon, an "A" number, and a next button only when another question follows.
 * newInstance passes the question and listener to the constructor and stores the recipe ID and
 * food type as arguments. When a question is present, onCreateView renders it at once. Otherwise
 * it sends a GET for the answer and passes the reply to an AnswerRequestCallback built with this
 * fragment. The three buttons hand clicks to listener objects that each hold this fragment. Resume
 * and pause switch the quiz back-press handler from QuizQABaseFragment on and off.
 */
package jp.mivinia.quiz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content2.QuizQuestion;

public class QuizAnswerFragment extends QuizQABaseFragment{
    /**
     * The next button can show only for positions below this, so questions 1 to 3 may offer it and
     * 4 never does.
     */
    private static final int MAX_QUESTION_NUM = 4;

    private LinearLayout quizAnswerLayout;
    private TextView textAnswer;
    private TextView textExplain;
    private ImageView imgQuestion;
    private TextView answerNumber;
    private RelativeLayout layoutNext;

    /**
     * Set only by the constructor and not kept in arguments; a fragment rebuilt through the
     * no-argument constructor has quiz null and fetches the answer by recipe ID.
     */
    QuizQuestion quiz;
    QuizReceivedListener listener;
    String recipeId;
    /**
     * Chooses the icon in setView; 1 to 4 map to rice, meat, fish and vegetable, and any other
     * value leaves resource 0.
     */
    int foodType;

    public QuizAnswerFragment(){
    }

    public QuizAnswerFragment(QuizQuestion quizAnswer, QuizReceivedListener listener){
        this.quiz = quizAnswer;
        this.listener = listener;
    }

    /**
     * 「クイズに答えてレシピ閲覧権」を取得した状態にする
     */
    final void enabledRecipe() {
        LogUtil.logLocation();
        // Stores is_get_recipe only while the fragment is attached; a detached call does nothing.
        Activity activity = getActivity();
        if (activity != null) {
            Context appContext = activity.getApplicationContext();
            LogUtil.logLocation();
            CommonUtils.putBoolean(appContext, "is_get_recipe", true);
        }
    }

    /**
     * レシピ答え取得
     * @param recipeId
     */
    private void getQuizAnswer(String recipeId) {
        LogUtil.logLocation();
        // When detached, no request is sent and the answer layout stays hidden.
        Activity activity = getActivity();
        // activityがnullの場合はなにもしない。
        if (activity != null) {
            ApiRequests api = new ApiRequests();
            AnswerRequestCallback requestCallback = new AnswerRequestCallback(this, activity);

            LogUtil.logLocation();

            Context appContext = activity.getApplicationContext();

            LogUtil.logLocation();

            // 作成されたURLと、Callbackを渡してGetRequestを作成
            String url = String.format("https://api.service.example/mobile/recipes/%s/answer.json?user_code=%s&view_code=%s",
                    recipeId,
                    CommonUtils.getUserCode(appContext),
                    UserIdStore.getViewCode());

            // The URL carries the recipe ID, the user code and the view code that onCreateView
            // sets before this call.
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

    public static QuizAnswerFragment newInstance(String recipeId, int foodType, QuizQuestion quizAnswer, QuizReceivedListener listener) {
        QuizAnswerFragment fragment = new QuizAnswerFragment(quizAnswer, listener);

        Bundle args = new Bundle();
        // These keys are read back in onCreateView, so the recipe ID and food type survive
        // recreation even though quiz does not.
        args.putString("recipe_id", recipeId);
        args.putInt("food_type", foodType);

        fragment.setArguments(args);
        return fragment;
    }

    final void setView(){
        LogUtil.logLocation();
        // With no question, the answer layout keeps the GONE state from onCreateView.
        if(quiz != null) {
            quizAnswerLayout.setVisibility(View.VISIBLE);

            String textAns = null;
            // Only answers 1 and 2 are mapped; any other value sets null as the answer text.
            if (quiz.answer == 1) {
                textAns = quiz.choice1;
            } else if (quiz.answer == 2) {
                textAns = quiz.choice2;
            }
            textAnswer.setText(textAns);

            textExplain.setText(quiz.explanation);

            // アイコン表示
            int iconResourceId = 0;
            switch (foodType) {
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

            // Position 2 shows "A2".
            answerNumber.setText("A" + quiz.position);

            // 次のクイズに進むボタンを表示/非表示
            if (quiz.position < MAX_QUESTION_NUM) {
                if (quiz.nextId != null) {
                    layoutNext.setVisibility(View.VISIBLE);
                }
            }

            textAnswer.setFocusable(true);
            textAnswer.setFocusableInTouchMode(true);
            textAnswer.requestFocusFromTouch();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Drawerをロックする
        setDrawerLock();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.logLocation();

        // 実行中処理をfalse
        isExecute = false;

        // Set before getQuizAnswer, which reads it into the request URL.
        UserIdStore.setViewCode("A25");

        View view = inflater.inflate(R.layout.quiz_answer, container, false);

        // アクションバー設定
        setCenterTitleActionbar(getString(R.string.Quiz));

        // 引数からRecipeIDを取得
        Bundle args = getArguments();
        // Without arguments, recipeId stays null and foodType stays 0.
        if (args != null) {
            recipeId = args.getString("recipe_id");
            foodType = args.getInt("food_type", 0);
        }

        // 画面部品取得
        // クイズ回答画面
        quizAnswerLayout = (LinearLayout) view.findViewById(R.id.quiz_answer_layout);
        // Hidden until setView has data to show.
        quizAnswerLayout.setVisibility(View.GONE);
        textAnswer = (TextView) view.findViewById(R.id.textAnswer);
        textExplain = (TextView)view.findViewById(R.id.textExplain);
        imgQuestion = (ImageView)view.findViewById(R.id.imageAnswer);
        answerNumber = (TextView)view.findViewById(R.id.answer_number);

        // 「レシピを見る」ボタン・イベント追加
        RelativeLayout layoutRecipe = (RelativeLayout) view.findViewById(R.id.layoutRecipe);
        layoutRecipe.setOnClickListener(new QuizAnswerRecipeListener(this));

        //「次のクイズに進む」ボタン・イベント追加
        layoutNext = (RelativeLayout) view.findViewById(R.id.layoutNext);
        // Hidden here; setView alone decides whether it appears.
        layoutNext.setVisibility(View.GONE);
        layoutNext.setOnClickListener(new QuizAnswerNextListener(this));

        // 「クイズを終わる」ボタン・イベント追加
        RelativeLayout layoutQuit = (RelativeLayout) view.findViewById(R.id.layoutQuit);
        layoutQuit.setOnClickListener(new QuizAnswerBackToTopListener(this));

        // 回答表示
        if(quiz == null){
	        // 回答情報を取得
	        getQuizAnswer(recipeId);
        }else {
        	// Reached only for a question passed in through the constructor; otherwise the answer
        	// is fetched by recipeId, which is null when there were no arguments.
        	setView();
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // On pause the handler is removed only if this screen installed it last, because the next
        // screen may already have replaced it on resume.
        onBackPressedReturnToQuizTop(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installs this screen's return-to-quiz-top handler for the back key.
        onBackPressedReturnToQuizTop(true);
    }

}
