/*
 * Provides the gallery search panel shown inside a DrawerLayout, with food-type checkboxes,
 * category checkboxes, a keyword field and a search button. onCreateView inflates the layout,
 * caches the views and attaches a DrawerSearchClickListener to the button. executeSearch turns the
 * checked boxes into integer id lists, reads the keyword and sends all three through
 * ApiRequests.searchContents with a GallerySearchCallback for this fragment. The host activity
 * must implement GalleryResultListener. setUp must be called with the drawer container's id and
 * the DrawerLayout before the open, close, visibility and layout-parameter methods are used.
 * clearSearchView and refreshText reset the inputs and labels on the cached views.
 */
package jp.mivinia.archive;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.CommonUtils;

public class NavigationDrawerFragment extends Fragment {

    /**
     * The host activity, cast in onAttach and cleared in onDetach.
     */
    GalleryResultListener mCallbacks;

    /**
     * Set by setUp. isDrawerOpen and setDrawerLockMode tolerate a null value here;
     * onOptionsItemSelect opens the drawer through it without a check.
     */
    DrawerLayout mDrawerLayout;

    /**
     * The drawer panel inside the activity, found by id in setUp. It is the view passed to
     * openDrawer and closeDrawer.
     */
    View mFragmentContainerView;

    /**
     * Cached in onCreateView and null before then, which is why clearSearchView and executeSearch
     * check these layouts before reading their checkboxes.
     */
    private LinearLayout foodTypesLayout;
    private LinearLayout categoryIdsLayout;
    private EditText editTextKeyword;

    private TextView textviewType;
    /**
     * These label fields refer to the same CheckBox views that executeSearch reads. A CheckBox is
     * a TextView, so refreshText can set their text through this type.
     */
    private TextView textviewCheckMeat;
    private TextView textviewCheckFish;
    private TextView textviewCheckVegetable;
    private TextView textviewCheckRice;
    private TextView textviewCategory;
    private TextView textviewCheckFoods;
    private TextView textviewCheckProcessedFoods;
    private TextView textviewCheckDishes;
    private TextView textviewCheckTradition;
    private TextView textviewCheckTechnology;
    private TextView textviewCheckClimate;
    private TextView textviewKeyword;
    private Button buttonSearch;

    /**
     * 画面レイアウトの表示をリセットする
     */
    public void clearSearchView() {
        LogUtil.logTrace();
        // Checkboxes are looked up inside each layout by id, so clearSearchView and executeSearch
        // must use the same ids.
        if (this.foodTypesLayout != null) {
            ((CheckBox) foodTypesLayout.findViewById(R.id.checkMeat)).setChecked(false);
            ((CheckBox) foodTypesLayout.findViewById(R.id.checkFish)).setChecked(false);
            ((CheckBox) foodTypesLayout.findViewById(R.id.checkVegetable)).setChecked(false);
            ((CheckBox) foodTypesLayout.findViewById(R.id.checkRice)).setChecked(false);
        }
        if (this.categoryIdsLayout != null) {
            ((CheckBox) categoryIdsLayout.findViewById(R.id.checkFoodstuff)).setChecked(false);
            ((CheckBox) categoryIdsLayout.findViewById(R.id.checkProcessed)).setChecked(false);
            ((CheckBox) categoryIdsLayout.findViewById(R.id.checkCook)).setChecked(false);
            ((CheckBox) categoryIdsLayout.findViewById(R.id.checkTradition)).setChecked(false);
            ((CheckBox) categoryIdsLayout.findViewById(R.id.checkTechnology)).setChecked(false);
            ((CheckBox) categoryIdsLayout.findViewById(R.id.checkClimate)).setChecked(false);
        }
        if (editTextKeyword != null) {
            // A null text empties the field, so the keyword typed for the previous search does not
            // carry over.
            editTextKeyword.setText(null);
        }
    }

