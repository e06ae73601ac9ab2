/*
 * Lists the signed-in user's operation records, fetching pnum entries per page and appending more
 * as the list is scrolled to its footer. onCreate shows a login prompt and stops when no user is
 * returned. Otherwise it binds CyqAdapter to mContents, adds the footer and requests page 0 with
 * the user's token. Each reply comes back through onEnd, which fills or extends mContents,
 * advances page and clears hasMore once a reply is shorter than pnum. The loading flag keeps at
 * most one next-page request outstanding.
 */
package com.calledor.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.activity.SBaseActivity;
import com.calledor.bean.DataResult;
import com.calledor.share.adapter.CyqAdapter;
import com.calledor.share.adapter.MinePartakeAdapter;
import com.calledor.share.bean.D_user;
import com.calledor.share.bean.U_cyq_history;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.StatusBarUtil;
import com.util.MBaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CyqHistoryActivity extends SBaseActivity implements View.OnClickListener, OKNetUtil.OnOKNetDataEndListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    @MBaseActivity.Iview(R.id.lp_img_back)
    private ImageView img_back;
    @MBaseActivity.Iview(R.id.lp_tv_title)
    private TextView tv_title;
    @MBaseActivity.Iview(R.id.lp_img_customer)
    private ImageView img_customer;

    @MBaseActivity.Iview(R.id.lp_tv_content)
    private TextView tv_loading;
    @MBaseActivity.Iview(R.id.lp_rl_content)
    private RelativeLayout lay_content;
    @MBaseActivity.Iview(R.id.lp_lv_content)
    private ListView lv_content;

    private TextView tv_bottom_loading;
    private CyqAdapter mAdapter;
    private ArrayList<U_cyq_history> mContents=new ArrayList<>();

    private D_user mUser;
    /**
     * Index of the next page to request; it is incremented only after a non-empty successful
     * reply, so a failed request is retried with the same page.
     */
    private int page=0;
    /**
     * Page size sent with every request, and also the threshold for deciding that no more pages
     * remain.
     */
    private int pnum=30;
    private boolean hasMore=true;
    /**
     * Full generic type passed to the network layer so the reply is parsed as a DataResult holding
     * a list of history records.
     */
    private Type clz_type =new TypeToken<DataResult<ArrayList<U_cyq_history>>>(){}.getType();

    private boolean loading=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this,true,R.color.color_white);
        setContentView(R.layout.lay_partake);

        tv_title.setText("操作记录");
        img_customer.setVisibility(View.GONE);

        mUser=getUser_2();
        // Without a user there is no token, so the adapter and footer are never set up and only
        // the login prompt is shown.
        if(mUser==null){
            tv_loading.setVisibility(View.VISIBLE);
            tv_loading.setText("请先登陆");
            return;
        }

        mAdapter=new CyqAdapter(this,mContents);
        mAdapter.setOnClickListener(this);
        lv_content.setAdapter(mAdapter);

        addFooterView();

        // The first page is requested here directly rather than through the scroll listener, and
        // loading is not set for it.
        NetUtil.getI(this).getPartakeNumInfo(clz_type,mUser.getToken(),page,pnum,this);
    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
        lv_content.setOnScrollListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.lp_img_back:
                onBackPressed();
                break;
        }
    }

    private void addFooterView(){
        View v= LayoutInflater.from(this).inflate(R.layout.lay_footer_loading,null);
        lv_content.addFooterView(v,null,false);
        tv_bottom_loading= (TextView) v.findViewById(R.id.lfl_tv_loading);
    }

    @Override
    public void onEnd(Object object) {
        loading=false;
        // While page is 0 the first load is still pending, so its outcome is shown in the
        // full-screen tv_loading; later pages report through the footer text.
        if(page==0){
            if(object==null){
                tv_loading.setVisibility(View.VISIBLE);
                tv_loading.setText("获取数据异常,请重试");
            }else{
                DataResult obj=(DataResult)object;
                if(obj.getmState()==1){
                    ArrayList<U_cyq_history> contents=(ArrayList<U_cyq_history>) obj.getmObj();
                    // An empty first page ends paging and shows the no-data message in place of
                    // the list.
                    if(contents.size()==0){
                        hasMore=false;
                        tv_loading.setVisibility(View.VISIBLE);
                        tv_loading.setText("暂无更多数据");
                    }else{
                        // Example: with pnum 30, a first page of 25 records sets hasMore to false
                        // and shows the end message in the footer, while the records are still
                        // displayed.
                        if(contents.size()<pnum) {
                            hasMore=false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        mContents.clear();
                        mContents.addAll(contents);
                        mAdapter.notifyDataSetChanged();
                        lay_content.setVisibility(View.VISIBLE);
                        tv_loading.setVisibility(View.GONE);
                        // Schedules a second adapter refresh 300 ms later through mHandler;
                        // handleMessage does not inspect the message value -1.
                        mHandler.sendEmptyMessageDelayed(-1,300);
                        page++;
                    }
                }else{
                    // The server's tip replaces the text of tv_loading, which is still showing
                    // from the layout.
                    tv_loading.setText(obj.getmTip());
                }
            }
        }else{
            if(object==null){
                tv_bottom_loading.setText("数据加载失败");
            }else{
                DataResult obj=(DataResult)object;
                if(obj.getmState()==1){
                    ArrayList<U_cyq_history> contents=(ArrayList<U_cyq_history>) obj.getmObj();
                    // A later page shorter than pnum ends paging; an empty one adds nothing and
                    // leaves page unchanged.
                    if(contents.size()<pnum) {
                        hasMore=false;
                        tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                    }
                    if(contents.size()!=0){
                        mContents.addAll(contents);
                        mAdapter.notifyDataSetChanged();
                        page++;
                    }
                }else{
                    tv_bottom_loading.setText(obj.getmTip());
                }
            }
        }

    }

    /**
     * Refreshes the adapter whenever any message arrives; the null check covers the case where
     * onCreate returned before the adapter was created.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            // getCount includes the footer row, so this holds once the footer is the last visible
            // item.
            if(absListView.getLastVisiblePosition()==absListView.getCount()-1){
                if(!hasMore) return;
                if(loading) return;
                NetUtil.getI(this).getPartakeNumInfo(clz_type,mUser.getToken(),page,pnum,this);
                // loading is set after the request is sent and is cleared in onEnd, which blocks
                // further requests until a reply arrives.
                loading=true;
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows tagged with a MinePartakeAdapter.Item open ShareDetailActivity, passing that
        // item's content under the "DATA" extra.
        Object obj=view.getTag();
        if(obj==null) return;
        if(obj instanceof MinePartakeAdapter.Item){
            MinePartakeAdapter.Item item= (MinePartakeAdapter.Item) obj;
            Intent intent=new Intent(this,ShareDetailActivity.class);
            intent.putExtra("DATA",item.mContent.getmContent());
            startActivity(intent);
        }
    }
}
