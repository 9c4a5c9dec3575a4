package org.garrorio.app.view.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.garrorio.app.model.config.AppConfig;

/**
 * RelativeLayout whose height is capped at a third of the screen height.
 */

public class MaxHeightRelativeLayout extends RelativeLayout {

    /**
     * Read once per instance when it is constructed, so a later change to AppConfig.screenHeight
     * does not resize existing views.
     */
    private int maxHeight = AppConfig.screenHeight / 3;

    public MaxHeightRelativeLayout(Context context) {
        this(context, null);
        maxHeight = AppConfig.screenHeight /3;
    }

    public MaxHeightRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        maxHeight = AppConfig.screenHeight /3;
    }

    public MaxHeightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            height = height > maxHeight ? maxHeight : height;
        }

        // Unbounded, as in a scrolling parent: at most maxHeight.
        if (mode == MeasureSpec.UNSPECIFIED) {
            height = maxHeight;
            mode = MeasureSpec.AT_MOST;
        }

        // The measure mode is kept but for UNSPECIFIED, so with a 1920 screen height an EXACTLY
        // 800 spec becomes EXACTLY 640.
        height = mode == MeasureSpec.AT_MOST && height > maxHeight ? maxHeight : height;


        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height, mode));
    }
}
