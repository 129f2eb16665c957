/*
 * Keeps a ViewIndicator in step with its ViewPager. On every page change it first re-reads the
 * page count, so the new position passes the indicator's bounds check, and then moves the
 * highlight.
 */
package jp.mivinia.view;

import android.support.v4.view.ViewPager;

/** ページ変更リスナ */
final class IndicatorPageListener extends ViewPager.SimpleOnPageChangeListener {

    /** インジケータ */
    final ViewIndicator indicator;

    /**
     * コンストラクタ
     *
     * @param indicator インジケータ
     */
    IndicatorPageListener(final ViewIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageSelected(final int position) {
        // カウント更新
        this.indicator.refreshCount();
        // ポジションを設定
        this.indicator.setPosition(position);
    }
}
