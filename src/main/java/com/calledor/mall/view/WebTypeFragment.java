/*
 * Shows a paged grid of products for one banner type and loads more pages as the user scrolls to
 * the bottom. A caller passes the type to set, which records the flag query parameter of its URL.
 * load then either reuses the products already cached on that type or requests page 0 through
 * NetUtil. Each reply arrives in onEnd, which appends to both the adapter's list and the type's
 * own product cache and advances the type's page counter, so paging state lives on the
 * T_type_banner rather than on the fragment. Scrolling to the footer while more pages exist
 * requests the next page.
 */
package com.calledor.mall.view;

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
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.activity.SBaseActivity;
import com.calledor.bean.DataResult;
import com.calledor.mall.adapter.ShopChildAdapter;
import com.calledor.mall.bean.Q_product;
import com.calledor.mall.bean.T_type_banner;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WebTypeFragment extends Fragment implements OKNetUtil.OnOKNetDataEndListener ,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

    /**
     * Inflated once and kept across view re-creation, so the grid and adapter survive when the
     * fragment's view is destroyed and rebuilt.
     */
    private View mView;

    private T_type_banner mType;

    private GridViewWithHeaderAndFooter gv_content;
    private TextView tv_loading;
    private TextView tv_bottom_loading;

    private BaseAdapter mAdapter;
    private ArrayList<Q_product> mContents=new ArrayList<>();

    /**
     * Flag query parameter of the current type's URL, or empty when absent; onEnd compares each
     * reply's flag to it.
     */
    private String mFlag;

    /**
     * Set while a next-page request is in flight so that repeated scroll-idle events do not send
     * duplicate requests; onEnd clears it.
     */
    boolean loading=false;
    /**
     * Full generic type handed to the network layer so the reply can be parsed as a DataResult
     * wrapping a product list.
     */
    Type clz_type =new TypeToken<DataResult<ArrayList<Q_product>>>(){}.getType();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // When a view already exists it is detached from its previous parent before being
        // returned, because a view cannot be added to a second parent; the list is then refilled
        // from the type's cache or reloaded.
        if(mView!=null){
            ViewGroup parent= (ViewGroup) mView.getParent();
            if(parent!=null) parent.removeView(mView);
            if(mType!=null) load(mType);
            return mView;
        }
        mView= inflater.inflate(R.layout.lay_web_type_product_list,null);
        gv_content= (GridViewWithHeaderAndFooter)mView.findViewById(R.id.lwtpl_gv_content);
        tv_loading= (TextView) mView.findViewById(R.id.lwtpl_tv_loading);

        gv_content.setOnScrollListener(this);
        gv_content.setOnItemClickListener(this);

        // The footer is added before the adapter is set; it holds tv_bottom_loading, which load
        // and onEnd write to.
        addFooterView();
        mAdapter=new ShopChildAdapter(getContext(),mContents);
        gv_content.setAdapter(mAdapter);

        if(mType!=null) load(mType);
        return mView;
    }

    @Override
    public void onDestroyView() {
        // With mType cleared, replies that arrive after the view is gone are ignored in onEnd, and
        // a rebuilt view loads nothing until set or load supplies a type again.
        mType=null;
        super.onDestroyView();
    }

    public void set(T_type_banner type){
        mType=type;
        // Example: a URL ending in "?flag=abc" gives mFlag "abc", while one without a flag gives
        // an empty string rather than null, so the equals checks in onEnd never compare against
        // null.
        mFlag= Uri.parse(type.getTturl()).getQueryParameter("flag");
        mFlag=(mFlag==null?"":mFlag);
    }

    public void load(T_type_banner type){
        mType=type;
        mContents.clear();
        // Products already fetched are cached on the type, so switching back to a type shows them
        // without a request; only an empty cache resets the page to 0 and fetches the first page.
        if(mType.getmProducts().size()==0){
            mType.page=0;
            tv_loading.setText("正在加载中");
            tv_loading.setVisibility(View.VISIBLE);
            NetUtil.getI(getContext()).getDataByURL(clz_type,mType.getTturl(),mType.page,mType.pnum,-1,-1,this);
        }else{
            mContents.addAll(mType.getmProducts());
            tv_loading.setVisibility(View.GONE);
            gv_content.setVisibility(View.VISIBLE);
            if(!mType.hasMore) tv_bottom_loading.setText("^_^  没有更多了  ^_^");
            mAdapter.notifyDataSetChanged();
        }
    }

    private void addFooterView(){
        View v= LayoutInflater.from(getContext()).inflate(R.layout.lay_footer_loading,null);
        gv_content.addFooterView(v,null,false);
        tv_bottom_loading= (TextView) v.findViewById(R.id.lfl_tv_loading);
    }

    @Override
    public void onEnd(Object object) {
        loading=false;
        if(mType==null) return;
        // Page 0 means the first page is still outstanding, so its result or error goes to the
        // full-screen tv_loading; later pages report through the footer text instead.
        if(mType.page==0){
            if(object==null){
                tv_loading.setVisibility(View.VISIBLE);
                tv_loading.setText("获取数据异常,请重试");
            }else{
                DataResult obj=(DataResult)object;
                String flag=obj.getmFlag();
                // A reply carrying a different flag belongs to another type and is dropped without
                // touching the list.
                if(!(flag.equals(mFlag))) return;
                if(obj.getmState()==1){
                    ArrayList<Q_product> temp=(ArrayList<Q_product>)obj.getmObj();
                    if(temp.size()==0){
                        tv_loading.setVisibility(View.VISIBLE);
                        tv_loading.setText("暂无相关推荐产品");
                    }else {
                        tv_loading.setVisibility(View.GONE);
                        gv_content.setVisibility(View.VISIBLE);
                        mContents.clear();
                        mContents.addAll(temp);
                        mType.getmProducts().addAll(temp);
                        mAdapter.notifyDataSetChanged();
                        // A first page shorter than pnum means nothing further exists; for
                        // example, with pnum 20 and 12 items, hasMore becomes false and the footer
                        // shows the end message.
                        if(mContents.size()<mType.pnum){
                            mType.hasMore=false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        mType.page++;
                    }
                }else{
                    tv_loading.setVisibility(View.VISIBLE);
                    tv_loading.setText(obj.getmTip());
                }
            }
        }else{
            if(object==null){
                tv_bottom_loading.setText("数据加载失败");
            }else{
                DataResult obj=(DataResult)object;
                String flag=obj.getmFlag();
                if(!(flag.equals(mFlag))) return;
                if(obj.getmState()==1){
                    ArrayList<Q_product> temp=(ArrayList<Q_product>)obj.getmObj();
                    // A short or empty later page ends paging; an empty one also leaves the page
                    // counter unchanged.
                    if(temp.size()<mType.pnum){
                        mType.hasMore=false;
                        tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                    }
                    if(temp.size()!=0){
                        mContents.addAll(temp);
                        mType.getmProducts().addAll(temp);
                        mAdapter.notifyDataSetChanged();
                        mType.page++;
                    }
                }else{
                    tv_bottom_loading.setText(obj.getmTip());
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            // getCount includes the footer, so this holds once the footer row is the last visible
            // item.
            if(absListView.getLastVisiblePosition()==absListView.getCount()-1){
                if(!mType.hasMore) return;
                if(loading) return;
                loading=true;
                NetUtil.getI(getContext()).getDataByURL(clz_type,mType.getTturl(),mType.page,mType.pnum,-1,-1,this);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows tagged with a ShopChildAdapter.Item open a detail page, and the host activity
        // must be an SBaseActivity for the cast to succeed.
        Object obj=view.getTag();
        if(obj==null) return;
        if(obj instanceof ShopChildAdapter.Item){
            ShopChildAdapter.Item clickItem= (ShopChildAdapter.Item) obj;
            SBaseActivity activity= (SBaseActivity) getActivity();
            activity.goDetail(clickItem.product);
        }
    }
}
