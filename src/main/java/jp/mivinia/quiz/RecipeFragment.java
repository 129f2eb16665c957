/*
 * Shows one recipe. The arguments give a display code and a recipe id, and the recipe is requested
 * through a RecipeCallback unless the fragment already holds one. setView fills the name,
 * ingredients and main image, and adds one inflated row per step into layoutBody, which stays
 * invisible until then. Because recipe survives view recreation, a rebuilt view is filled straight
 * from it.
 */
package jp.mivinia.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.ImageLoader;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content2.Recipe;
import jp.mivinia.content2.RecipeStep;

public class RecipeFragment extends BaseFragment
{
	private static final String KEY_RECIPE_ID = "key_recipe_id";
	/** 画面表示識別コード */
	String dispId = "";
	/**
	 * Null until loaded; onCreateView uses it to choose between fetching and redrawing.
	 */
	Recipe recipe;
	private String recipeId = "";
	private LinearLayout layoutBody;
	private ImageView imageRecipeMain;
	private TextView recipeName;
	private TextView recipeDescription;
	private LinearLayout parentIngredient;
	private TextView servings;
	private TextView ingredient;
	private TextView directions;
	/**
	 * Placeholder drawables, loaded once and reused across setView calls.
	 */
	private Drawable defaultImage;
	private Drawable loadImage;

	private void getRecipeDetails(String recipeId)
	{
		LogUtil.logTrace();

		Activity activity = this.getActivity();
		if (activity == null)
		{
			return;
		}
		
		// RecipeListFragment.getDetailDispId yields exactly these two codes, so the request below
		// reads A35-A34 for both. Codes such as A35-A25 stay as onCreateView set them.
		if ("A35-A34-A07".equals(dispId)
				|| "A35-A34-A05".equals(dispId))
		{
			// A35-A34-A07 または A35-A34-A05 の場合はビューコードを A35-A34 に変換する。
			UserIdStore.setViewCode("A35-A34");
		}

		ApiRequests api = new ApiRequests();
		RequestCallback requestCallback = new RecipeCallback(this, activity);

		LogUtil.logTrace();
		Context context = activity.getApplicationContext();
		LogUtil.logTrace();
		String userCode = CommonUtils.getUserCode(context);
		String viewCode = UserIdStore.getViewCode();
		
		// Example: recipe R9, user U1 and view A35-A34 give
		// .../mobile/recipes/R9.json?user_code=U1&view_code=A35-A34.
		String url = String.format("https://app-server.example/mobile/recipes/%s.json?user_code=%s&view_code=%s", recipeId, userCode, viewCode);
		GetRequest httpEntry = new GetRequest(url, requestCallback);
		httpEntry.setParams(null);
		httpEntry.setProgressMessage(ApiRequests.getProgressMessage(context));
		httpEntry.executeAsync(activity);
	}

	public static RecipeFragment newInstance(final String dispId, final String recipeId)
	{
		RecipeFragment f = new RecipeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("view_code", dispId);
		bundle.putString(KEY_RECIPE_ID, recipeId);
		f.setArguments(bundle);

		return f;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// メニューを表示コールバックメソッドを呼び出させるために必要。一度のみ呼べばいいのでonCreate().
		setHasOptionsMenu(true);
		setDrawerLock();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogUtil.logTrace();

		Bundle bundle = this.getArguments();
		if (bundle != null)
		{
			LogUtil.logDebug("param is not null.");
			dispId = bundle.getString("view_code", "");
			recipeId = bundle.getString(KEY_RECIPE_ID, "");
		}
		// Set before any request, so getRecipeDetails and the URL it builds use this screen's
		// code.
		UserIdStore.setViewCode(dispId);
		View view = inflater.inflate(R.layout.recipe, container, false);
		setCenterTitleActionbar(this.getString(R.string.Recipe));

		// UI要素の取得
		layoutBody = (LinearLayout) view.findViewById(R.id.layout_body);
		// The body and the ingredient area stay hidden until setView has a recipe, so empty fields
		// do not appear before the data arrives.
		layoutBody.setVisibility(View.INVISIBLE);
		imageRecipeMain = (ImageView) view.findViewById(R.id.image_recipe_main);
		recipeName = (TextView) view.findViewById(R.id.text_recipe_name);
		recipeDescription = (TextView) view.findViewById(R.id.text_recipe_description);
		servings = (TextView) view.findViewById(R.id.text_servings);
		ingredient = (TextView) view.findViewById(R.id.text_ingredient);
		directions = (TextView) view.findViewById(R.id.text_view_directions);
		parentIngredient = (LinearLayout) view.findViewById(R.id.parent_ingredient);
		parentIngredient.setVisibility(View.GONE);
		
		// データを取得する。
		if (recipe == null)
		{
			// A recipe kept from an earlier view is drawn into the new widgets without being
			// fetched again. The freshly inflated layoutBody has no step rows yet, so the rows are
			// not duplicated.
			this.getRecipeDetails(recipeId);
		}
		else
		{
			this.setView();
		}
		return view;
	}
	
