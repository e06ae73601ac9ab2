/*
 * Runs a product search screen in which a ViewFlipper switches between three children: child 0
 * holds hot keys and search history, child 1 holds the results grid, and child 2 holds tv_loading
 * status messages. onCreate requests hot keys with this activity as listener, and onEnd builds the
 * hot-key header and the history grid. A tapped key, the search button or the keyboard's search or
 * Enter goes through startSearch, which stores the key in SharedPreferences history and requests
 * page 1 through productListener. An idle scroll to the last position requests the next page for
 * search_key. The loading flag, set by startSearch and the scroll handler and cleared by
 * productListener, stops a second product request while one is pending.
 */
package com.calledor.mall.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.activity.SBaseActivity;
import com.calledor.bean.DataResult;
import com.calledor.mall.adapter.SearchHeadAdapter;
import com.calledor.mall.adapter.ShopChildAdapter;
import com.calledor.mall.bean.Q_product;
import com.calledor.mall.bean.W_keys;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.util.MBaseActivity;
import com.util.MUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Hot-key responses arrive through this class's own onEnd, while product pages go to
 * productListener. The class's onItemClick serves the hot-key and history grids, which both use
 * SearchHeadAdapter.
 */
public class SearchActivity extends SBaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OKNetUtil.OnOKNetDataEndListener {

	@MBaseActivity.Iview(R.id.search_vf_content)
	ViewFlipper flipper;
	@MBaseActivity.Iview(R.id.ls_gv_launch)
	GridViewWithHeaderAndFooter fristGridView;
	@MBaseActivity.Iview(R.id.ls_gv_content)
	GridViewWithHeaderAndFooter searchGridView;

	/**
	 * Replaced by a new ShopChildAdapter over mProducts on every startSearch.
	 */
	BaseAdapter mAdapter;
	@MBaseActivity.Iview(R.id.ls_et_val)
	EditText et_val;
	@MBaseActivity.Iview(R.id.ls_tv_searching)
	TextView tv_loading;
	@MBaseActivity.Iview(R.id.ls_img_clear)
	ImageView img_del;
	@MBaseActivity.Iview(R.id.ls_btn_search)
	Button btn_search;

	/**
	 * Footer text of the results grid, which reports paging progress, the end of results or a page
	 * failure.
	 */
	TextView tv_bottom_loading;

	/**
	 * Gson type for the hot-key response, so that getmObj can be cast to ArrayList<W_keys> in
	 * onEnd.
	 */
	Type clz_type = new TypeToken<DataResult<ArrayList<W_keys>>>() {
	}.getType();;

	Type clz_product = new TypeToken<DataResult<ArrayList<Q_product>>>() {
	}.getType();;

	/**
	 * page is the next page to request. It starts at 1 and advances only after a non-empty page
	 * arrives. pnum is the page size, and a page shorter than pnum clears hasMore.
	 */
	int page = 1;
	int pnum = 20;
	private boolean hasMore = true;

