/*
 * Shows one row per D_user with the phone, the text Util.getInterval returns for the user's
 * dctime, and an icon resource loaded through Glide with center crop. Rows are recycled through an
 * Item holder kept as the view tag, and the holder also records the bound user.
 */
package com.calledor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calledor.R;
import com.calledor.share.bean.D_user;
import com.calledor.util.Util;

import java.util.ArrayList;

public class InviteAdapter extends BaseAdapter
{
	private ArrayList<D_user> mUsers;
	private Context mContext;

	AssetManager amanagers = null;

	public InviteAdapter(Context c, ArrayList<D_user> users)
	{
		mContext = c;
		mUsers = users;
		amanagers = c.getResources().getAssets();
	}

	@Override
	public int getCount()
	{
		return mUsers.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mUsers.get(position);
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
		// Only a fresh row is inflated and given a holder. A recycled row reuses the holder that
		// was set here when it was first made.
		if (convertView == null)
		{
			v = LayoutInflater.from(mContext).inflate(R.layout.lay_invite_item, null);
			Item item = new Item();

			item.img_icon = (ImageView) v.findViewById(R.id.lii_img_icon);
			item.tv_name = (TextView) v.findViewById(R.id.lii_tv_name);
			item.tv_time = (TextView) v.findViewById(R.id.lii_tv_time);
			v.setTag(item);
		} else
			v = convertView;

		Item item = (Item) v.getTag();

		D_user user = mUsers.get(position);

		item.tv_name.setText(user.getPhone());
		
		// Stored so code holding a row view can get its D_user back through getTag.
		item.mUser = user;
		
		item.tv_time.setText(Util.getInterval(user.getDctime()));

		// Boxing the int resource id makes Glide treat it as a drawable resource id.
		Glide.with(mContext).load(Integer.valueOf(user.getIconRes())).centerCrop().into(item.img_icon);
		return v;
	}

	public class Item
	{
		public ImageView img_icon;
		public TextView tv_name;
		public TextView tv_time;
		
		public D_user mUser;
	}
}
