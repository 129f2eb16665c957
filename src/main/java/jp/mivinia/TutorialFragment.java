/*
 * Shows the same tutorial pager as TutorialActivity, but as a fragment inside another activity,
 * with a centered action-bar title and a call to setDrawerLock. The adapter is built once in
 * onCreate with a TutorialFragmentCallback. Each onCreateView inflates a new ViewPager, gives it
 * that same adapter and resets the indicator to page 0.
 */
package jp.mivinia;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.view.ViewIndicator;

public class TutorialFragment extends BaseFragment {

  private TutorialPagerAdapter mAdapter;

  public static TutorialFragment newInstance() {
    return new TutorialFragment();
  }

  @Override
  public void onAttach(Activity activity) {
      super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
      setDrawerLock();
      // getActivity() is available here because onCreate runs after onAttach.
      mAdapter = new TutorialPagerAdapter(getActivity(), TutorialPages.pages, new TutorialFragmentCallback(this));
  }

  @Override
  public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
      
      LogUtil.logLocation();
      
      UserIdStore.setViewCode("A29");
  	
      View v = inflator.inflate(R.layout.tutorial, container, false);
      
      setCenterTitleActionbar(getString(R.string.Tutorial));

      // Set up the ViewPager with the adapter.
      ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
      // mAdapter is reused when the view is recreated, so the fragment keeps one adapter for its
      // whole life.
      pager.setAdapter(mAdapter);

      ViewIndicator indicator = (ViewIndicator) v.findViewById(R.id.indicator);
      indicator.setViewPager(pager);
      indicator.setPosition(0);
      
      return v;
  }
  
  @Override
  public void onDestroy() {
  	super.onDestroy();
  	LogUtil.logLocation();
  }
  
  @Override
  public void onDetach() {
  	super.onDetach();
  }
}
