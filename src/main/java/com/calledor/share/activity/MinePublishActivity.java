/*
 * Lists the shares published by the logged-in user one page at a time, and lets the user expand a
 * row, delete a share, change its password, or open its requests or details. onCreate requests
 * page 0 with the user's token. onEnd receives every page, filling mContents and advancing page,
 * and onScrollStateChanged asks for the next page once the footer row is visible. The page,
 * hasMore and loading fields are shared between the scroll handler and that network callback. Row
 * buttons reach onClick with their adapter Item as the view tag, and changes are reported to the
 * calling screen through setResult codes.
 */
package com.calledor.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.activity.SBaseActivity;
import com.calledor.bean.DataResult;
import com.calledor.share.adapter.MinePublishAdapter;
import com.calledor.share.bean.A_content;
import com.calledor.share.bean.D_user;
import com.calledor.share.util.DialogUtil;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;
import com.util.MBaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MinePublishActivity extends SBaseActivity implements View.OnClickListener, OKNetUtil.OnOKNetDataEndListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    @MBaseActivity.Iview(R.id.lp_img_back)
    private ImageView img_back;

    @MBaseActivity.Iview(R.id.lp_img_customer)
    private ImageView img_customer;

    @MBaseActivity.Iview(R.id.lp_tv_title)
    private TextView tv_title;

    @MBaseActivity.Iview(R.id.lp_rl_content)
    private RelativeLayout lay_content;

    @MBaseActivity.Iview(R.id.lp_tv_content)
    private TextView tv_loading;

    @MBaseActivity.Iview(R.id.lp_lv_content)
    private ListView lv_content;

    /**
     * Footer text under the list, which reports paging state; it stays null unless a user is
     * present and addFooterView ran.
     */
    private TextView tv_bottom_loading;

    private D_user mUser;
    private MinePublishAdapter mAdapter;
    private ArrayList<A_content> mContents = new ArrayList<>();

    /**
     * Index of the next page to request. It is 0 until the first non-empty page arrives, and onEnd
     * uses it to choose between replacing the list and appending to it.
     */
    private int page = 0;
    /**
     * Page size. A response shorter than this is treated as the last page, e.g. 7 items with pnum
     * 10 sets hasMore to false.
     */
    private int pnum = 10;
    private boolean hasMore = true;
    /**
     * Set before a scroll-triggered request and cleared at the top of onEnd, so a second page
     * request is not sent while one is outstanding.
     */
    private boolean loading = false;
    /**
     * cItem is the row last toggled by the more button; clickItem is the row whose request list
     * was opened, kept so onActivityResult can update its count.
     */
    private MinePublishAdapter.Item cItem, clickItem;
    /**
     * Captures the full generic type of the response, which erasure would otherwise lose, and is
     * passed to every page request.
     */
    private Type clz_type = new TypeToken<DataResult<ArrayList<A_content>>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        setContentView(R.layout.lay_partake);

        tv_title.setText("我发起的共享");

        // Without a user, no adapter, footer or request is created, so only the login prompt is
        // shown.
        mUser = getUser_2();
        if (mUser == null) {
            tv_loading.setVisibility(View.VISIBLE);
            tv_loading.setText("请先登陆");
        } else {
            mAdapter = new MinePublishAdapter(this, mContents);
            mAdapter.setOnClickListener(this);
            lv_content.setAdapter(mAdapter);
            addFooterView();
            // First request uses page 0, and its result arrives in onEnd below.
            NetUtil.getI(this).getPublishByToken(clz_type, mUser.getToken(), page, pnum, this);
        }
    }

    private void addFooterView() {
        View view = LayoutInflater.from(this).inflate(R.layout.lay_footer_loading, null);
        // The footer is added as not selectable, so tapping it does not reach onItemClick.
        lv_content.addFooterView(view, null, false);
        tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
        lv_content.setOnItemClickListener(this);
        lv_content.setOnScrollListener(this);
        img_customer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lp_img_back:
                onBackPressed();
                break;
            // Both views open the same request screen for the row's share; request code 10013 is
            // matched in onActivityResult.
            case R.id.lmpai_tv_req_list:
            case R.id.lmpai_tv_reason:
                clickItem = (MinePublishAdapter.Item) view.getTag();
                Intent intent = new Intent(this, PartakeRequestActivity.class);
                intent.putExtra("AID", clickItem.mContent.getAid());
                startActivityForResult(intent, 10013);
                break;
            case R.id.lmpai_img_more:
                final MinePublishAdapter.Item item = (MinePublishAdapter.Item) view.getTag();
                // When a different row's more button is tapped, the previously toggled row is
                // collapsed and its open flag cleared, so the flag matches what is shown.
                if (cItem != null && cItem.expandView != item.expandView) {//当前条目展开，点击另外一个条目
                    if (cItem.expandView.isOpened()) {
                        cItem.expandView.hide();
                    }
                    cItem.mContent.open = false;
                }
                // The adapter may also track an expanded row. It is collapsed too, and if it is
                // the tapped row, the tap only closes it and clears the adapter's record.
                MinePublishAdapter.Item adapterItem = mAdapter.getExpandItem();
                if (adapterItem != null) {
                    if (mAdapter.getExpandItem().expandView.isOpened()) {
                        mAdapter.getExpandItem().expandView.hide();
                    }
                    mAdapter.getExpandItem().mContent.open = false;
                    if (item == adapterItem) {
                        mAdapter.setExpandItem(null);
                        return;
                    }
                }
                // Otherwise the tapped row toggles, with mContent.open mirroring its visible
                // state.
                if (item.expandView.isOpened()) {
                    item.expandView.hide();
                    item.mContent.open = false;
                } else {
                    item.expandView.show();
                    item.mContent.open = true;
                }
                cItem = item;
                break;
            case R.id.lmpai_img_del:
                final MinePublishAdapter.Item delItem = (MinePublishAdapter.Item) view.getTag();
                // The delete button stays disabled until the response arrives, so repeated taps do
                // not send several deletes.
                view.setClickable(false);
                NetUtil.getI(this).delContent(DataResult.class, mUser.getToken(), delItem.mContent.getAid(), new OKNetUtil.OnOKNetDataEndListener() {
                    @Override
                    public void onEnd(Object object) {
                        view.setClickable(true);
                        if (object == null) {
                            ToastUtil.getI(MinePublishActivity.this).show(2, "删除失败");
                        } else {
                            DataResult result = (DataResult) object;
                            if (result.getmState() == 1) {
                                ToastUtil.getI(MinePublishActivity.this).show(1, "删除成功");
                                mContents.remove(delItem.mContent);
                                // If the list is now empty and no pages remain, the empty message
                                // shows. Otherwise page is reset to 0 and the first page is
                                // fetched again through onEnd's page-0 branch.
                                if (mContents.size() == 0) {
                                    tv_loading.setVisibility(View.VISIBLE);
                                    lay_content.setVisibility(View.GONE);
                                    if (!hasMore) {
                                        tv_loading.setText("暂未发布任何共享");
                                    } else {
                                        tv_loading.setText("数据加载中");
                                        page = 0;
                                        NetUtil.getI(MinePublishActivity.this).getPublishByToken(clz_type, mUser.getToken(), page, pnum, MinePublishActivity.this);
                                    }
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                                // The shared user's publish count drops by one, and result code
                                // 10023 tells the caller a share was removed.
                                mUser.setPublish_count(mUser.getPublish_count() - 1);
                                setResult(10023);
                            } else {
                                ToastUtil.getI(MinePublishActivity.this).show(2, result.getmTip());
                            }
                        }
                    }
                });
                break;
            case R.id.dup_btn_sure:
                // The confirm button carries the password field as its plain tag and the share
                // under the R.id.bv_img_home key.
                final EditText et_conent = (EditText) view.getTag();
                String npass = et_conent.getText().toString();
                // Empty input sends nothing; the hint turns into an error message in the button
                // color instead.
                if (TextUtils.isEmpty(npass)) {
                    et_conent.setHint("不能为空");
                    et_conent.setHintTextColor(getResources().getColor(R.color.color_button));
                    return;
                }

                final A_content uContent = (A_content) view.getTag(R.id.bv_img_home);
                NetUtil.getI(this).uPublishPass(DataResult.class, mUser.getToken(), uContent.getAid(), npass, new OKNetUtil.OnOKNetDataEndListener() {
                    @Override
                    public void onEnd(Object object) {
                        if (object == null) {
                            ToastUtil.getI(MinePublishActivity.this).show(2, "密码更新失败");
                        } else {
                            DataResult obj = (DataResult) object;
                            if (obj.getmState() == 1) {
                                DialogUtil.getI(MinePublishActivity.this).dismiss();
                                ToastUtil.getI(MinePublishActivity.this).show(1, "密码更新成功");
                                // The local password changes only after the server reports
                                // success, and the adapter then redraws.
                                uContent.setPass(npass);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.getI(MinePublishActivity.this).show(2, obj.getmTip());
                            }
                        }
                    }
                });
                break;
            case R.id.dup_img_close:
                DialogUtil.getI(this).dismiss();
                break;
            case R.id.lmpai_tv_pass_update:
                MinePublishAdapter.Item aitem = (MinePublishAdapter.Item) view.getTag();
                DialogUtil.getI(this).updatePass(this, aitem.mContent);
                break;
            case R.id.lp_img_customer:
                customer();
                break;
        }
    }

    @Override
    public void onEnd(Object object) {
        // Every response, failed or not, clears the flag so scrolling can request again.
        loading = false;
        // A page-0 response replaces the list and switches between the loading text and the
        // content. Later pages append and report only through the footer.
        if (page == 0) {
            if (object == null) {
                tv_loading.setVisibility(View.VISIBLE);
                tv_loading.setText("获取数据异常,请重试");
            } else {
                DataResult obj = (DataResult) object;
                if (obj.getmState() == 1) {
                    ArrayList<A_content> aContents = (ArrayList<A_content>) obj.getmObj();
                    // An empty first page sets hasMore to false, so scrolling never asks for more.
                    if (aContents.size() == 0) {
                        hasMore = false;
                        tv_loading.setVisibility(View.VISIBLE);
                        tv_loading.setText("暂未发布共享");
                    } else {
                        // For example, 4 items with pnum 10 marks the end, shows the footer
                        // notice, fills the list and moves page to 1.
                        if (aContents.size() < pnum) {
                            hasMore = false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        mContents.clear();
                        mContents.addAll(aContents);
                        mAdapter.notifyDataSetChanged();

                        lay_content.setVisibility(View.VISIBLE);
                        tv_loading.setVisibility(View.GONE);
                        page++;
                    }
                } else {
                    // A server-side failure shows its tip, and page stays 0.
                    tv_loading.setText(obj.getmTip());
                }
            }
        } else {
            if (object == null) {
                tv_bottom_loading.setText("数据加载失败");
            } else {
                DataResult obj = (DataResult) object;
                if (obj.getmState() == 1) {
                    ArrayList<A_content> aContents = (ArrayList<A_content>) obj.getmObj();
                    // For example, a full page of 10 keeps hasMore true and advances page; a later
                    // reply of 0 items sets hasMore to false without changing page or the list.
                    if (aContents.size() < pnum) {
                        hasMore = false;
                        tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                    }
                    if (aContents.size() != 0) {
                        mContents.addAll(aContents);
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
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (i == SCROLL_STATE_IDLE) {
            // Fires only when scrolling stops with the last position visible. getCount includes
            // the footer, so with 10 items the count is 11 and the footer sits at position 10.
            if (absListView.getLastVisiblePosition() == absListView.getCount() - 1 && hasMore && !loading) {
                loading = true;
                NetUtil.getI(this).getPublishByToken(clz_type, mUser.getToken(), page, pnum, this);
            }
        }
    }

    /**
     * Not used; the interface requires it.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Object obj = view.getTag();
        // Only rows tagged with an adapter Item open the detail screen, which receives the share
        // under the DATA key.
        if (obj != null && obj instanceof MinePublishAdapter.Item) {
            MinePublishAdapter.Item item = (MinePublishAdapter.Item) obj;
            Intent intent = new Intent(this, ShareDetailActivity.class);
            intent.putExtra("DATA", item.mContent);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10014 from the request screen carries REPLY_COUNT. For example, 5 pending
        // requests minus 2 replies leaves 3, and result code 10007 passes the change back to the
        // caller.
        if (requestCode == 10013 && resultCode == 10014) {
            if (clickItem != null) {
                int count = data.getIntExtra("REPLY_COUNT", 0);
                if (count != 0) {
                    clickItem.mContent.setRequest(clickItem.mContent.getRequest() - count);
                    mAdapter.notifyDataSetChanged();
                    setResult(10007);
                }
            }
        }
    }
}
