/*
 * Holds settings for one SignSeekBar in package-private fields, which other classes in this
 * package can read directly. Each setter returns this so calls can be chained, and apply() hands
 * the builder itself to the seek bar's applyConfig. Fields without a setter keep Java defaults
 * (zero, false, null) unless same-package code assigns them.
 */
package org.garrorio.app.view.seek;

import android.support.annotation.IntRange;

/**
 * Collects settings for a {@link SignSeekBar} and hands them over in {@link #apply()}.
 */

public class SeekBarBuilder {

    float min;
    float max;
    float progress;
    boolean touchable;
    int minWidth;
    int maxWidth;
    int sectionWidth;
    int sectionHeight;
    int shadowColor;
    int borderWidth;
    int fillColor;
    int steps;
    boolean autoSeek;
    boolean showThumb;
    boolean vertical;
    int trackColor;
    int offset;
    int trackOffset;
    int sectionOffset;
    boolean showSections;
    int sectionCount;
    int leftPadding;
    boolean showTicks;
    long lastTime;
    boolean autoHide;
    boolean enabled;
    int rightPadding;
    int topPadding;
    int textSize;
    boolean pressed;
    String[] tickLabels;
    float trackSize;
    float thumbSize;
    boolean dragging;
    SignSeekBar seekBar;
    String text;
    int textColor;
    int textOffset;
    int sectionTextPosition;
    int labelPadding;
    int color;
    int tickLabelSize;
    boolean measured;
    boolean ready;
    int tickCount;
    int textWidth;

    /**
     * Package-private, so only code in this package can create a builder.
     */
    SeekBarBuilder(SignSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    /**
     * Also resets progress to min, so setProgress(5).setMin(0) leaves progress at 0; call
     * setProgress after setMin.
     */
    public SeekBarBuilder setMin(float min) {
        this.min = min;
        this.progress = min;
        return this;
    }

    /**
     * The annotation is a lint hint only; a value of 0 is still stored.
     */
    public SeekBarBuilder setSteps(@IntRange(from = 1) int steps) {
        this.steps = steps;
        return this;
    }

    public SeekBarBuilder setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Passes this builder itself, so later setter calls change the same fields applyConfig
     * received.
     */
    public void apply() {
        this.seekBar.applyConfig(this);
    }

    public SeekBarBuilder setMax(float max) {
        this.max = max;
        return this;
    }

    public SeekBarBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * Stored as given, with no clamping to min and max here.
     */
    public SeekBarBuilder setProgress(float progress) {
        this.progress = progress;
        return this;
    }

    public SeekBarBuilder setTextWidth(int textWidth) {
        this.textWidth = textWidth;
        return this;
    }
}
