package com.calledor.share.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Collapsible container: its children are the content that opens and closes. It starts closed
 * (GONE). show()/hide() animate the height, showNow()/hideNow() switch at once (recycled rows).
 */
public class ExpandableLayoutItem extends FrameLayout {

    private static final long DURATION = 200;

    private boolean opened = false;
    private ValueAnimator mAnimator;

    public ExpandableLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Opens with the height growing from 0 to the content's height.
     */
    public void show() {
        stop();
        opened = true;
        View parent = (View) getParent();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setHeight(0);
        setVisibility(VISIBLE);
        animateHeight(0, getMeasuredHeight(), VISIBLE);
    }

    /**
     * Closes with the height shrinking to 0, then GONE.
     */
    public void hide() {
        stop();
        opened = false;
        animateHeight(getHeight(), 0, GONE);
    }

    public void showNow() {
        stop();
        opened = true;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setVisibility(VISIBLE);
    }

    public void hideNow() {
        stop();
        opened = false;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setVisibility(GONE);
    }

    private void animateHeight(int from, int to, final int endVisibility) {
        mAnimator = ValueAnimator.ofInt(from, to);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Back to wrap_content so later content changes size the view again.
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                setVisibility(endVisibility);
            }
        });
        mAnimator.start();
    }

    /**
     * Ends a running animation first (its end state applies), so the caller's state wins.
     */
    private void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }
}
