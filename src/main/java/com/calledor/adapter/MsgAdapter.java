/*
 * Lists L_msg rows with a formatted creation time, a state label whose text and color depend on
 * whether state is 0, the message text, and a check image in edit mode. setRead makes getView mark
 * each message it renders as state 1, and setEdit shows the check image chosen by each message's
 * checked field. The setters only store flags, so a change appears once the list calls getView
 * again, for example after notifyDataSetChanged.
 */
package com.calledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.R;
import com.calledor.bean.L_msg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MsgAdapter extends BaseAdapter
{
	private Context mContext;

	private ArrayList<L_msg> mMsgs;

	/**
	 * One formatter shared by all rows, rendering lctime as year-month-day with 24-hour time and
	 * seconds.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * When true, getView writes state 1 onto the L_msg object itself, so the change stays in the
	 * list after the row scrolls away.
	 */
	private boolean mOnlyRead = false;
	private boolean mEdit = false;

	public MsgAdapter(Context mContext, ArrayList<L_msg> msgs)
	{
		this.mContext = mContext;
		this.mMsgs = msgs;
		mOnlyRead = false;
	}

	public void setRead(boolean read)
	{
		this.mOnlyRead = read;
	}

	public void setEdit(boolean edit)
	{
		this.mEdit = edit;
	}

	@Override
	public int getCount()
	{
		return mMsgs.size();
	}

	@Override
	public Object getItem(int position)
	{

		return mMsgs.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is reused as is. Only a null one is inflated and given a holder.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lay_msg_adapter_item, null);
			Item item = new Item();
			item.tv_state = (TextView) convertView.findViewById(R.id.lmai_tv_state);
			item.tv_val = (TextView) convertView.findViewById(R.id.lmai_tv_msg);
			item.tv_time = (TextView) convertView.findViewById(R.id.lmai_tv_time);
			item.img_sel = (ImageView) convertView.findViewById(R.id.lmai_img_sel);
			convertView.setTag(item);
		}

		L_msg msg = mMsgs.get(position);

		Item item = (Item) convertView.getTag();
		
		item.msg = msg;

		// Runs before the state label is set, so the row shows the non-zero label and color in the
		// same pass.
		if (mOnlyRead)
			item.msg.setState(1);
		
		item.tv_time.setText(format.format(msg.getLctime()));
		item.tv_state.setText(msg.getState() == 0 ? "未读" : "已读");
		item.tv_state.setTextColor(msg.getState() == 0 ? mContext.getResources().getColor(R.color.color_button) : mContext.getResources().getColor(R.color.color_text));
		item.tv_val.setText(msg.getVal());

		// checked lives on the message, not the row, so a selection survives recycling. The image
		// is set in both branches to overwrite what a recycled row showed.
		if (mEdit)
		{
			item.img_sel.setVisibility(View.VISIBLE);

			if (item.msg.checked)
				item.img_sel.setImageResource(R.drawable.msg_cb_sel);
			else
				item.img_sel.setImageResource(R.drawable.msg_cb_nor);

		} else
		{
			item.img_sel.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class Item
	{
		public TextView tv_state;
		public TextView tv_val;
		public TextView tv_time;
		public ImageView img_sel;
		
		public L_msg msg;

	}

}
