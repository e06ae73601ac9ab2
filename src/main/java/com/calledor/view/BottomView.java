/*
 * Bottom navigation bar with four clickable tabs (home, vow, share, mine) inflated from a layout.
 * Only one tab's icon and label are in the selected state at a time. The last clicked tab is
 * tracked by an integer parsed from the clicked view's tag, and only a change of tab is passed on
 * to the registered OnBottomClickListener. A separate badge label shows an unread count through
 * setMsg.
 */
package com.calledor.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.R;

public class BottomView extends LinearLayout implements View.OnClickListener {
    /**
     * Index of the current tab, taken from a clicked view's tag. It starts at 0 while home is
     * preselected in init, so a first click whose tag parses to 0 counts as a repeat and is
     * ignored.
     */
    private int mIndex=0;
    /**
     * The label and icon now in selected state. onClick clears them before selecting the new tab's
     * pair.
     */
    private TextView tv_current;
    private ImageView img_current;

    private TextView tv_home,tv_share,tv_vow,tv_mine,tv_msg;
    private ImageView img_share,img_home,img_mine,img_vow;
    private OnBottomClickListener mListener;

    public BottomView(Context context) {
        super(context);
        init();
    }

    public BottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is inflated with a null root and then added with MATCH_PARENT, so it fills
        // this LinearLayout whatever layout params its XML root declares.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.lay_bottom_view, null);
        // The four tab containers route clicks to onClick, which needs each of them to carry a tag
        // holding integer text.
        view.findViewById(R.id.bv_ll_home).setOnClickListener(this);
        view.findViewById(R.id.bv_ll_vow).setOnClickListener(this);
        view.findViewById(R.id.bv_ll_share).setOnClickListener(this);
        view.findViewById(R.id.bv_ll_mine).setOnClickListener(this);

        img_share=(ImageView)view.findViewById(R.id.bv_img_share);
        img_home=(ImageView)view.findViewById(R.id.bv_img_home);
        img_mine=(ImageView)view.findViewById(R.id.bv_img_mine);
        img_vow=(ImageView)view.findViewById(R.id.bv_img_vow);

        tv_home=(TextView)view.findViewById(R.id.bv_tv_home);
        tv_share=(TextView)view.findViewById(R.id.bv_tv_share);
        tv_vow=(TextView)view.findViewById(R.id.bv_tv_vow);
        tv_mine=(TextView)view.findViewById(R.id.bv_tv_mine);
        tv_msg=(TextView)view.findViewById(R.id.bv_tv_msg);

        // Home starts selected and is recorded as current, matching mIndex = 0.
        tv_home.setSelected(true);
        img_home.setSelected(true);
        tv_current=tv_home;
        img_current=img_home;
        addView(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    }

    public  void setOnBottomClickListener(OnBottomClickListener listener){
        mListener=listener;
    }
    @Override
    public void onClick(View v) {
        // A view with no tag makes this throw, and so does a tag whose text is not an integer.
        int index=Integer.parseInt(v.getTag().toString());
        // A click on the tab already current does nothing and does not reach the listener.
        if(mIndex!=index) {
            mIndex = index;
            if(img_current!=null){
                img_current.setSelected(false);
            }
            if(tv_current!=null){
                tv_current.setSelected(false);
            }
            // Which icon and label get selected depends on the view id, while the listener
            // receives the tag index. Both must refer to the same tab.
            switch (v.getId()) {
                case R.id.bv_ll_home:
                    img_home.setSelected(true);
                    tv_home.setSelected(true);
                    tv_current=tv_home;
                    img_current=img_home;
                    break;
                case R.id.bv_ll_share:
                    img_share.setSelected(true);
                    tv_share.setSelected(true);
                    tv_current=tv_share;
                    img_current=img_share;
                    break;
                case R.id.bv_ll_mine:
                    img_mine.setSelected(true);
                    tv_mine.setSelected(true);
                    tv_current=tv_mine;
                    img_current=img_mine;
                    break;
                case R.id.bv_ll_vow:
                    img_vow.setSelected(true);
                    tv_vow.setSelected(true);
                    tv_current=tv_vow;
                    img_current=img_vow;
                    break;
            }
            if(mListener!=null){
                mListener.onClick(index);
            }
        }
    }


    /**
     * For example, setMsg(3) shows "3". Zero or a negative count hides the badge with INVISIBLE,
     * so it keeps its space in the layout.
     */
    public void setMsg(int count){
        if(count > 0){
            tv_msg.setVisibility(VISIBLE);
            tv_msg.setText(count+"");
        }else{
            tv_msg.setVisibility(INVISIBLE);
        }
    }

    /**
     * Receives the tag index of the tab that has just become current.
     */
    public interface  OnBottomClickListener{
        void onClick(int index);
    }

}
