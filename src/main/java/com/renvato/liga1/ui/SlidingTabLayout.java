/*
 * Draws a scrollable row of tabs, one for each page of a ViewPager whose adapter must be a
 * BasePagerAdapter, with a line under the selected tab. setCustomTabView must be called before
 * setViewPager, because each tab is inflated from that layout and its title is found by that id.
 * setDistributeEvenly only affects tabs that are built afterwards. Clicking a tab moves the pager,
 * page changes update the selection, and dispatchDraw reads the selection to place the line.
 */
package com.renvato.liga1.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvato.liga1.activities.BasePagerAdapter;

// Tab strip over a ViewPager: one tab per page, a line under the selected one.
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * The only child of the scroll view; it holds the tabs in page order, so a child's index
     * equals its page position.
     */
    private final LinearLayout strip;
    private final Paint paint = new Paint();
    private boolean distributeEvenly;
    private int tabLayoutId;
    private int tabTextViewId;
    /**
     * Index of the tab the line is drawn under. If it is out of range, getChildAt returns null and
     * no line is drawn.
     */
    private int selected;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    // Sets the custom tab layout and the id of its title TextView.
    public void setCustomTabView(int layoutId, int textViewId) {
        tabLayoutId = layoutId;
        tabTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // At least one color is required, and only the first one is used.
        paint.setColor(colors[0]);
        invalidate();
    }

    public void setViewPager(final ViewPager pager) {
        // Clearing first makes a repeat call rebuild the tabs instead of adding to them.
        strip.removeAllViews();
        BasePagerAdapter adapter = (BasePagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabLayoutId, strip, false);
            TextView title = tab.findViewById(tabTextViewId);
            title.setText(adapter.getPageTitle(i));
            title.setCompoundDrawablesWithIntrinsicBounds(0, adapter.getPageIcon(i), 0, 0);
            if (distributeEvenly) {
                // The cast holds because the tab was inflated against the strip, which gives it
                // LinearLayout params; zero width with weight 1 splits the strip's width evenly.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            strip.addView(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the current page right away, because the listener only reacts to later changes.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = strip.getChildAt(selected);
        if (tab != null) {
            int bottom = getHeight();
            // The line is 3 dp tall, scaled by screen density: at density 2 it covers the bottom 6
            // pixels, from the selected tab's left edge to its right edge.
            canvas.drawRect(tab.getLeft(), bottom - 3 * getResources().getDisplayMetrics().density, tab.getRight(), bottom, paint);
        }
    }
}
