/*
 * Builds the share tab: a ViewPager of terrace pages with a tab strip, plus a slide-down panel for
 * choosing which terraces appear as tabs. load fetches the terrace list, and onEnd splits it into
 * the all grid and the selected list gv_recommends. That selection is seeded from the saved
 * preference or from the server's recommend flag, and capped at eight. Edits in the panel change
 * only gv_recommends. The sure button copies it into dh_recommends, which the page adapter shows,
 * and sets change so that sava writes the selection to SharedPreferences. The open button and
 * onBack toggle the panel.
 */
package com.calledor.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.ShopApplication;
import com.calledor.bean.DataResult;
import com.calledor.share.activity.PublishActivity;
import com.calledor.share.activity.TypeActivity;
import com.calledor.share.adapter.SharePageAdapter;
import com.calledor.share.adapter.ShareTypeAdapter;
import com.calledor.share.bean.C_terrace;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.ToastUtil;
import com.util.MAnimUtil;
import com.util.MUtil;

import java.util.ArrayList;

public class ShareFragment extends BaseFragment implements OKNetUtil.OnOKNetDataEndListener
,View.OnClickListener{

    private View mView;

    private TextView tv_loading;
    private ViewPager vp_content;
    private TabTipStripIndicator tabTipStripIndicator;
    private ImageView img_open;
    private LinearLayout lay_type_bg;
    private LinearLayout lay_types;
    private GridView gv_dh,gv_all;
    private Button btn_sure,btn_add_type;
    /**
     * Full terrace list from the last successful response.
     */
    private ArrayList<C_terrace> mTypes;
    private SharePageAdapter sharePageAdapter;
    /**
     * Selection being edited in the panel grid gv_dh.
     */
    ArrayList<C_terrace> gv_recommends = new ArrayList<C_terrace>();
    /**
     * List the page adapter shows. onEnd replaces it with a clone, and the sure button then
     * updates it in place so the adapter keeps holding the same list.
     */
    ArrayList<C_terrace> dh_recommends = new ArrayList<C_terrace>();
    private ImageView img_add;
    /**
     * Set once the sure button applies a selection; sava writes only when it is true.
     */
    private boolean change = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused view is detached from the container and returned without reloading.
        if(mView != null)
        {
            container.removeView(mView);
            return mView;
        }
        mView = inflater.inflate(R.layout.lay_share, null);
        tv_loading = (TextView) mView.findViewById(R.id.lse_tv_loading);
        vp_content = (ViewPager) mView.findViewById(R.id.lse_vp_content);
        tabTipStripIndicator = (TabTipStripIndicator) mView.findViewById(R.id.lse_ttsi_title);
        img_open = (ImageView) mView.findViewById(R.id.lse_img_open);
        lay_type_bg = (LinearLayout) mView.findViewById(R.id.lse_ll_types);
        lay_types = (LinearLayout) mView.findViewById(R.id.lst_lay_type);
        gv_dh = (GridView) mView.findViewById(R.id.lst_gv_dh);
        gv_all = (GridView) mView.findViewById(R.id.lst_gv_types);
        btn_sure = (Button) mView.findViewById(R.id.lst_btn_sure);
        btn_add_type = (Button) mView.findViewById(R.id.lst_btn_add_terrace);
        img_add = (ImageView) mView.findViewById(R.id.lse_img_add);
        img_open.setOnClickListener(this);
        lay_type_bg.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        btn_add_type.setOnClickListener(this);
        // Shows the publish button if the current user's level allows it.
        loginSucc();
        load();
        return mView;
    }

    private void load()
    {
        // Without a network the message is shown and no request is made.
        if(!MUtil.isNetworkConnected(getContext()))
        {
            tv_loading.setText("网络出现问题");
        }
        else {
            NetUtil.getI(getContext()).getType(
                    new TypeToken<DataResult<ArrayList<C_terrace>>>() {
                    }.getType(), this);
        }
    }

    @Override
    public void onEnd(Object object) {
        if(object == null)
        {
            tv_loading.setText("数据获取失败");
        }
        else{
            DataResult result = (DataResult) object;
            if(result.getmState() == 1)
            {
                mTypes = (ArrayList<C_terrace>) result.getmObj();
                tv_loading.setVisibility(View.GONE);
                ArrayList<C_terrace> all = new ArrayList<C_terrace>();
                // Saved selection as comma-joined tokens like "a12z", one per cid, as written by
                // sava. Wrapping each cid in a and z keeps contains on "a1z" from matching "a12z".
                SharedPreferences preferences = getContext().getSharedPreferences("share",Context.MODE_PRIVATE);
                String sava = preferences.getString("s_type", "");
                for(C_terrace terrace : mTypes)
                {
                    // Only terraces with mnum above 0 go into the all grid and the application's
                    // terrace list.
                    if(terrace.getMnum() > 0) {
                        all.add(terrace);
                    }
                    // Eight matches the limit enforced by the add handler below.
                    if(gv_recommends.size() < 8)
                    {
                        if(!sava.equals("")) {
                            String tid = "a" + terrace.getCid() + "z";
                            // With a saved selection, a terrace is picked if its mnum is 0 or less
                            // or its token was saved. For example, "a3z,a7z" picks cids 3 and 7
                            // plus terraces with mnum 0 or less, in list order, until eight are
                            // picked.
                            if ((terrace.getMnum() <= 0 || sava.contains(tid))) {
                                gv_recommends.add(terrace);
                            }
                        }
                        else
                        {
                            // With nothing saved, the server's recommend flag decides.
                            if(terrace.getRecommend() == 1) {
                                gv_recommends.add(terrace);
                            }
                        }
                    }
                }
                ShopApplication application = (ShopApplication) getActivity().getApplication();
                application.setmTerraces(all);
                // The clone gives the pager its own list, so panel edits do not show in the tabs
                // until the sure button is pressed.
                dh_recommends = (ArrayList<C_terrace>) gv_recommends.clone();
                sharePageAdapter = new SharePageAdapter(dh_recommends,getChildFragmentManager());
                vp_content.setAdapter(sharePageAdapter);
                tabTipStripIndicator.setViewPager(vp_content);

                final ShareTypeAdapter mineAdapter = new ShareTypeAdapter(getContext(),gv_recommends);
                gv_dh.setAdapter(mineAdapter);
                mineAdapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // At least four must be selected to remove one, so the selection never
                        // drops below three.
                        if(gv_recommends.size() <= 3)
                        {
                            ToastUtil.getI(getContext()).show(2,"不得低于三个导航");
                        }
                        else {
                            ShareTypeAdapter.Item item = (ShareTypeAdapter.Item) view.getTag();
                            // Terraces with mnum 0 or less cannot be removed from the selection:
                            // every load adds them back.
                            if (item.terrace.getMnum() <= 0) {
                                ToastUtil.getI(getContext()).show(2, "不可删除");
                            } else {
                                gv_recommends.remove(item.terrace);
                                mineAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                ShareTypeAdapter allAdapter = new ShareTypeAdapter(getContext(),all);
                gv_all.setAdapter(allAdapter);
                allAdapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareTypeAdapter.Item item = (ShareTypeAdapter.Item) view.getTag();
                        // Duplicates are refused through contains, which relies on C_terrace
                        // equality; additions are refused at eight.
                        if (gv_recommends.contains(item.terrace)) {
                            ToastUtil.getI(getContext()).show(2, "当前导航已存在");
                        }
                        else if (gv_recommends.size() >= 8) {
                            ToastUtil.getI(getContext()).show(2, "导航栏不能超过8个");
                        }
                        else {
                            gv_recommends.add(item.terrace);
                            mineAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
            else
            {
                tv_loading.setText(result.getmTip());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.lse_img_add:
                if(login())
                {
                    Intent pintent = new Intent(getContext(),PublishActivity.class);
                    startActivity(pintent);
                }
                break;
            case R.id.lse_img_open:
            case R.id.lse_ll_types:
                // Open panel: slides the types up and out, fades the background and hides it.
                // Closed panel: shows it, slides the types down and fades in. Each animation runs
                // for 400 ms.
                if(lay_type_bg.getVisibility() == View.VISIBLE)
                {
                    lay_types.startAnimation(MAnimUtil.getInstant(getContext()).
                            getTranApaleAnim(0, 0, 0, -1, 1, 0, 400));
                    lay_type_bg.startAnimation(MAnimUtil.getInstant(getContext()).
                            getApaleAnim(1, 0, 400));
                    lay_type_bg.setVisibility(View.INVISIBLE);
                }
                else{
                    lay_types.startAnimation(MAnimUtil.getInstant(getContext()).
                            getTranApaleAnim(0,0,-1,0,0,1,400));
                    lay_type_bg.setVisibility(View.VISIBLE);
                    lay_type_bg.startAnimation(MAnimUtil.getInstant(getContext()).
                            getApaleAnim(0,1,400));
                }
                break;
            case R.id.lst_btn_sure:
                // The sure button sits inside the open panel, so this click takes the closing
                // branch of the toggle.
                img_open.performClick();
                if(gv_recommends != null && gv_recommends.size() > 0)
                {
                    // Moves to the first page before the list is swapped, so the pager is not left
                    // on an index beyond the new list's end.
                    vp_content.setCurrentItem(0,false);
                    dh_recommends.clear();
                    dh_recommends.addAll(gv_recommends);
                    sharePageAdapter.notifyDataSetChanged();
                    tabTipStripIndicator.notifyDataSetChanged();
                    change = true;
                }
                break;
            case R.id.lst_btn_add_terrace:
                if(login()) {
                    Intent intent = new Intent(getContext(), TypeActivity.class);
                    startActivity(intent);
                }
                break;

        }
    }

    /**
     * Joins tokens for dh_recommends and skips terraces with mnum 0 or less, which onEnd re-adds
     * anyway; for example, cids 3 and 7 give "a3z,a7z". commit writes synchronously, and nothing
     * is written while change is false.
     */
    public void sava()
    {
        if(change) {
            String sava = "";
            for (C_terrace terrace : dh_recommends) {
                if (terrace.getMnum() > 0) {
                    if (sava.equals("")) {
                        sava = sava + "a" + terrace.getCid() + "z";
                    } else {
                        sava = sava + ",a" + terrace.getCid() + "z";
                    }
                }
            }
            SharedPreferences sp = getContext().getSharedPreferences("share", Context.MODE_PRIVATE);
            sp.edit().putString("s_type", sava).commit();
        }
    }

    /**
     * If the panel is open it closes the panel and returns false; otherwise it returns true.
     */
    @Override
    public boolean onBack() {
        if(lay_type_bg.getVisibility() == View.VISIBLE)
        {
            img_open.performClick();
            return false;
        }
        return true;
    }

    @Override
    public void loginSucc() {
        D_user mUser = getUser();
        // The publish button's listener is attached only here, so the lse_img_add case in onClick
        // is reachable only after a user with level 1 or more was seen.
        if(mUser != null && mUser.getLevel() >= 1)
        {
            img_add.setVisibility(View.VISIBLE);
            img_add.setOnClickListener(this);
        }
    }
}