	/**
	 * レシピ詳細を設定する。
	 */
	final void setView()
	{
		LogUtil.logTrace();
		// Returns early when no recipe is loaded; the widgets must already be bound by
		// onCreateView.
		if (recipe == null)
		{
			return;
		}
		Activity activity = this.getActivity();
		layoutBody.setVisibility(View.VISIBLE);
		recipeName.setText(recipe.name);
		recipeDescription.setText(recipe.description);
		// Ingredients need both the data and an activity for the string resources; otherwise the
		// section stays hidden.
		if (recipe.ingredient != null && activity != null)
		{
			parentIngredient.setVisibility(View.VISIBLE);
			String strServings = null;
			// With no servings value, strServings stays null and is passed through nullToEmpty
			// into the serving label.
			if(!CommonUtils.isEmpty(recipe.servings)){
				strServings = activity.getString(R.string.serving_num, recipe.servings);
			}
			servings.setText(activity.getString(R.string.serving, CommonUtils.nullToEmpty(strServings)));
			ingredient.setText(recipe.ingredient);
		}

		if (activity != null)
		{
			Context context = activity.getApplicationContext();
			
			// 読込中画像の取得
			Resources resources = context.getResources();
			if (loadImage == null)
			{
				loadImage = resources.getDrawable(R.drawable.now_loading);
			}

			// デフォルト画像の取得
			if (defaultImage == null)
			{
				defaultImage = resources.getDrawable(R.drawable.no_image);
			}
			
			String imageUrl = recipe.imageUrl;
			// 高さは画面幅の 2/3 とする。
			float width =  CommonUtils.getDisplayWidth(context);
			float height = width/3*2;
			height = (float)Math.ceil(height);
			// ImageView の表示サイズを明示的に設定する。
			imageRecipeMain.getLayoutParams().width =  (int)width;
			imageRecipeMain.getLayoutParams().height =  (int)height;
			ImageLoader.loadImage(context, imageUrl, imageRecipeMain, loadImage, defaultImage, width, height);
		
			List<RecipeStep> details = recipe.details;
			if (details != null && !details.isEmpty())
			{
				directions.setText(activity.getString(R.string.Directions));
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Each non-null step becomes a row appended after the rows already in layoutBody,
				// in list order; null entries are skipped.
				for (RecipeStep step : details)
				{
					if (step == null)
					{
						continue;
					}
					// Inflated without a parent and attached only by the addView at the end of the
					// loop.
					LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.recipe_details, null);

					ImageView imageDirections = (ImageView) layout.findViewById(R.id.imageDirections);
					TextView stepNumber = (TextView) layout.findViewById(R.id.text_process_number);
					TextView stepDetails = (TextView) layout.findViewById(R.id.text_process_details);
					
					String imgUrl = step.imageUrl;
					// A step without an image hides its image view; any other step loads a square
					// image, width by width.
					if(CommonUtils.isEmpty(imgUrl)){
						imageDirections.setVisibility(View.GONE);
					}else{
						imageDirections.setVisibility(View.VISIBLE);
						ImageLoader.loadImage(context, imgUrl, imageDirections, loadImage, defaultImage, width, width);
					}

					// The step number is shown only for a non-empty positionName; otherwise the
					// view keeps the visibility set in the layout.
					if (!CommonUtils.isEmpty(step.positionName))
					{
						stepNumber.setText(step.positionName);
						stepNumber.setVisibility(View.VISIBLE);
					}
					stepDetails.setText(step.description);
					layoutBody.addView(layout);
				}
			}
			else
			{
				// With no steps, the directions heading keeps the text it has in the layout.
				LogUtil.logDebug("recipe details is null or empty.");
			}
		}
	}
}