    public NavigationDrawerFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement GalleryResultListener; any other activity makes the attach
            // fail with a ClassCastException.
            this.mCallbacks = (GalleryResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button;
        View currentView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        this.foodTypesLayout = (LinearLayout) currentView.findViewById(R.id.food_types_layout);
        categoryIdsLayout = (LinearLayout) currentView.findViewById(R.id.category_ids_layout);
        editTextKeyword = (EditText) currentView.findViewById(R.id.editFreeword);
        button = (Button) currentView.findViewById(R.id.buttonSearch);
        // The search button is wired here; the buttonSearch field set below refers to the same
        // view and is used only for relabelling.
        button.setOnClickListener(new DrawerSearchClickListener(this));
        editTextKeyword = (EditText) currentView.findViewById(R.id.editFreeword);
        // The checkbox ids are fetched again as TextViews so that refreshText can relabel them.
        this.textviewType = (TextView) currentView.findViewById(R.id.textView);
        this.textviewCheckMeat = (TextView) currentView.findViewById(R.id.checkMeat);
        this.textviewCheckFish = (TextView) currentView.findViewById(R.id.checkFish);
        this.textviewCheckVegetable = (TextView) currentView.findViewById(R.id.checkVegetable);
        this.textviewCheckRice = (TextView) currentView.findViewById(R.id.checkRice);
        this.textviewCategory = (TextView) currentView.findViewById(R.id.textView2);
        this.textviewCheckFoods = (TextView) currentView.findViewById(R.id.checkFoodstuff);
        this.textviewCheckProcessedFoods = (TextView) currentView.findViewById(R.id.checkProcessed);
        this.textviewCheckDishes = (TextView) currentView.findViewById(R.id.checkCook);
        this.textviewCheckTradition = (TextView) currentView.findViewById(R.id.checkTradition);
        this.textviewCheckTechnology = (TextView) currentView.findViewById(R.id.checkTechnology);
        this.textviewCheckClimate = (TextView) currentView.findViewById(R.id.checkClimate);
        this.textviewKeyword = (TextView) currentView.findViewById(R.id.textview_keyword);
        this.buttonSearch = (Button) currentView.findViewById(R.id.buttonSearch);
        return currentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached activity from being held by this fragment.
        this.mCallbacks = null;
    }

    public void onOptionsItemSelect() {
        // Before setUp, isDrawerOpen returns false and the open branch dereferences a null
        // mDrawerLayout, so setUp must run first.
        if (isDrawerOpen()) {
            this.mDrawerLayout.closeDrawer(this.mFragmentContainerView);
        } else {
            this.mDrawerLayout.openDrawer(this.mFragmentContainerView);
        }
    }

    public void bringToFront(){
        // Like setVisibility and the layout-parameter methods, this uses mFragmentContainerView
        // without a null check and needs setUp to have run.
        mFragmentContainerView.bringToFront();
    }

    public void setVisibility(boolean shown){
        if(shown){
            mFragmentContainerView.setVisibility(View.VISIBLE);
        }else{
            mFragmentContainerView.setVisibility(View.GONE);
        }
    }

    public DrawerLayout.LayoutParams getDrawerLayoutParams(){
        // The cast holds only while the panel is a direct child of a DrawerLayout, because only
        // such children carry DrawerLayout.LayoutParams.
        return (DrawerLayout.LayoutParams) mFragmentContainerView.getLayoutParams();
    }

    public void setDrawerLayoutParams(DrawerLayout.LayoutParams params){
        mFragmentContainerView.setLayoutParams(params);
    }

    public void setDrawerLockMode(int mode){
        // Ignored until setUp supplies a DrawerLayout; mode takes DrawerLayout's lock-mode
        // constants.
        if(mDrawerLayout != null)mDrawerLayout.setDrawerLockMode(mode);
    }

    public boolean isDrawerOpen() {
        // Returns false, rather than failing, when setUp has not run.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looks the panel up in the activity's views, not in this fragment's view, so the
        // activity's content must already contain fragmentId.
        this.mFragmentContainerView = getActivity().findViewById(fragmentId);
        this.mDrawerLayout = drawerLayout;
    }

    public static NavigationDrawerFragment newInstance() {
        return new NavigationDrawerFragment();
    }

