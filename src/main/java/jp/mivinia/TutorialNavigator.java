package jp.mivinia;

/**
 * Callbacks for skipping, finishing and page selection in a tutorial.
 */
public interface TutorialNavigator {
	void onSkip();

	void onFinish();

	void onPageSelected(int pIdx);
}