	@Override
	public void setListener() {
		btn_search.setOnClickListener(this);
		img_del.setOnClickListener(this);
		// Only views tagged with ShopChildAdapter.Item open a detail page; the footer was added as
		// not selectable.
		searchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Object obj = view.getTag();
				if (obj != null && obj instanceof ShopChildAdapter.Item) {
					ShopChildAdapter.Item clickItem = (ShopChildAdapter.Item) obj;
					goDetail(clickItem.product);
				}
			}
		});
		searchGridView.setOnScrollListener(this);
		img_del.setOnClickListener(this);
		btn_search.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
		setContentView(R.layout.lay_search);
		// tv_loading stays on screen until the hot keys arrive.
		flipper.setDisplayedChild(2);
		tv_loading.setText("加载数据中");
		NetUtil.getI(this).getHot(clz_type, this);
		// onEnd and startSearch both read sp, so it is assigned here in onCreate before either can
		// run.
		sp = getSharedPreferences("SSHOP", Context.MODE_PRIVATE);
		addFooterView();
		et_val.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					img_del.setVisibility(View.VISIBLE);
				} else {
					img_del.setVisibility(View.INVISIBLE);
				}
				// Emptying the field returns to the hot-key and history panel.
				if (s.length() == 0) {
					flipper.setDisplayedChild(0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_val.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					btn_search.performClick();
				}
				// Returning false leaves the key or action to its default handling as well.
				return false;
			}

		});
		et_val.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP makes one Enter press start one search instead of two.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					btn_search.performClick();
				}
				return false;
			}
		});
	}

	private void addFooterView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.lay_footer_loading, null);
		searchGridView.addFooterView(view, null, false);
		tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ls_btn_search:
			String val = et_val.getText().toString();
			if (TextUtils.isEmpty(val)) {
				ToastUtil.getI(this).show(2, "请输入搜索内容");
				return;
			}
			startSearch(val);
			break;
		case R.id.ls_img_clear:
			et_val.setText("");
			// Clearing also reopens the keyboard on the field.
			MUtil.showInput(this, et_val);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// From the results or status child, back returns to child 0; only a second back finishes
		// the activity.
		int index = flipper.getDisplayedChild();
		if (index != 0) {
			flipper.setDisplayedChild(0);
		} else {
			finish();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// A page is requested only after a search has run, the last adapter position is
			// visible, more pages may exist and no request is pending.
			if (!TextUtils.isEmpty(search_key)
					&& view.getLastVisiblePosition() == view.getCount() - 1
					&& hasMore && !loading) {
				tv_bottom_loading.setText("正在加载中");
				// Uses search_key rather than the field text, so editing the field does not change
				// which results get extended.
				NetUtil.getI(this).search(clz_product, search_key, page, pnum,
						productListener);
				loading = true;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int idx, int vcount, int tcount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both grids that reach this handler bind SearchHeadAdapter items, so the tag holds the
		// tapped key.
		SearchHeadAdapter.Item item = (SearchHeadAdapter.Item) view.getTag();
		et_val.setText(item.key.getWkey());
		et_val.setSelection(item.key.getWkey().length());
		startSearch(item.key.getWkey());
	}

	private boolean loading = false;
	/** The term of the shown results: their later pages are asked for it, whatever the field holds. */
	private String search_key;

	/**
	 * While a request is pending, the call is ignored, so a key tapped in that window is dropped.
	 */
	private void startSearch(String key) {
		if (!loading) {
			loading = true;
			search_key = key;
			MUtil.hiddenInput(this, et_val);
			flipper.setDisplayedChild(2);
			tv_loading.setText("正在搜索中");
			// Resetting the list, page and hasMore makes every new key start again from page 1.
			mProducts.clear();
			page = 1;
			hasMore = true;
			// History is kept newest first as "A<key>Z_" entries, and any older copy of the key is
			// removed first. Example: "" becomes "AhatZ_" after a search for hat, then
			// "AshoeZ_AhatZ_" after shoe, and a second search for hat gives "AhatZ_AshoeZ__".
			String cleaned = sp.getString("HISTORY", "");
			cleaned = cleaned.replace("A" + key + "Z", "");
			String history = "A" + key + "Z_" + cleaned;
			// commit writes synchronously before the list is rebuilt from the same string.
			sp.edit().putString("HISTORY", history).commit();
			notifyDataSetChangedHistory(history);
			mAdapter = new ShopChildAdapter(this, mProducts);
			searchGridView.setAdapter(mAdapter);
			NetUtil.getI(this).search(clz_product, key, page, pnum,
					productListener);
		}
	}

	/**
	 * Stays null until the hot keys load successfully, because only then is the header inflated.
	 */
	View history_view;

	@Override
	public void onEnd(Object object) {
		if (object == null) {
			tv_loading.setText("数据加载失败");
		} else {
			DataResult result = (DataResult) object;
			if (result.getmState() != 1) {
				tv_loading.setText(result.getmTip());
			} else {
				ArrayList<W_keys> keys = (ArrayList<W_keys>) result.getmObj();
				flipper.setDisplayedChild(0);
				View headerView = LayoutInflater.from(this).inflate(
						R.layout.lay_search_header, null);
				fristGridView.addHeaderView(headerView, null, false);
				GridView gv_hot = (GridView) headerView
						.findViewById(R.id.lsh_gv_hot);
				// The hot grid and the history grid share this activity's onItemClick.
				gv_hot.setOnItemClickListener(this);
				gv_hot.setAdapter(new SearchHeadAdapter(this, keys));
				fristGridView.setOnItemClickListener(this);

				// 历史记录
				String history = sp.getString("HISTORY", "");
				history_view = headerView.findViewById(R.id.lsh_rl_history);
				// Set up even with no history yet: the first search shows the history view.
				Button img_history_clear = (Button) headerView
						.findViewById(R.id.lsh_img_history_clear);
				img_history_clear.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clears the stored string and empties key_history in place, so
						// historyAdapter sees an empty list.
						sp.edit().putString("HISTORY", "").commit();
						history_view.setVisibility(View.GONE);
						key_history.clear();
						historyAdapter.notifyDataSetChanged();
					}
				});
				if (TextUtils.isEmpty(history)) {
					history_view.setVisibility(View.GONE);
					fristGridView.setAdapter(null);
				} else {
					notifyDataSetChangedHistory(history);
					history_view.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	SharedPreferences sp;

	BaseAdapter historyAdapter = null;
	ArrayList<W_keys> key_history = new ArrayList<>();

	/**
	 * Rebuilds key_history from the encoded string and shows the history view once the header
	 * exists.
	 */
	private void notifyDataSetChangedHistory(String history) {
		// split drops trailing empty parts, and only whole "A<key>Z" parts are read: that skips
		// the "__" gaps left by removed entries and the pieces of a key holding "_" itself.
		// substring strips the leading "A" and trailing "Z".
		String[] histories = history.split("_");
		// Example: "AhatZ_AshoeZ__AcapZ_" splits into "AhatZ", "AshoeZ", "" and "AcapZ", which
		// gives the keys hat, shoe and cap.
		ArrayList<W_keys> temp = new ArrayList<>();
		for (String his : histories) {
			if (his.length() > 1 && his.startsWith("A") && his.endsWith("Z")) {
				W_keys w_keys = new W_keys();
				w_keys.setWkey(his.substring(1, his.length() - 1));
				temp.add(w_keys);
			}
		}
		// The list is refilled in place because historyAdapter was built over this same instance.
		key_history.clear();
		key_history.addAll(temp);
		// the header holding the history may not exist yet if the hot keys failed to load
		if (history_view != null) {
			history_view.setVisibility(View.VISIBLE);
		}
		// The first call creates the history adapter and binds it to fristGridView; later calls
		// only notify it.
		if (historyAdapter == null) {
			historyAdapter = new SearchHeadAdapter(this, key_history);
			fristGridView.setAdapter(historyAdapter);
		} else {
			historyAdapter.notifyDataSetChanged();
		}
	}

	private ArrayList<Q_product> mProducts = new ArrayList<>();
	/**
	 * Handles every product page. page == 1 means no page has arrived yet for the current key,
	 * since page advances only on a non-empty success.
	 */
	private OKNetUtil.OnOKNetDataEndListener productListener = new OKNetUtil.OnOKNetDataEndListener() {

		@Override
		public void onEnd(Object object) {
			// Cleared before any branch, so after any outcome a scroll or search can send a new
			// request.
			loading = false;
			if (page == 1) {
				if (object == null) {
					flipper.setDisplayedChild(2);
					tv_loading.setText("获取数据异常,请重试");
				} else {
					DataResult obj = (DataResult) object;
					if (obj.getmState() == 1) {
						ArrayList<Q_product> temp = (ArrayList<Q_product>) obj
								.getmObj();
						// An empty first page shows a message in child 2 and stops further scroll
						// loads.
						if (temp.size() == 0) {
							hasMore = false;
							tv_loading.setText("没有搜索结果");
							flipper.setDisplayedChild(2);
						} else {
							flipper.setDisplayedChild(1);
							// Example: with pnum 20, a first page of 7 items is shown, the footer
							// says there is no more and hasMore becomes false.
							if (temp.size() < pnum) {
								hasMore = false;
								tv_bottom_loading.setText("^_^  没有更多了  ^_^");
							}
							mProducts.addAll(temp);
							mAdapter.notifyDataSetChanged();
							page++;
						}
					} else {
						flipper.setDisplayedChild(2);
						tv_loading.setText(obj.getmTip());
					}
				}

			} else {
				// Later pages keep the results visible. A failure changes only the footer and
				// leaves page unchanged, so the next idle scroll asks for the same page again.
				flipper.setDisplayedChild(1);
				if (object == null) {
					tv_bottom_loading.setText("数据加载失败");
				} else {
					DataResult obj = (DataResult) object;
					if (obj.getmState() == 1) {
						ArrayList<Q_product> temp = (ArrayList<Q_product>) obj
								.getmObj();
						if (temp.size() < pnum) {
							hasMore = false;
							tv_bottom_loading.setText("^_^  没有更多了  ^_^");
						}
						// A short page still clears hasMore, but only a non-empty one is added and
						// advances page.
						if (temp.size() != 0) {
							mProducts.addAll(temp);
							mAdapter.notifyDataSetChanged();
							page++;
						}
					} else {
						tv_bottom_loading.setText(obj.getmTip());
					}
				}

			}
		}
	};
}
