/*
 * Shows a paged grid of products fetched from the intent's "URL" extra, titled from its "TITLE"
 * extra. onCreate requests page 0 with this activity as listener, onEnd adds each page that
 * arrives, and an idle scroll to the last position requests the next page. page, loading and
 * hasMore are shared by these steps: loading blocks a second request, and hasMore stops requests
 * once a page comes back shorter than pnum. Tapping a product opens its detail through goDetail.
 */
package com.calledor.mall.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.activity.SBaseActivity;
import com.calledor.bean.DataResult;
import com.calledor.mall.adapter.ShopChildAdapter;
import com.calledor.mall.bean.Q_product;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.StatusBarUtil;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.util.MBaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WebProductActivity extends SBaseActivity implements
		View.OnClickListener, OKNetUtil.OnOKNetDataEndListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	@MBaseActivity.Iview(R.id.lstl_tv_loading)
	private TextView tv_loading;

	@MBaseActivity.Iview(R.id.lstl_gv_content)
	private GridViewWithHeaderAndFooter gv_content;

	@MBaseActivity.Iview(R.id.lt_img_back)
	private ImageView img_back;
	@MBaseActivity.Iview(R.id.lt_tv_title)
	private TextView tv_title;
	private BaseAdapter mAdapter;
	private String mUrl;
	private ArrayList<Q_product> mContents = new ArrayList<Q_product>();
	private TextView tv_bottom_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
		setContentView(R.layout.lay_shop_type_list);
		mUrl = getIntent().getStringExtra("URL");
		// With no URL, only the message is set: no footer, adapter or request.
		if (TextUtils.isEmpty(mUrl)) {
			tv_loading.setText("请求无效");
		} else {
			String title = getIntent().getStringExtra("TITLE");
			tv_title.setText(title);
			// The footer view must exist before onEnd can write to tv_bottom_loading.
			addFooterView();
			mAdapter = new ShopChildAdapter(this, mContents);
			gv_content.setAdapter(mAdapter);
			NetUtil.getI(this).getDataByURL(clz_type, mUrl, page, pnum, -1, -1,
					this);
		}
	}

	@Override
	public void setListener() {
		img_back.setOnClickListener(this);
		gv_content.setOnScrollListener(this);
		gv_content.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click goes back; only img_back has this listener.
		onBackPressed();
	}

	/**
	 * page counts the pages received and is sent as the next page number, starting at 0. pnum is
	 * the page size.
	 */
	int page = 0;
	int pnum = 10;

	private void addFooterView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.lay_footer_loading, null);
		gv_content.addFooterView(view, null, false);
		tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
	}

	boolean loading = false;
	boolean hasMore = true;
	private Type clz_type = new TypeToken<DataResult<ArrayList<Q_product>>>() {
	}.getType();

	@Override
	public void onEnd(Object object) {
		loading = false;
		// page stays 0 until a non-empty page arrives, so first-load errors go to tv_loading and
		// later ones to the footer.
		if (page == 0) { // 首次加载
			if (object == null) {
				tv_loading.setVisibility(View.VISIBLE);
				tv_loading.setText("获取数据异常,请重试");
			} else {
				DataResult obj = (DataResult) object;
				if (obj.getmState() == 1) {
					ArrayList<Q_product> contents = (ArrayList<Q_product>) obj
							.getmObj();
					if (contents.size() == 0) {
						hasMore = false;
						tv_loading.setVisibility(View.VISIBLE);
						tv_loading.setText("暂无更多商品");
					} else {
						if (contents.size() < pnum) {
							hasMore = false;
							tv_bottom_loading.setText("^_^  没有更多了  ^_^");
						}
						// The list is cleared before the first page is added.
						mContents.clear();
						mContents.addAll(contents);
						mAdapter.notifyDataSetChanged();
						// The grid is shown and the status text hidden only once products exist.
						gv_content.setVisibility(View.VISIBLE);
						tv_loading.setVisibility(View.GONE);
						page++;
					}
				} else {
					tv_loading.setText(obj.getmTip());
				}
			}
		} else { // 底部数据
			if (object == null) {
				tv_bottom_loading.setText("数据加载失败");
			} else {
				DataResult obj = (DataResult) object;
				if (obj.getmState() == 1) {
					ArrayList<Q_product> contents = (ArrayList<Q_product>) obj
							.getmObj();
					// Example: 4 items with pnum 10 means no more pages, and scroll loads stop.
					if (contents.size() < pnum) {
						hasMore = false;
						tv_bottom_loading.setText("^_^  没有更多了  ^_^");
					}
					// An empty page is not added and does not advance page.
					if (contents.size() != 0) {
						mContents.addAll(contents);
						mAdapter.notifyDataSetChanged();
						page++;
					}
				} else {
					tv_bottom_loading.setText(obj.getmTip());
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A request is sent only when the grid is idle with its last position visible, more pages
		// may exist and none is pending.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& hasMore && !loading) {
			NetUtil.getI(this).getDataByURL(clz_type, mUrl, page, pnum, -1, -1,
					this);
			// onEnd clears this flag on every response.
			loading = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int idx, int vcount, int tcount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = view.getTag();
		if (obj != null && obj instanceof ShopChildAdapter.Item) {
			ShopChildAdapter.Item clickItem = (ShopChildAdapter.Item) obj;
			goDetail(clickItem.product);
		}
	}
}
