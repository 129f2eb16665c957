/*
 * Opens the recipe for the current answer with display code "A35-A25". RecipeFragment narrows only
 * its two A35-A34 detail codes, so this code is used as given.
 */
package jp.mivinia.quiz;

import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * クイズ「レシピを見る」ボタンの押下処理
 */
final class QuizAnswerRecipeListener implements View.OnClickListener
{
	final QuizAnswerFragment fragment;

	/**
	 * コンストラクタ
	 */
	QuizAnswerRecipeListener(final QuizAnswerFragment fragment)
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
			fragment.replaceFragment(RecipeFragment.newInstance("A35-A25", fragment.recipeId));
		}
	}
}
