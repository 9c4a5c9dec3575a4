/*
 * Shows scrolling text barrages in rows over its own area, fed from a list by a repeating handler
 * tick. setBarrages replaces the list and starts ticks every 500 ms; each tick shows the next item
 * unless the game is paused or the row or count cap is reached, and the loop stops once every item
 * has been shown. Each shown item takes a free random row, slides from the right edge off to the
 * left, then frees its row and schedules a tick. addBarrage places one extra item directly,
 * outside the list.
 */
package org.garrorio.app.view.barrage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.garrorio.app.bean.BarrageInfo;
import org.garrorio.app.control.fragment.doll.game.GameFragment;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.doll.R;

/**
 * 弹幕
 */

public class BarrageView extends RelativeLayout {

    /**
     * rowCount and usableHeight are worked out on first placement and then kept; displayedCount is
     * the index of the next list item and rises only when an item is actually placed.
     */
    private int maxCount, minTextSize, maxTextSize, rowHeight, borderColor, rowCount, usableHeight, displayedCount;
    private int displayInterval = 500;
    /**
     * Top margins of rows now in use, added when a row is picked and removed when that row's
     * animation ends.
     */
    private Set<Integer> usedTopMargins = new HashSet<>();
    private List<BarrageInfo> barrages = new ArrayList<>();

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarrageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Defaults when the XML sets nothing: 3 barrages at once, text 16 to 18, 50 dp rows and a
        // black border; the array is recycled even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BarrageView, 0, 0);

        try {
            maxCount = a.getInt(R.styleable.BarrageView_bv0MaxCount, 3);
            maxTextSize = a.getInt(R.styleable.BarrageView_bv1MaxTextSize, 18);
            minTextSize = a.getInt(R.styleable.BarrageView_bv2MinTextSize, 16);
            rowHeight = a.getDimensionPixelSize(R.styleable.BarrageView_bv3RowHeight, DisplayUtil.dpToPx(50.0f));
            borderColor = a.getColor(R.styleable.BarrageView_bv4BorderColor, Color.BLACK);
        } finally {
            a.recycle();
        }
    }

    /**
     * While items remain, each tick shows one unless the game is paused and always reschedules
     * itself, so a pause only delays the list; once displayedCount reaches the list size no
     * further tick is queued.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //如果显示的弹幕未到最后，递归
            if (displayedCount < barrages.size()) {
                if (!GameFragment.isPaused) {
                    showBarrage(displayedCount);
                }
                handler.sendEmptyMessageDelayed(0, displayInterval);
            }
        }
    };

    private void addBarrageView(BarrageInfo barrage, int rightMargin, int topMargin) {
        final TextView view = new TextView(getContext());
        view.setPadding(DisplayUtil.dpToPx(5.0f), DisplayUtil.dpToPx(2.0f), DisplayUtil.dpToPx(5.0f), DisplayUtil.dpToPx(2.0f));
        //设置弹幕圆角背景
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(DisplayUtil.getColorValue(R.color.transparent_half));
        drawable.setCornerRadius(DisplayUtil.dpToPx(10.0f));
        // Only barrages flagged for a border get a 2 dp stroke in borderColor.
        if (barrage.isShowBorder()) {
            //描边
            drawable.setStroke(DisplayUtil.dpToPx(2.0f), borderColor);
        }
        view.setBackground(drawable);
        // The size lies in [min, max): with 16 and 18, (int)(16 + 2 * r) gives 16 or 17, never 18.
        view.setTextSize((int) (minTextSize + (maxTextSize - minTextSize) * Math.random()));
        view.setTextColor(DisplayUtil.getColorValue(R.color.white));
        // Strips that two-character sequence from the content before showing it.
        view.setText(barrage.getContent().replaceAll("\ufe0f\u20e3", ""));
        // The tag keeps this view's row so the end listener can free exactly that row.
        view.setTag(topMargin);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = topMargin;
        view.setLayoutParams(params);

        // Starts at the view's right edge and ends a full screen width to the left, fully off
        // screen.
        Animation animation = BarrageAnimations.createTranslateAnimation(rightMargin, -AppConfig.screenWidth);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the view and freeing its row let the next barrage reuse the space; a
                // new tick is also scheduled here unless one is already waiting.
                removeView(view);
                //释放topMargin
                int topMargin = (Integer) view.getTag();
                usedTopMargins.remove(topMargin);
                if (!handler.hasMessages(0)) {
                    handler.sendEmptyMessageDelayed(0, displayInterval);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
        addView(view);
    }

    private int getRandomTopMargin() {
        // Height is measured only while still 0; before layout the bounds give 0, so it is retried
        // on the next call.
        if (usableHeight == 0) {
            usableHeight = getBottom() - getTop() - getPaddingTop() - getPaddingBottom();
        }
        if (rowCount == 0) {
            // For example usableHeight 320 and rowHeight 150 give rowCount 2; below one full row
            // it returns -1 and tries again later.
            rowCount = usableHeight / rowHeight;
            if (rowCount == 0) {
                return -1;
            }
        }
        int topMargin;
        while (true) {
            // A random row index times usableHeight / rowCount gives the margin, so with 2 rows of
            // 160 it is 0 or 160; the loop returns only once it finds a free row, which callers
            // check by comparing child count with rowCount.
            topMargin = ((int) (Math.random() * rowCount)) * (usableHeight / rowCount);
            if (usedTopMargins.contains(topMargin)) {
                continue;
            }
            usedTopMargins.add(topMargin);
            break;
        }
        return topMargin;
    }

    /**
     * Stops pending ticks, empties the list and removes every view; usedTopMargins and
     * displayedCount are reset by setBarrages, not here.
     */
    public void clear() {
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        if (barrages != null) barrages.clear();
        removeAllViews();
    }

    /**
     * 显示弹幕
     * @param position 弹幕位置
     */
    public void showBarrage(int position) {
        BarrageInfo barrage = barrages.get(position);
        //行数未超过且弹幕数小于最大弹幕数，则继续添加弹幕
        if (!(rowCount != 0 && getChildCount() >= rowCount) && !(getChildCount() >= maxCount)) {
            int rightMargin = getRight() - getLeft() - getPaddingLeft();
            int topMargin = getRandomTopMargin();
            if (topMargin >= 0) {
                // Counted only once placed, so an item skipped for lack of a row is not lost.
                ++displayedCount;
                addBarrageView(barrage, rightMargin, topMargin);
            }
        }
    }

    /**
     * 添加弹幕
     * @param barrage 需要展示的弹幕
     */
    public void addBarrage(BarrageInfo barrage) {
        // Checks only the row cap, not maxCount, and leaves the list and displayedCount alone.
        if ((rowCount != 0 && getChildCount() >= rowCount)) {
            return;
        }
        int rightMargin = getRight() - getLeft() - getPaddingLeft();
        int topMargin = getRandomTopMargin();
        if (topMargin >= 0) addBarrageView(barrage, rightMargin, topMargin);
    }

    /**
     * 显示弹幕列表
     * @param barrageList 弹幕列表
     */
    public void setBarrages(List<BarrageInfo> barrageList) {
        // An empty list keeps the current list and any barrages on screen.
        if (barrageList.isEmpty()) {
            return;
        }
        this.barrages.clear();
        this.barrages.addAll(barrageList);
        //清空View并重置显示的数量
        removeAllViews();
        usedTopMargins.clear();
        // Restarts the walk from the first item of the new list.
        displayedCount = 0;
        //辅助更新弹幕显示，达到循环显示弹幕效果
        handler.sendEmptyMessageDelayed(0, displayInterval);
    }
}