    public void closeDrawer() {
        // Unlike onOptionsItemSelect, this only closes. It does nothing when the drawer is already
        // shut or setUp has not run.
        if (isDrawerOpen()) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**画面表示に使用するテキストを設定*/
    public void refreshText(){
        LogUtil.logTrace();


        // Every label is read again from the string resources, and each null view is skipped, so
        // calling this before onCreateView does nothing.
        if(this.textviewType != null){
            this.textviewType.setText(this.getString(R.string.choose_type));
        }
        if(this.textviewCheckMeat != null){
            this.textviewCheckMeat.setText(this.getString(R.string.meat));
        }
        if(this.textviewCheckFish != null){
            this.textviewCheckFish.setText(this.getString(R.string.fish));
        }
        if(this.textviewCheckVegetable != null){
            this.textviewCheckVegetable.setText(this.getString(R.string.vegetable));
        }
        if(this.textviewCheckRice != null){
            this.textviewCheckRice.setText(this.getString(R.string.rice));
        }
        if(this.textviewCategory != null){
            this.textviewCategory.setText(this.getString(R.string.choose_category));
        }
        if(this.textviewCheckFoods != null){
            this.textviewCheckFoods.setText(this.getString(R.string.foodstuff));
        }
        if(this.textviewCheckProcessedFoods != null){
            this.textviewCheckProcessedFoods.setText(this.getString(R.string.processed_goods));
        }
        if(this.textviewCheckDishes != null){
            this.textviewCheckDishes.setText(this.getString(R.string.cooking));
        }
        if(this.textviewCheckTradition != null){
            this.textviewCheckTradition.setText(this.getString(R.string.tradition));
        }
        if(this.textviewCheckTechnology != null){
            this.textviewCheckTechnology.setText(this.getString(R.string.technology));
        }
        if(this.textviewCheckClimate != null){
            this.textviewCheckClimate.setText(this.getString(R.string.climate));
        }
        if(this.textviewKeyword != null){
            this.textviewKeyword.setText(this.getString(R.string.free_keyword));
        }
        if(this.editTextKeyword != null){
            // The keyword field gets a hint rather than text, so anything already typed is kept.
            this.editTextKeyword.setHint(this.getString(R.string.hint_search_keyword));
        }
        if(this.buttonSearch != null){
            this.buttonSearch.setText(this.getString(R.string.search));
        }
    }

    final void executeSearch() {
        LogUtil.logTrace();
        CheckBox wkCheckBox;
        List<Integer> foodTypes;
        List<Integer> categoryIds;
        String keyword;
        foodTypes = new ArrayList<>();
        // Each checked box appends its fixed id in checkbox order, not in id order. Example: meat
        // and rice checked gives [2, 1]. If the layout is missing, the list stays empty rather
        // than null.
        if (this.foodTypesLayout != null) {
            wkCheckBox = (CheckBox) this.foodTypesLayout.findViewById(R.id.checkMeat);
            if (wkCheckBox.isChecked()) {
                foodTypes.add(Integer.valueOf(2));
            }
            wkCheckBox = (CheckBox) this.foodTypesLayout.findViewById(R.id.checkFish);
            if (wkCheckBox.isChecked()) {
                foodTypes.add(Integer.valueOf(3));
            }
            wkCheckBox = (CheckBox) this.foodTypesLayout.findViewById(R.id.checkVegetable);
            if (wkCheckBox.isChecked()) {
                foodTypes.add(Integer.valueOf(4));
            }
            wkCheckBox = (CheckBox) this.foodTypesLayout.findViewById(R.id.checkRice);
            if (wkCheckBox.isChecked()) {
                foodTypes.add(Integer.valueOf(1));
            }
        }
        categoryIds = new ArrayList<>();
        // Category boxes map, in layout order, to the ids 1 through 6. Example: only tradition
        // checked gives [4].
        if (this.categoryIdsLayout != null) {
            wkCheckBox = (CheckBox) this.categoryIdsLayout.findViewById(R.id.checkFoodstuff);
            if (wkCheckBox.isChecked()) {
                categoryIds.add(Integer.valueOf(1));
            }
            wkCheckBox = (CheckBox) this.categoryIdsLayout.findViewById(R.id.checkProcessed);
            if (wkCheckBox.isChecked()) {
                categoryIds.add(Integer.valueOf(2));
            }
            wkCheckBox = (CheckBox) this.categoryIdsLayout.findViewById(R.id.checkCook);
            if (wkCheckBox.isChecked()) {
                categoryIds.add(Integer.valueOf(3));
            }
            wkCheckBox = (CheckBox) this.categoryIdsLayout.findViewById(R.id.checkTradition);
            if (wkCheckBox.isChecked()) {
                categoryIds.add(Integer.valueOf(4));
            }
            wkCheckBox = (CheckBox) this.categoryIdsLayout.findViewById(R.id.checkTechnology);
            if (wkCheckBox.isChecked()) {
                categoryIds.add(Integer.valueOf(5));
            }
            wkCheckBox = (CheckBox) this.categoryIdsLayout.findViewById(R.id.checkClimate);
            if (wkCheckBox.isChecked()) {
                categoryIds.add(Integer.valueOf(6));
            }
        }
        // keyword stays null when the field is missing or when CommonUtils.isEmpty reports its
        // text as empty. In those cases the request receives null rather than the field's text.
        keyword = null;
        if (this.editTextKeyword != null) {
            if (!CommonUtils.isEmpty(this.editTextKeyword.getText().toString())) {
                keyword = this.editTextKeyword.getText().toString();
            }
        }
        LogUtil.logDebug("check food types=" + foodTypes.toString());
        LogUtil.logDebug("check category ids=" + categoryIds.toString());
        LogUtil.logDebug("input keyword=" + keyword);
        // Results arrive through the GallerySearchCallback built for this fragment, not as a
        // return value here. Example: meat and rice checked, tradition checked and a blank keyword
        // sends [2, 1], [4] and null.
        ApiRequests.searchContents(this.getActivity(), new GallerySearchCallback(this), foodTypes, categoryIds, keyword);
    }
}
