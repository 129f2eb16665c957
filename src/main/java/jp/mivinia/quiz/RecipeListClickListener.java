/*
 * Click handler on QuizTopFragment that opens the recipe list screen under view code A34-A07, but
 * only once ApplicationSettings reports the recipes as fetched.
 */
package jp.mivinia.quiz;

import android.app.Activity;
import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApplicationSettings;

final class RecipeListClickListener implements View.OnClickListener
{
	final QuizTopFragment topFragment;
	
	RecipeListClickListener(QuizTopFragment fragment)
	{
		topFragment = fragment;
	}
	@Override
	public final void onClick(View v)
	{
		LogUtil.logTrace();

		// isExecute is shared with the fragment's other handlers; a click is ignored while the
		// flag is set, and the flag is cleared before returning.
		if (!topFragment.isExecute)
		{
			topFragment.isExecute = true;
			Activity activity = topFragment.getActivity();

			if (activity != null)
			{
				// レシピをDLしているかどうか
				if (ApplicationSettings.isRecipeFetched(activity))
				{
					// レシピを表示
					String dispId = "A34-A07";
					RecipeListFragment recipeList = RecipeListFragment.newInstance(dispId);
					topFragment.replaceFragment(recipeList);
				}
			}

			topFragment.isExecute = false;
		}
	}
}
