/*
 * Shows three sort titles, each a layout whose first child is a label and second an arrow image,
 * and turns taps on them into a numeric sort code for OnTitleClickListener. One title is selected
 * at a time and is tracked by the *_current fields. The arrow image's Boolean tag records
 * direction: true for down, false for up. reset must run before any tap, because it sets the
 * selected title and the drawable array that onClick reads and updates in place.
 */
package com.calledor.share.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.R;

public class SortView extends LinearLayout implements View.OnClickListener {
    /**
     * When set and its loading() returns true, taps are ignored and no sort code is reported.
     */
    private OnLoadingEndListener mOnLoadingEndListener;

    public interface OnTitleClickListener {
        void onClick(int sort);
    }

    public interface OnLoadingEndListener {
        boolean loading();
    }

    /**
     * Layout, arrow and label of the selected title; replaced whenever a different title is
     * tapped.
     */
    private LinearLayout           lay_current;

    private ImageView              img_current;
    private TextView               tv_current;
    /**
     * Filled in init in the order of the lsv_lay_sort_time, lsv_lay_sort_price and
     * lsv_lay_sort_cnum ids; reset walks titles in this order.
     */
    private LinearLayout[]         lays              = new LinearLayout[3];
    /**
     * Drawable id shown by each title's arrow. reset keeps the caller's array and onClick writes
     * into it, so the caller sees every change.
     */
    public int[]                   mImgsId           = null;
    private OnTitleClickListener   mListener;


    public SortView(Context context) {
        super(context);
        init();
    }

    public SortView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SortView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SortView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The view is inflated without a parent and then added at MATCH_PARENT size, so the root's
        // own layout_* attributes are not applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lay_sort_view, null);
        lays[2] = (LinearLayout) view.findViewById(R.id.lsv_lay_sort_cnum);
        lays[2].setOnClickListener(this);
        lays[1] = (LinearLayout) view.findViewById(R.id.lsv_lay_sort_price);
        lays[1].setOnClickListener(this);
        lays[0] = (LinearLayout) view.findViewById(R.id.lsv_lay_sort_time);
        lays[0].setOnClickListener(this);
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View view) {
        if(mOnLoadingEndListener != null) {
            if(mOnLoadingEndListener.loading()) {
                return;
            }
        }

        LinearLayout lay_temp = (LinearLayout) view;
        // Each layout's tag holds its index into mImgsId, which is also the base of the sort code.
        int index = Integer.parseInt(lay_temp.getTag().toString());
        ImageView img_temp = (ImageView) lay_temp.getChildAt(1);
        TextView tv_temp = (TextView) lay_temp.getChildAt(0);
        boolean img_tag = Boolean.parseBoolean(img_temp.getTag().toString());
        // The sort code is 2*index+1 when the arrow ends as down_sel and 2*index+2 when it ends as
        // up_sel, giving 1 to 6 across the three titles.
        int sort = 2 * index;
        // Tapping the selected title flips its direction: a down arrow (tag true) becomes up_sel,
        // so index 1 gives 2+2=4, while an up arrow becomes down_sel and gives 3.
        if(tv_temp.isSelected()) {
            int imgid;
            if (img_tag) {
                imgid = R.drawable.up_sel;
            } else {
                imgid = R.drawable.down_sel;
            }

            img_temp.setImageResource(imgid);
            img_temp.setTag(!img_tag);

            mImgsId[index] = imgid;

            sort += img_tag ? 2 : 1;
        } else {
            // Tapping another title first shows the old title's arrow unselected in its stored
            // direction, then selects the new title in its own stored direction. The new tag is
            // left unchanged because the direction does not change.
            tv_current.setSelected(false);

            boolean curr_img_tag = Boolean.parseBoolean(img_current.getTag().toString());

            int curr_imgid;
            if (curr_img_tag) {
                curr_imgid = R.drawable.down;
            } else {
                curr_imgid = R.drawable.up;
            }

            img_current.setImageResource(curr_imgid);
            int curr_index = Integer.parseInt(lay_current.getTag().toString());
            mImgsId[curr_index] = curr_imgid;

            tv_temp.setSelected(true);

            int imgid;
            if (img_tag) {
                imgid = R.drawable.down_sel;
            } else {
                imgid = R.drawable.up_sel;
            }

            img_temp.setImageResource(imgid);
            mImgsId[index] = imgid;

            tv_current = tv_temp;
            img_current = img_temp;
            lay_current = lay_temp;

            // For example, index 2 with tag false shows up_sel and gives 4+2=6.
            sort += img_tag ? 1 : 2;
        }

        if (mListener != null) {
            mListener.onClick(sort);
        }
    }

    /**
     * Applies one drawable per title by its position in lays, so imgsId may hold at most three
     * entries. A *_sel entry becomes the selected title, and each tag gets the matching direction.
     * An id outside the four known drawables is still shown but leaves selection and tag
     * unchanged.
     */
    public SortView reset(int[] imgsId) {
        mImgsId = imgsId;
        for (int i = 0; i < imgsId.length; i++) {
            LinearLayout lay_temp = lays[i];
            ImageView img_temp = (ImageView) lay_temp.getChildAt(1);
            TextView tv_temp = (TextView) lay_temp.getChildAt(0);

            int imgid = imgsId[i];
            switch (imgid) {
                case R.drawable.down:
                    tv_temp.setSelected(false);
                    img_temp.setTag(true);
                    break;
                case R.drawable.down_sel:
                    tv_temp.setSelected(true);
                    img_temp.setTag(true);
                    tv_current = tv_temp;
                    img_current = img_temp;
                    lay_current = lay_temp;
                    break;
                case R.drawable.up:
                    tv_temp.setSelected(false);
                    img_temp.setTag(false);
                    break;
                case R.drawable.up_sel:
                    tv_temp.setSelected(true);
                    img_temp.setTag(false);
                    tv_current = tv_temp;
                    img_current = img_temp;
                    lay_current = lay_temp;
                    break;
            }
            img_temp.setImageResource(imgid);
        }

        return this;
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        mListener = listener;
    }

    public void setOnLoadingEndListener(OnLoadingEndListener listener) {
        mOnLoadingEndListener = listener;
    }

}
