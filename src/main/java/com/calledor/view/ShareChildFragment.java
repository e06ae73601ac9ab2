/*
 * Shows one terrace's shared content as a paged list, with a sort bar above it and a footer that
 * reports load status. The C_terrace handed in through set or load holds the paging state (page,
 * pnum, hasMore, mSort) and caches every fetched item in its own mContents. The mContents field
 * here mirrors what the adapter shows. load either replays that cache or requests a page through
 * NetUtil. onEnd receives every response, whether from the first load, a scroll-triggered next
 * page or a sort change, and branches on whether page is 0. The loading flag blocks overlapping
 * scroll requests and is reported to SortView through loading().
 */
package com.calledor.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.ShopApplication;
import com.calledor.bean.DataResult;
import com.calledor.share.activity.ShareDetailActivity;
import com.calledor.share.adapter.ShareChildAdapter;
import com.calledor.share.bean.A_content;
import com.calledor.share.bean.C_terrace;
import com.calledor.share.bean.D_user;
import com.calledor.share.view.SortView;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;

import java.util.ArrayList;

public class ShareChildFragment extends Fragment implements OKNetUtil.OnOKNetDataEndListener
        , AbsListView.OnScrollListener, SortView.OnTitleClickListener, AdapterView.OnItemClickListener,
        SortView.OnLoadingEndListener {


     /**
      * Root view kept across view recreation, so onCreateView can reuse it instead of inflating
      * again.
      */
     private View mView;
     private ListView lv_content;
     private SortView sv_sort;
     private TextView tv_loading,tv_bottom_loading;
     private C_terrace c_terrace;
     /**
      * List backing the adapter; refilled from the terrace cache or appended to as pages arrive.
      */
     private ArrayList<A_content> mContents = new ArrayList<A_content>();
     private BaseAdapter mAdapter;
     /**
      * True from sending a request until onEnd runs; it gates the scroll trigger and is returned
      * by loading().
      */
     boolean loading = false;
     /**
      * Row item last opened in the detail screen, kept so its count can be raised when that screen
      * returns.
      */
     ShareChildAdapter.Item clickItem = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A reused view is first detached from its old parent, since a view can have only one
        // parent; the list is then refilled from the terrace and the sort bar reset.
        if(mView != null)
        {
            ViewGroup viewGroup = (ViewGroup) mView.getParent();
            if(viewGroup != null)
            {
                viewGroup.removeView(mView);
            }
            if(c_terrace != null)
            {
                load(c_terrace);
                sv_sort.reset(c_terrace.mSorts_img);
            }
            return mView;
        }
        mView = inflater.inflate(R.layout.lay_share_child,null);
        lv_content = (ListView) mView.findViewById(R.id.lsc_lv_content);
        tv_loading = (TextView) mView.findViewById(R.id.lsc_tv_content);
        sv_sort = (SortView) mView.findViewById(R.id.lsc_ll_title);
        sv_sort.reset(c_terrace.mSorts_img);
        ShopApplication application = (ShopApplication) getActivity().getApplication();
        D_user d_user = application.getUser_2();
        mAdapter = new ShareChildAdapter(getContext(),mContents,d_user);
        lv_content.setAdapter(mAdapter);
        lv_content.setOnScrollListener(this);
        sv_sort.setOnTitleClickListener(this);
        sv_sort.setOnLoadingEndListener(this);
        lv_content.setOnItemClickListener(this);
        // The footer must exist before load runs, because load and onEnd write into
        // tv_bottom_loading.
        addFooterView();
        if(c_terrace != null)
        {
            load(c_terrace);
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        // The terrace is cleared here, so a later onCreateView on the kept view reloads only if
        // set or load supplied a terrace again.
        c_terrace = null;
        super.onDestroyView();
    }

    /**
     * Only stores the terrace and touches no views, so it can be called before onCreateView
     * creates them; onCreateView then loads it.
     */
    public void set(C_terrace terrace)
    {
        c_terrace = terrace;
    }

    /**
     * Needs the views to exist. With an empty terrace cache it shows the loading text and requests
     * the page at terrace.page. Otherwise it shows the cached items with no request, and shows the
     * end text if hasMore is false.
     */
    public void load(final C_terrace terrace)
    {
        c_terrace = terrace;
        mContents.clear();
        if(c_terrace.mContents.size() == 0) {
            tv_loading.setText("正在加载中");
            tv_loading.setVisibility(View.VISIBLE);
            loading = true;
            NetUtil.getI(getContext()).
                    getShare(new TypeToken<DataResult<ArrayList<A_content>>>() {
                            }.getType(),
                            terrace.getCid(), terrace.page, terrace.pnum, terrace.mSort,
                            ShareChildFragment.this);
        }
        else
        {
            mContents.addAll(c_terrace.mContents);
            tv_loading.setVisibility(View.GONE);
            lv_content.setVisibility(View.VISIBLE);
            if(!c_terrace.hasMore)
            {
                tv_bottom_loading.setText("^_^  没有更多了  ^_^");
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void addFooterView() {
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.lay_footer_loading,null);
        // The footer is added as not selectable, so tapping it does not reach onItemClick.
        lv_content.addFooterView(footer, null, false);
        tv_bottom_loading = (TextView) footer.findViewById(R.id.lfl_tv_loading);
    }

    /**
     * With page 0 the response replaces the list and scrolls to the top; for any later page it is
     * appended. A null object means the request failed. State 1 means success, and any other state
     * shows getmTip.
     */
    @Override
    public void onEnd(Object object) {
        loading = false;
        if(c_terrace != null) {
            if (c_terrace.page == 0) {
                if (object == null) {
                    tv_loading.setVisibility(View.VISIBLE);
                    tv_loading.setText("获取数据异常,请重试");
                } else {
                    DataResult result = (DataResult) object;
                    if (result.getmState() == 1) {
                        ArrayList<A_content> aContents = (ArrayList<A_content>) result.getmObj();
                        // An empty first page means there is nothing at all, so paging ends and
                        // the empty text is shown in place of the list.
                        if (aContents.size() == 0) {
                            c_terrace.hasMore = false;
                            tv_loading.setVisibility(View.VISIBLE);
                            tv_loading.setText("暂无相关共享");
                        } else {
                            // A page shorter than pnum is the last one. For example, with pnum 10
                            // and 7 items returned, hasMore becomes false and the footer shows the
                            // end text.
                            if (aContents.size() < c_terrace.pnum) {
                                c_terrace.hasMore = false;
                                tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                            }
                            // Cleared before adding because a page-0 result replaces whatever was
                            // shown, such as results from the previous sort.
                            mContents.clear();
                            c_terrace.mContents.addAll(aContents);
                            mContents.addAll(aContents);
                            mAdapter.notifyDataSetChanged();
                            lv_content.setVisibility(View.VISIBLE);
                            tv_loading.setVisibility(View.GONE);
                            // page advances only after a non-empty page, so the next scroll
                            // request asks for the following page.
                            c_terrace.page++;
                            lv_content.smoothScrollToPositionFromTop(0, getResources().getDimensionPixelOffset(R.dimen.listview_padding_top));
                        }

                    } else {
                        tv_loading.setText(result.getmTip());
                    }
                }
            }
            else {
                if (object == null) {
                    tv_bottom_loading.setText("数据加载失败");
                } else {
                    DataResult bResult = (DataResult) object;
                    if (bResult.getmState() == 1) {
                        ArrayList<A_content> aContents = (ArrayList<A_content>) bResult.getmObj();
                        // For later pages a short page ends paging. A non-empty page is appended
                        // to both lists and advances page; an empty one leaves page unchanged.
                        if(aContents.size() < c_terrace.pnum)
                        {
                            c_terrace.hasMore = false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        if(aContents.size() != 0)
                        {
                            mContents.addAll(aContents);
                            c_terrace.mContents.addAll(aContents);
                            mAdapter.notifyDataSetChanged();
                            c_terrace.page++;
                        }
                    } else {
                        tv_bottom_loading.setText(bResult.getmTip());
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Asks for the next page only when scrolling stops with the last row visible, paging has
        // not ended and no request is pending. getCount includes the footer: with 10 items the
        // count is 11, so the footer at position 10 must be visible.
        if(scrollState == SCROLL_STATE_IDLE
                && absListView.getLastVisiblePosition() == absListView.getCount()-1
                && c_terrace.hasMore
                && !loading)
        {
            NetUtil.getI(getContext()).getShare(new TypeToken<DataResult<ArrayList<A_content>>>() {
            }.getType(), c_terrace.getCid(), c_terrace.page, c_terrace.pnum,c_terrace.mSort,
            ShareChildFragment.this);
            // Set after the request is issued; onEnd clears it.
            loading = true;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Stores the chosen sort and resets the terrace, then marks loading and requests; the response
     * is handled by onEnd.
     */
    @Override
    public void onClick(int sort) {
        c_terrace.mSort = sort;
        c_terrace.reset();
        loading = true;
        NetUtil.getI(getContext()).getShare(new TypeToken<DataResult<ArrayList<A_content>>>() {
        }.getType(), c_terrace.getCid(), c_terrace.page, c_terrace.pnum,c_terrace.mSort,
        ShareChildFragment.this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row's tag, set by ShareChildAdapter, carries the item; rows without an Item tag are
        // ignored.
        Object object = view.getTag();
        if(object != null && object instanceof ShareChildAdapter.Item)
        {
            clickItem = (ShareChildAdapter.Item)object;
            Intent intent = new Intent(getContext(),ShareDetailActivity.class);
            intent.putExtra("DATA",clickItem.mContent);
            // Request code 10008 is matched again in onActivityResult.
            startActivityForResult(intent,10008);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10009 from the detail screen raises the item's cnum by one in place and
        // redraws, without reloading the list.
        if(requestCode == 10008 && resultCode == 10009 && clickItem != null)
        {
            clickItem.mContent.setCnum(clickItem.mContent.getCnum() + 1);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Queried by SortView through OnLoadingEndListener.
     */
    @Override
    public boolean loading() {
        return loading;
    }
}
