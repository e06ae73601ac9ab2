/*
 * Binds flash-sale items into a RecyclerView: each item view is inflated once with the shared
 * click listener attached, its SkillHolder is stored as the view's tag, and each bind puts the
 * current S_skill into that holder with its image, title, sale price and struck-through original
 * price.
 */
package com.calledor.mall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calledor.R;
import com.calledor.mall.bean.S_skill;

import java.util.ArrayList;

/**
 * 抢购物品Adapter
 *
 * 
 */
public class ShopSkillAdapter extends RecyclerView.Adapter<ShopSkillAdapter.SkillHolder> {
    private Context mContext = null;
    private ArrayList<S_skill> mSkills = null;
    private View.OnClickListener mListener;

    public ShopSkillAdapter(Context context, ArrayList<S_skill> skills,View.OnClickListener onClickListener) {
        mContext = context;
        mSkills = skills;
        mListener = onClickListener;
    }

    @Override
    public SkillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.lay_shop_skill_adapter_item, parent, false);
        // A null listener leaves views without click handling; the listener is fixed at
        // construction, so it cannot be changed later.
        if (mListener !=null){
            view.setOnClickListener(mListener);
        }
        return new SkillHolder(view);
    }

    @Override
    public void onBindViewHolder(SkillHolder holder, int i) {
        S_skill skill = mSkills.get(i);
        // The handler receives only the view, so it reaches the bound item through the holder in
        // the tag and this field.
        holder.skill = skill;
        Glide.with(mContext)
                .load(skill.getSpurl())
                .centerCrop()
                .placeholder(R.drawable.mall_loading)
                .into(holder.img);
        holder.tv_title.setText(skill.getStitle());
        holder.tv_price.setText("抢购价:"+skill.getSzfprice());
        // setFlags replaces the whole flag set, so the paint keeps only strike-through and
        // anti-aliasing; it is re-applied on each bind.
        holder.tv_src_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.tv_src_price.setText("￥:"+skill.getSrprice());
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return mSkills.size();
    }

    public class SkillHolder extends RecyclerView.ViewHolder {
        public S_skill skill;
        public ImageView img;
        public TextView tv_title;
        public TextView tv_price;
        public TextView tv_src_price;

        public SkillHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.lssai_img_icon);
            tv_title = (TextView) view.findViewById(R.id.lssai_tv_title);
            tv_price = (TextView) view.findViewById(R.id.lssai_tv_price);
            tv_src_price = (TextView) view.findViewById(R.id.lssai_tv_src_price);
            // Tagging the view with its holder is what links a clicked view back to its skill.
            view.setTag(this);
        }
    }
}
