/*
 * Builds the horizontal slide that moves each barrage across the screen at one of several random
 * speeds.
 */
package org.garrorio.app.view.barrage;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.util.Random;

public class BarrageAnimations {

    /**
     * Eight durations from 4.5 s to 8 s in 0.5 s steps; a longer one means a slower slide over the
     * same distance.
     */
    private static Long[] DURATIONS = new Long[] { 4500L, 5000L, 5500L, 6000L, 6500L, 7000L, 7500L, 8000L };

    /**
     * 弹幕移动
     * @param fromX the starting X coordinate
     * @param toX the ending X coordinate
     */
    static public Animation createTranslateAnimation(int fromX, int toX){
        Animation translateAnimation = new TranslateAnimation(fromX, toX, 0.0f, 0.0f);
        //随机数选取时长数组
        Random random = new Random();
        long duration = DURATIONS[random.nextInt(DURATIONS.length)];
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new LinearInterpolator());
        // Keeps the view at toX after the slide ends instead of snapping back.
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }

}
