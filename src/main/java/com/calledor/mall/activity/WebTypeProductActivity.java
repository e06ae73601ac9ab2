/*
 * Loads a list of product types from the intent's "URL" extra and shows them in a ViewPager
 * through WebTypePageAdapter, with TabTipStripIndicator as its tab strip, titled from "TITLE".
 * onCreate sends a single request with this activity as listener. onEnd then either writes a
 * failure, server tip or empty message to tv_loading, or hides it and builds the pager.
 */
package com.calledor.mall.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.activity.SBaseActivity;
import com.calledor.bean.DataResult;
import com.calledor.mall.adapter.WebTypePageAdapter;
import com.calledor.mall.bean.T_type_banner;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.view.TabTipStripIndicator;
import com.util.MBaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WebTypeProductActivity extends SBaseActivity implements
		OKNetUtil.OnOKNetDataEndListener, View.OnClickListener {

	@MBaseActivity.Iview(R.id.lwtp_tv_loading)
	private TextView tv_loading;
	@MBaseActivity.Iview(R.id.lwtp_ttsi_title)
	private TabTipStripIndicator tabTipStripIndicator;
	@MBaseActivity.Iview(R.id.lwtp_vp_content)
	private ViewPager vp_content;
	private WebTypePageAdapter webTypePageAdapter;

	@MBaseActivity.Iview(R.id.lt_img_back)
	private ImageView img_back;
	@MBaseActivity.Iview(R.id.lt_tv_title)
	private TextView tv_title;

	Type clz_type = new TypeToken<DataResult<ArrayList<T_type_banner>>>() {
	}.getType();;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
		setContentView(R.layout.lay_web_type_product);
		String title = getIntent().getStringExtra("TITLE");
		String url = getIntent().getStringExtra("URL");
		if (TextUtils.isEmpty(url)) {
			tv_loading.setText("请求无效");
		} else {
			tv_title.setText(title);
			// A single request whose result feeds onEnd.
			NetUtil.getI(this).getDataByURL(clz_type, url, -1, -1, -1, -1, this);
		}

	}

	@Override
	public void setListener() {
		img_back.setOnClickListener(this);
	}

	@Override
	public void onEnd(Object object) {
		if (object == null) {
			tv_loading.setText("数据获取失败");
		} else {
			DataResult result = (DataResult) object;
			if (result.getmState() != 1) {
				tv_loading.setText(result.getmTip());
			} else {
				ArrayList<T_type_banner> types = (ArrayList<T_type_banner>) result
						.getmObj();

				// With no types, the pager gets no adapter and only the message shows.
				if (types.size() <= 0) {
					tv_loading.setText("没有更多类型");
				} else {
					tv_loading.setVisibility(View.GONE);
					webTypePageAdapter = new WebTypePageAdapter(types,
							getSupportFragmentManager());
					vp_content.setAdapter(webTypePageAdapter);
					// The indicator is bound only after the pager has its adapter.
					tabTipStripIndicator.setViewPager(vp_content);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only img_back is registered, and it goes back.
		switch (v.getId()) {
		case R.id.lt_img_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
