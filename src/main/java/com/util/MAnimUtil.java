package com.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Builders for the scale/translate animations combined with a fade. Positions and pivots are
 * fractions of the animated view's own size.
 */
public class MAnimUtil {

    private static MAnimUtil util;

    private MAnimUtil() {
    }

    /** The animations need no context; the argument is kept for the callers. */
    public static synchronized MAnimUtil getInstant(Context context) {
        if (util == null) {
            util = new MAnimUtil();
        }
        return util;
    }

    /** Scale around (pivotX, pivotY) together with a fade. */
    public Animation getScaleApaleAnim(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY,
                                       float fromAlpha, float toAlpha, long duration, boolean fillAfter) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.setDuration(duration);
        set.setFillAfter(fillAfter);
        return set;
    }

    /** Slide (in fractions of the view's size) together with a fade. */
    public Animation getTranApaleAnim(float fromX, float toX, float fromY, float toY,
                                      float fromAlpha, float toAlpha, long duration) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.setDuration(duration);
        return set;
    }

    /** Fade only. */
    public Animation getApaleAnim(float fromAlpha, float toAlpha, long duration) {
        Animation anim = new AlphaAnimation(fromAlpha, toAlpha);
        anim.setDuration(duration);
        return anim;
    }
}
