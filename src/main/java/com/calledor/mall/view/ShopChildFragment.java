/*
 * Shows one shop category as a ListView of products, with a header holding a grid of child
 * categories and four sort controls, and a footer reporting paging state. The owner hands in a
 * category with set, which also takes the reply flag from the category URL. onCreateView builds or
 * reuses the view and calls load, which either redraws from the products and children cached on
 * the category or requests page 0. Network replies arrive in onEnd (first page and scroll paging)
 * or in the listener made by onClick (re-sort). Each writes into both the shown lists and the
 * category's cache, and advances its page counter.
 */
package com.calledor.mall.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.activity.SBaseActivity;
import com.calledor.bean.DataResult;
import com.calledor.mall.activity.WebProductActivity;
import com.calledor.mall.adapter.ShopChildAdapter;
import com.calledor.mall.adapter.ShopChildHeaderAdapter;
import com.calledor.mall.bean.O_type_index;
import com.calledor.mall.bean.P_type_child;
import com.calledor.mall.bean.Q_product;
import com.calledor.mall.bean.T_type_parent;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShopChildFragment extends Fragment implements OKNetUtil.OnOKNetDataEndListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * The category being shown; its page, pnum, sort and hasMore fields carry paging state, and
     * its product and child lists act as a cache that load redraws from. It is null after
     * onDestroyView, which makes onEnd drop replies.
     */
    private O_type_index mType;
    /**
     * Value of the flag query parameter of the category URL, or an empty string; onEnd ignores
     * replies whose flag differs.
     */
    private String mFlag;
    private View mView;
    /**
     * The same list object ShopChildAdapter reads from, so changes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Q_product> mContents = new ArrayList<>();
    /**
     * Shared the same way with the header grid adapter.
     */
    private ArrayList<P_type_child> mChildTypes = new ArrayList<>();
    private TextView tv_loading;
    private TextView tv_bottom_loading;
    private ListView gv_content;
    private HeadGridView gv_type;
    private BaseAdapter mAdapter;
    /**
     * True while a request started here is pending; it stops scroll paging from sending a second
     * request.
     */
    boolean loading = false;
    private View headView;
    private BaseAdapter headerAdapter;

    /**
     * Sort controls indexed by sort code; index 3 is the price control, used for both price codes
     * 3 and 4.
     */
    private View[] tv_sorts = new View[4];
    private View tv_current;
    private ImageView img_up;
    private ImageView img_down;

    /**
     * Gson type for decoding replies as a DataResult wrapping an O_type_index.
     */
    Type clz_type = new TypeToken<DataResult<O_type_index>>() {
    }.getType();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across view destruction, so the same tree is reattached; it must leave
        // its old parent first, or adding it again would throw.
        if (mView != null) {
            ViewGroup vg = (ViewGroup) mView.getParent();
            if (vg != null)
                vg.removeView(mView);
            // mType is cleared in onDestroyView, so this reload runs only if set or load supplied
            // a category since then.
            if (mType != null) {
                load(mType);
            }
        } else {
            mView = inflater.inflate(R.layout.lay_shop_child, null);
            gv_content = (ListView) mView.findViewById(R.id.lsoc_gv_content);
            tv_loading = (TextView) mView.findViewById(R.id.lsoc_tv_loading);
            gv_content.setOnScrollListener(this);
            gv_content.setOnItemClickListener(this);

            // Both run before setAdapter; addHeaderView also creates gv_type and headerAdapter,
            // which are used right below and by load.
            addFooterView();
            addHeaderView();

            mAdapter = new ShopChildAdapter(getContext(), mContents);
            gv_content.setAdapter(mAdapter);
            gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Child grid cells carry a ShopChildHeaderAdapter.Item tag; the product page
                    // URL base comes from the calledor.shop system property, with a built-in
                    // default, and the child id is added as pid.
                    ShopChildHeaderAdapter.Item item = (ShopChildHeaderAdapter.Item) view.getTag();
                    Intent intent = new Intent(getContext(), WebProductActivity.class);
                    intent.putExtra("TITLE", item.child.getName());
                    intent.putExtra("URL", System.getProperty("calledor.shop", "http://www.shop.example/sshare") + "/product?method=getc&pid=" + item.child.getId());
                    startActivity(intent);
                }
            });
            if (mType != null) {
                load(mType);
            }
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Replies still in flight reach onEnd later and return early when mType is null.
        mType = null;
        super.onDestroyView();
    }


    /**
     * Must precede load; the flag lets replies be matched to this category. Example: an ourl whose
     * query has flag=abc gives mFlag abc; with no flag parameter, mFlag is empty and only replies
     * carrying an empty flag are accepted.
     */
    public void set(O_type_index type) {
        mType = type;
        mFlag = Uri.parse(type.getOurl()).getQueryParameter("flag");
        mFlag = mFlag == null ? "" : mFlag;
    }

    /**
     * Needs the views built in onCreateView. Both shown lists are emptied first; with nothing
     * cached, the category is fetched from page 0, otherwise the cached products and children are
     * shown without a request.
     */
    public void load(O_type_index type) {
        mType = type;
        mContents.clear();
        mChildTypes.clear();

        if (mType.getmProducts().size() == 0 && mType.getmChilds().size() == 0) {
            mType.page = 0;
            tv_loading.setText("正在加载中");
            tv_loading.setVisibility(View.VISIBLE);
            loading = true;
            // The reply comes back to onEnd, where page 0 selects the first-page branch.
            NetUtil.getI(getContext()).getDataByURL(clz_type, mType.getOurl(), mType.page, mType.pnum, mType.sort, 1, this);
        } else {
            mContents.addAll(mType.getmProducts());
            tv_loading.setVisibility(View.GONE);
            gv_content.setVisibility(View.VISIBLE);
            // hasMore is kept on the category, so the end-of-list text comes back when the cache
            // is redrawn.
            if (!mType.hasMore)
                tv_bottom_loading.setText("^_^  没有更多了  ^_^");
            mAdapter.notifyDataSetChanged();

            if (mType.getmChilds().size() == 0)
                gv_type.setVisibility(View.GONE);
            else {
                mChildTypes.addAll(mType.getmChilds());
                gv_type.setVisibility(View.VISIBLE);
                headerAdapter.notifyDataSetChanged();
            }
        }
        // Restores the highlighted sort control, since the category may have been re-sorted
        // earlier.
        loadSort(mType.sort);
    }

    /**
     * Deselects the previous control and picks the new one; arrows are reset to plain only for
     * codes other than 3 and 4, which set the arrows themselves. Example: sort 4 gives min(4, 3) =
     * 3, so the price control is selected with the down arrow highlighted; sort 1 selects the
     * volume control and clears both arrows.
     */
    private void loadSort(int sort) {
        if (tv_current != null) {
            tv_current.setSelected(false);
            if (sort != 3 && sort != 4) {
                img_up.setImageResource(R.drawable.up);
                img_down.setImageResource(R.drawable.down);
            }
        }
        tv_current = tv_sorts[Math.min(sort, tv_sorts.length - 1)];
        tv_current.setSelected(true);
        if (sort == 3) {
            img_up.setImageResource(R.drawable.up_sel);
            img_down.setImageResource(R.drawable.down);
        }
        if (sort == 4) {
            img_up.setImageResource(R.drawable.up);
            img_down.setImageResource(R.drawable.down_sel);
        }
    }

    private void addFooterView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lay_footer_loading, null);
        // The footer is added as not selectable; its text reports paging state.
        gv_content.addFooterView(view, null, false);
        tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
    }

    private void addHeaderView() {
        headView = LayoutInflater.from(getContext()).inflate(R.layout.lay_shop_child_header, null);
        gv_type = (HeadGridView) headView.findViewById(R.id.lsch_gv_content);
        // The double cast goes through the raw type so the adapter receives the mChildTypes list
        // object itself.
        headerAdapter = new ShopChildHeaderAdapter(getContext(), (ArrayList<T_type_parent>) (ArrayList) mChildTypes);
        gv_type.setAdapter(headerAdapter);
        gv_content.addHeaderView(headView, null, false);

        tv_sorts[0] = headView.findViewById(R.id.lsch_tv_sort_default);
        tv_sorts[1] = headView.findViewById(R.id.lsch_tv_sort_volume);
        tv_sorts[2] = headView.findViewById(R.id.lsch_tv_sort_new);
        tv_sorts[3] = headView.findViewById(R.id.lsch_ll_sort_price);

        img_up = (ImageView) headView.findViewById(R.id.lsch_img_sort_up);
        img_down = (ImageView) headView.findViewById(R.id.lsch_img_sort_down);

        // The default control is selected up front so loadSort has a previous control to clear.
        tv_current = tv_sorts[0];
        tv_current.setSelected(true);

        // onClick reads each control's tag as its sort code.
        for (View tv : tv_sorts) {
            tv.setOnClickListener(this);
        }
    }


    /**
     * Handles replies to load and to scroll paging, told apart by mType.page: 0 means a first-page
     * reply, anything higher a later page. loading is cleared first, even for replies that are
     * then dropped.
     */
    @Override
    public void onEnd(Object object) {
        loading = false;
        if (mType == null)
            return;
        else if (mType.page == 0) {
            if (object == null) {
                tv_loading.setVisibility(View.VISIBLE);
                tv_loading.setText("获取数据异常,请重试");
            } else {
                DataResult obj = (DataResult) object;
                String flag = obj.getmFlag();
                // Replies for another flag are ignored without changing the screen.
                if (flag.equals(mFlag)) {
                    // State 1 is the only state whose content is used; any other state shows the
                    // reply's tip.
                    if (obj.getmState() == 1) {
                        O_type_index temp = (O_type_index) obj.getmObj();
                        // The cache was empty, since load only asks when it is, so this fills it.
                        mType.getmChilds().addAll(temp.getmChilds());
                        mType.getmProducts().addAll(temp.getmProducts());

                        // With nothing received, page stays 0 and the centre message explains why.
                        if (mType.getmChilds().size() == 0 && mType.getmProducts().size() == 0) {
                            tv_loading.setVisibility(View.VISIBLE);
                            tv_loading.setText("暂无相关推荐产品");
                        } else {
                            tv_loading.setVisibility(View.GONE);
                            gv_content.setVisibility(View.VISIBLE);

                            // The header grid hides when the reply has no children.
                            if (temp.getmChilds().size() == 0) {
                                gv_type.setVisibility(View.GONE);
                            } else {
                                mChildTypes.clear();
                                mChildTypes.addAll(temp.getmChilds());
                                headerAdapter.notifyDataSetChanged();
                                gv_type.setVisibility(View.VISIBLE);
                            }

                            if (temp.getmProducts().size() > 0) {
                                mContents.clear();
                                mContents.addAll(temp.getmProducts());
                            } else {
                                tv_bottom_loading.setText("暂无相关推荐产品");
                            }

                            mAdapter.notifyDataSetChanged();
                            // A short page means the end. Example: with pnum 20, 12 products
                            // returned sets hasMore false; exactly 20 leaves it true, so one more
                            // request may come back empty.
                            if (temp.getmProducts().size() < mType.pnum) {
                                mType.hasMore = false;
                                tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                            }
                            // Advanced only when something was received, so page counts the pages
                            // fetched.
                            mType.page++;
                        }
                    } else {
                        tv_loading.setVisibility(View.VISIBLE);
                        tv_loading.setText(obj.getmTip());
                    }
                }
            }
        } else {
            // For later pages, failures go to the footer text, not the centre message.
            if (object == null) {
                tv_bottom_loading.setText("数据加载失败");
            } else {
                DataResult obj = (DataResult) object;
                String flag = obj.getmFlag();
                if (flag.equals(mFlag)) {
                    if (obj.getmState() == 1) {
                        O_type_index temp = (O_type_index) obj.getmObj();
                        // Checked before the empty return below, so an empty page still ends
                        // paging when pnum is positive.
                        if (temp.getmProducts().size() < mType.pnum) {
                            mType.hasMore = false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        if (temp.getmProducts().size() == 0)
                            return;

                        // Appended to both the shown list and the cache, so a later load redraws
                        // every page received.
                        mContents.addAll(temp.getmProducts());
                        mType.getmProducts().addAll(temp.getmProducts());
                        mAdapter.notifyDataSetChanged();
                        mType.page++;
                    } else {
                        tv_bottom_loading.setText(obj.getmTip());
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Fires when scrolling stops with the last row visible; getCount includes the header and
        // footer, so the footer must be on screen. loading and hasMore keep to one request at a
        // time and stop after the last page.
        if (i == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1
                && mType.hasMore && !loading) {
            loading = true;
            NetUtil.getI(getContext()).getDataByURL(clz_type, mType.getOurl(), mType.page, mType.pnum, mType.sort, 2, this);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only rows tagged with a ShopChildAdapter.Item open the detail screen; the hosting
        // activity must be an SBaseActivity.
        Object obj = view.getTag();
        if (obj != null && obj instanceof ShopChildAdapter.Item) {
            ShopChildAdapter.Item clickItem = (ShopChildAdapter.Item) obj;
            ((SBaseActivity) getActivity()).goDetail(clickItem.product);
        }
    }

    @Override
    public void onClick(View view) {
        // Set before the request so scroll paging waits for the re-sorted reply.
        loading = true;
        // Each sort control's tag holds its sort code as text.
        int temp = Integer.parseInt(view.getTag().toString());
        // tapping the already selected price sort switches between sort 3 and 4
        if (view.equals(tv_sorts[3]) && tv_current.equals(tv_sorts[3])) {
            temp = temp == 3 ? 4 : 3;
            // The new code is stored back in the tag, so each further tap flips it again: tag 3
            // becomes 4 on a tap, and 3 again on the next. Tapping price from another control uses
            // the stored code unchanged.
            view.setTag(temp + "");
        }
        mType.sort = temp;
        loadSort(mType.sort);
        // The page starts again from 0, and the callback moves it to 1 after a successful reply;
        // paging is open again for the new order.
        mType.page = 0;
        mType.hasMore = true;
        tv_bottom_loading.setText("正在加载中");
        // This listener replaces both the shown list and the cached products with the reply
        // instead of merging them.
        NetUtil.getI(getContext()).getDataByURL(clz_type, mType.getOurl(), mType.page, mType.pnum, mType.sort, 2, new OKNetUtil.OnOKNetDataEndListener() {
            @Override
            public void onEnd(Object object) {
                loading = false;
                // As in onEnd: the view is gone, the reply is dropped.
                if (mType == null)
                    return;
                if (object == null) {
                    tv_bottom_loading.setText("数据加载失败");
                } else {
                    DataResult result = (DataResult) object;
                    if (result.getmState() == 1) {
                        O_type_index temp = (O_type_index) result.getmObj();
                        // Here only an empty reply ends paging; a short one leaves hasMore true.
                        if (temp.getmProducts().size() == 0) {
                            mType.hasMore = false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        mContents.clear();
                        mContents.addAll(temp.getmProducts());
                        mType.getmProducts().clear();
                        mType.getmProducts().addAll(temp.getmProducts());
                        mAdapter.notifyDataSetChanged();
                        mType.page++;
                    } else {
                        tv_bottom_loading.setText(result.getmTip());
                    }
                }
            }
        });
    }
}
