/*
 * Records which of two answer choices a quiz tap selected on the QuizFragment and redraws its
 * answer layout; isExecute stays true during the update, so a tap that arrives meanwhile is
 * ignored.
 */
package jp.mivinia.quiz;

import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * クイズの回答ボタンが押されたときのリスナ
 */
final class AnswerChoiceListener implements View.OnClickListener
{
	final QuizFragment fragment;

	/**
	 * コンストラクタ
	 */
	AnswerChoiceListener(final QuizFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view)
	{
		LogUtil.logTrace();
		if (!fragment.isExecute)
		{
			fragment.isExecute = true;

			// いずれかの回答の選択押下処理
			Object objTag = view.getTag();
			String tag = objTag != null ? (String) objTag : "";
			// Any tag other than "answer_01" selects answer 2, including a view with no tag, which
			// becomes an empty string.
			if ("answer_01".equals(tag))
			{
				// 選択した回答状態の更新
				fragment.choiceAnswer = 1;
			}
			else
			{
				// 選択した回答状態の更新
				fragment.choiceAnswer = 2;
			}
			fragment.setAnswerLayout(fragment.choiceAnswer);
			fragment.isExecute = false;
		}
	}
}
