/*
 * A ViewPager that reports the action code of each touch event it receives to one optional
 * listener before dispatching it as usual. Paging behaviour is unchanged, because the superclass
 * still handles every event.
 */
package com.calledor.mall.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BannerView extends ViewPager {
    private OnBannerTouchEventListener mListener;

    public BannerView(Context context){
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(mListener!=null){
            mListener.onTouch(ev.getAction());
        }
        // The listener runs first and cannot consume the event; the return value still comes from
        // ViewPager.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnBannerTouchEventListener(OnBannerTouchEventListener listener){
        mListener = listener;
    }

    public interface OnBannerTouchEventListener{
        void onTouch(int state);
    }
}
