// Stands in for the ConvenientBanner library (banner carousel), which no registry serves.
package org.garrorio.app.view.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import org.garrorio.app.view.convenientbanner.holder.CBViewHolderCreator;
import org.garrorio.app.view.convenientbanner.holder.Holder;
import org.garrorio.app.view.convenientbanner.listener.OnItemClickListener;

/**
 * A ViewPager carousel with indicator dots along the bottom. When looping, the pager holds
 * LOOP_ROUNDS copies of the pages and starts in the middle copy, so it can be turned both ways.
 */
public class ConvenientBanner extends RelativeLayout {
    private static final int LOOP_ROUNDS = 1000;

    public enum PageIndicatorAlign {
        /**
         * Only centred dots exist in this stub; the library's enum also has ALIGN_PARENT_LEFT and
         * ALIGN_PARENT_RIGHT, which place the dots at either side.
         */
        CENTER_HORIZONTAL(Gravity.CENTER_HORIZONTAL);

        private final int gravity;

        PageIndicatorAlign(int gravity) {
            this.gravity = gravity;
        }
    }

    private BannerViewPager viewPager;
    private LinearLayout indicatorLayout;

    private CBViewHolderCreator holderCreator;
    private List<?> pageList;
    private int pageCount;
    // unselected, selected
    private int[] indicatorIds;
    private OnItemClickListener onItemClickListener;

    private boolean canLoop = true;
    private boolean manualPageable = true;
    private boolean turning;
    private long turningTime;

    private Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (pageCount > 0) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount());
            }
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new BannerViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        indicatorLayout.setPadding(0, 0, 0, dpToPx(8));
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(indicatorLayout, indicatorParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public void setPageIndicatorAlign(PageIndicatorAlign align) {
        indicatorLayout.setGravity(align.gravity);
    }

    public void setPageIndicator(int[] indicatorIds) {
        this.indicatorIds = indicatorIds;
        setupIndicator();
    }

    /**
     * Sets the pages and shows the first one. A null list gives no pages.
     */
    public void setPages(CBViewHolderCreator holderCreator, List<?> pageList) {
        this.holderCreator = holderCreator;
        this.pageList = pageList;
        setupPages();
    }

    /**
     * Whether auto-turning is on.
     */
    public boolean isTurning() {
        return turning;
    }

    /**
     * Starts turning to the next page every autoTurningTime ms. It pauses while the banner is
     * detached or touched.
     */
    public void startTurning(long autoTurningTime) {
        turningTime = autoTurningTime;
        turning = true;
        removeCallbacks(turnTask);
        postDelayed(turnTask, autoTurningTime);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setManualPageable(boolean manualPageable) {
        this.manualPageable = manualPageable;
    }

    /**
     * Pages already set are rebuilt for the new mode, starting again at the first page.
     */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (holderCreator != null) {
            setupPages();
        }
    }

    /**
     * index is an index into the page list.
     */
    public void setcurrentitem(int index) {
        viewPager.setCurrentItem(canLoop ? pageCount * (LOOP_ROUNDS / 2) + index : index, false);
    }

    private void setupPages() {
        pageCount = pageList == null ? 0 : pageList.size();
        viewPager.setAdapter(new BannerPagerAdapter());
        if (canLoop) {
            viewPager.setCurrentItem(pageCount * (LOOP_ROUNDS / 2), false);
        }
        setupIndicator();
    }

    private void setupIndicator() {
        indicatorLayout.removeAllViews();
        if (indicatorIds == null) {
            return;
        }
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(dpToPx(3), 0, dpToPx(3), 0);
            indicatorLayout.addView(dot);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicatorIds == null || pageCount == 0) {
            return;
        }
        int current = viewPager.getCurrentItem() % pageCount;
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(indicatorIds[i == current ? 1 : 0]);
        }
    }

    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No turning under the finger; the wait starts over when it lifts.
        if (turning) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                removeCallbacks(turnTask);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(turnTask);
                postDelayed(turnTask, turningTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, turningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return canLoop ? pageCount * LOOP_ROUNDS : pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % pageCount;
            // createView and updateUI run back to back, as callers may hand out one shared holder.
            Holder<Object> holder = (Holder<Object>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.updateUI(getContext(), index, pageList.get(index));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(index);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private class BannerViewPager extends ViewPager {
        BannerViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return manualPageable && super.onTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return manualPageable && super.onInterceptTouchEvent(ev);
        }
    }
}
