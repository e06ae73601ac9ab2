/*
 * Supplies a list view with one row per IconActivity.Icon, showing the icon drawable loaded
 * through Glide and a selection overlay. getView reuses recycled rows through the Item holder
 * stored as the view tag, so findViewById runs only when a row is first inflated.
 */
package com.calledor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calledor.R;
import com.calledor.activity.IconActivity;

import java.util.ArrayList;

public class IconAdapter extends BaseAdapter
{
	private ArrayList<IconActivity.Icon> mIcons;
	private Context mContxt;
	
	AssetManager amanagers = null;

	public IconAdapter(Context c, ArrayList<IconActivity.Icon> icons)
	{
		mContxt = c;
		mIcons = icons;
		amanagers = c.getResources().getAssets();

	}

	@Override
	public int getCount()
	{
		return mIcons.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mIcons.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = null;
		// A recycled row already carries its Item tag from an earlier inflate, so only a null
		// convertView is inflated and given a fresh holder.
		if (convertView == null)
		{
			v = LayoutInflater.from(mContxt).inflate(R.layout.lay_icon_item, null);
			Item item = new Item();

			item.img_icon = (ImageView) v.findViewById(R.id.lii_img_icon);
			item.img_sel = (ImageView) v.findViewById(R.id.lii_img_icon_sel);
			v.setTag(item);
		} else
			v = convertView;

		Item item = (Item) v.getTag();
		ImageView img_v = item.img_icon;
		IconActivity.Icon icon = mIcons.get(position);

		// Keeping the bound icon in the holder lets code that has the row view get its Icon back
		// through getTag.
		item.icon = icon;
		
		// Boxing resId to Integer makes Glide load it as a drawable resource. Disk caching is off
		// while the memory cache stays on.
		Glide.with(mContxt).load(Integer.valueOf(icon.resId)).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_v);

		// Both branches set visibility because a recycled row may still show the overlay of the
		// icon it held before.
		if (icon.ischeck)
			item.img_sel.setVisibility(View.VISIBLE);
		else
			item.img_sel.setVisibility(View.GONE);

		return v;
	}

	public class Item
	{
		public ImageView img_icon, img_sel;

		public IconActivity.Icon icon;

	}
}
