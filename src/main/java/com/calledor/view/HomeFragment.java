/*
 * Shop home screen fragment. It builds its view once and shows the user's unread message badge. It
 * requests the list of shop types through NetUtil and receives the reply in onEnd, either filling
 * a ViewPager with one page set per type and linking it to a tab strip, or showing a failure or
 * tip text in the loading label. The message icon goes through the login gate, and the search bar
 * opens SearchActivity.
 */
package com.calledor.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.activity.MsgActivity;
import com.calledor.bean.DataResult;
import com.calledor.mall.activity.SearchActivity;
import com.calledor.mall.adapter.ShopPageAdapter;
import com.calledor.mall.bean.O_type_index;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements View.OnClickListener, OKNetUtil.OnOKNetDataEndListener {

    private View mView;
    private TabTipStripIndicator tp_title;
    private ViewPager vp_content;
    private TextView tv_loading,tv_msg;
    private ShopPageAdapter shopPageAdapter;
    private ImageView img_msg;
    private RelativeLayout lay_search_title;
    public HomeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached in mView. On later calls it is removed from container and returned as
        // is, so inflation, listener setup and the network request happen only on the first call.
        if (mView != null) {
            container.removeView(mView);
        } else {
            mView = inflater.inflate(R.layout.lay_shop, null);
            img_msg = (ImageView) mView.findViewById(R.id.lst_img_msg);
            tv_msg = (TextView) mView.findViewById(R.id.lst_tv_msg);
            tp_title = (TabTipStripIndicator) mView.findViewById(R.id.ls_ttsi_title);
            vp_content = (ViewPager) mView.findViewById(R.id.ls_vp_content);
            tv_loading = (TextView) mView.findViewById(R.id.ls_tv_loading);
            lay_search_title = (RelativeLayout) mView.findViewById(R.id.lst_rl_search);

            img_msg.setOnClickListener(this);
            lay_search_title.setOnClickListener(this);

            // Runs after tv_msg is looked up, setting the badge from whichever user is held now.
            loginSucc();
            // The TypeToken carries the full generic type DataResult<ArrayList<O_type_index>> for
            // parsing the reply. This fragment is the end listener, so the result comes back
            // through onEnd.
            NetUtil.getI(getContext()).getMtype(new TypeToken<DataResult<ArrayList<O_type_index>>>() {
            }.getType(), this);
        }
        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lst_img_msg:
                // Request code 10004 goes to the host activity's startActivityForResult, so the
                // result is delivered to that activity, not to this fragment.
                if(login()){
                    Intent msgIntent=new Intent(getContext(), MsgActivity.class);
                    getActivity().startActivityForResult(msgIntent,10004);
                }
                break;
            case R.id.lst_rl_search:
                Intent searchIntent=new Intent(getContext(), SearchActivity.class);
                getActivity().startActivity(searchIntent);
                break;
        }
    }

    @Override
    public void loginSucc(){
        D_user mUser=getUser();
        if(mUser!=null){
            if(mUser.getMsg_count()>0){
                tv_msg.setVisibility(View.VISIBLE);
                tv_msg.setText(mUser.getMsg_count()+"");
            }else{
                tv_msg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the message badge, whatever the count was.
     */
    public void onExit() {
        tv_msg.setVisibility(View.GONE);
    }

    @Override
    public void onEnd(Object object) {
        // A null object is treated as a failed request.
        if (object == null) {
            tv_loading.setText("数据获取失败");
        } else {
            DataResult result = (DataResult) object;
            // Any state other than 1 shows the tip text carried in the reply.
            if (result.getmState() != 1) {
                tv_loading.setText(result.getmTip());
            } else {
                ArrayList<O_type_index> types = (ArrayList<O_type_index>) result.getmObj();
                // An empty list leaves the loading label visible with a message and sets no
                // adapter.
                if (types.size() <= 0) {
                    tv_loading.setText("没有更多类型");
                } else {
                    tv_loading.setVisibility(View.GONE);
                    // The adapter gets the child fragment manager, which manages fragments nested
                    // inside this one. The tab strip is linked only after the ViewPager has its
                    // adapter.
                    shopPageAdapter = new ShopPageAdapter(types, getChildFragmentManager());
                    vp_content.setAdapter(shopPageAdapter);
                    tp_title.setViewPager(vp_content);
                }
            }
        }
    }

}
