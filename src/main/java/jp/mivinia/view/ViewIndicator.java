/*
 * Draws a row of square dots, one per page of a ViewPager, with the current page in red and the
 * rest in gray. setViewPager must be called first: it stores the pager, reads the page count and
 * installs an IndicatorPageListener, and refreshCount reads from that pager. Page changes then
 * flow through the listener into refreshCount and setPosition, which invalidates the view so
 * onDraw repaints from count and position.
 */
package jp.mivinia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** ViewPager用ドットインジケータ */
public class ViewIndicator extends View {

    /** ViewPager */
    private ViewPager viewPager;

    /** カウント */
    private int count;

    /** ポジション */
    private int position;

    /**
     * フレームワークから呼ばれる
     *
     * @param context
     */
    public ViewIndicator(final Context context) {
        super(context);
    }

    /**
     * フレームワークから呼ばれる
     *
     * @param context
     * @param attrs
     */
    public ViewIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * フレームワークから呼ばれる
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ViewIndicator(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /** カウントの値を更新する */
    final void refreshCount() {
        // A pager with no adapter counts as zero pages, so nothing is drawn.
        if (this.viewPager.getAdapter() == null) {
            this.count = 0;
        } else {
            this.count = this.viewPager.getAdapter().getCount();
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final Paint paint = new Paint();
        paint.setStrokeWidth(1f);
        paint.setStrokeCap(Cap.SQUARE);
        paint.setAntiAlias(true);

        // ビューの高さの半分
        final float halfHeight = this.getHeight() / 2f;

        // ドットの大きさの半径を算出
        final float radius = halfHeight - 4f;

        // ドット間の境界の間隔を算出
        final int intervalSize = ((int) (halfHeight * 2f)) + ((int) (halfHeight * 1.4));

        // Dot sizes scale with view height: a height of 20 gives halfHeight 10, radius 6, and
        // intervalSize 20 + 14 = 34 between centers.
        for (int i = 0; i < this.count; i++) {
            // 中心
            float centerX = intervalSize * i;
            // The integer offset centers the row; with width 200 and three dots it is (200 - 68) /
            // 2 = 66, giving centers 66, 100 and 134.
            centerX += (this.getWidth() - ((this.count - 1) * intervalSize)) / 2;
            final float centerY = this.getHeight() / 2f;
            if (this.position == i) {
                // 選択されているオブジェクト
                paint.setColor(Color.RED);
                paint.setStyle(Style.FILL_AND_STROKE);
            } else {
                // デフォルトオブジェクト
                paint.setColor(Color.GRAY);
                paint.setStyle(Style.FILL_AND_STROKE);
            }
            // Each dot is a square of side 2 * radius around its center.
            canvas.drawRect(centerX - radius, centerY - radius, centerX + radius, centerY + radius, paint);
        }
    }

    /**
     * ポジションを設定
     *
     * @param position
     */
    public void setPosition(final int position) {
        // Positions at or past count are ignored, so refreshCount must already hold the current
        // page count.
        if (position < this.count) {
            this.position = position;
            if (this.viewPager != null) {
                this.viewPager.setCurrentItem(this.position);
            }

            // 再描画
            this.invalidate();
        }
    }

    /**
     * ViewPagerを設定
     *
     * @param viewPager
     */
    public void setViewPager(final ViewPager viewPager) {
        this.viewPager = viewPager;
        this.refreshCount();
        this.viewPager.setOnPageChangeListener(new IndicatorPageListener(this));
    }

}
