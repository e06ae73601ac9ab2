/*
 * Lists the user's messages page by page and lets the user open, mark read, delete or clear them.
 * onCreate sends the first page request; its reply, like those of later pages fetched when
 * scrolling reaches the footer, lands in onEnd, where page tells a first load from a later one.
 * The edit icon toggles edit mode, which shows the clear, delete and read-all buttons and makes
 * item clicks toggle a checked flag instead of opening the detail screen. Each change to the
 * unread count updates mUser's msg_count and sets result 10005 for the caller. Clear, delete and
 * read-all change the list locally at once and send their server request with no reply listener.
 */
package com.calledor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.adapter.MsgAdapter;
import com.calledor.bean.DataResult;
import com.calledor.bean.L_msg;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;
import com.util.MAnimUtil;

import java.util.ArrayList;

public class MsgActivity extends SBaseActivity implements OKNetUtil.OnOKNetDataEndListener, AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Null when no user is logged in, in which case onCreate only shows a login message and sets
     * up no adapter or footer.
     */
    D_user mUser = null;
    private int page = 0;
    private int pnum = 10;
    /**
     * Messages shown in the list in reply order; paging appends to it and deleting rebuilds it
     * from the unchecked entries.
     */
    ArrayList<L_msg> mMsgs = new ArrayList<>();
    MsgAdapter adapter;
    private boolean hasMore = true;
    private boolean loading = false;
    /**
     * True in edit mode, where item clicks toggle L_msg.checked and the three action buttons are
     * shown.
     */
    private boolean edit = false;
    private TextView tv_bottom_loading;

    @Iview(R.id.lm_tv_loading)
    private TextView tv_loading;
    @Iview(R.id.lm_img_back)
    private ImageView img_back;
    @Iview(R.id.lm_lv_content)
    private ListView lv_content;
    @Iview(R.id.lm_tv_read_all)
    private TextView tv_ok;
    @Iview(R.id.lm_img_edit)
    private ImageView img_edit;
    @Iview(R.id.lm_tv_del)
    private TextView tv_del;
    @Iview(R.id.lm_tv_clear)
    private TextView tv_clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        setContentView(R.layout.lay_msg);
        mUser = getUser_2();
        if (mUser == null) tv_loading.setText("请先登陆");
        else {
            lv_content.setAdapter(adapter = new MsgAdapter(MsgActivity.this, mMsgs));
            addFooterView();
            // Requests the first page; loading is set so scroll events wait for its reply.
            NetUtil.getI(MsgActivity.this).getMsg(new TypeToken<DataResult<ArrayList<L_msg>>>() {
            }.getType(), mUser.getToken(), page, pnum, MsgActivity.this);
            loading = true;
        }
    }

    @Override
    public void setListener() {
        lv_content.setOnItemClickListener(this);
        tv_ok.setOnClickListener(this);
        lv_content.setOnScrollListener(this);
        img_back.setOnClickListener(this);
        img_edit.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        tv_del.setOnClickListener(this);
    }

    @Override
    public void onEnd(Object object) {
        loading = false;
        // page stays 0 until a first page with messages arrives, so a failed or empty first load
        // is handled by this branch again.
        if (page == 0) {
            if (object == null) {
                tv_loading.setText("获取数据异常,请重试");
            } else {
                final DataResult obj = (DataResult) object;
                if (obj.getmState() == 1) {
                    ArrayList<L_msg> msgs = (ArrayList<L_msg>) obj.getmObj();
                    // An empty first page keeps the edit icon hidden, since there is nothing to
                    // edit.
                    if (msgs.size() == 0) {
                        hasMore = false;
                        tv_loading.setText("没有消息记录");
                    } else {
                        //获取数据不足一页的时候，disableScroll
                        if (msgs.size() < pnum) {
                            hasMore = false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        mMsgs.addAll(msgs);
                        adapter.notifyDataSetChanged();
                        lv_content.setVisibility(View.VISIBLE);
                        tv_loading.setVisibility(View.GONE);
                        // The edit icon appears only once messages exist.
                        img_edit.setVisibility(View.VISIBLE);
                        page++;
                    }
                } else tv_loading.setText(obj.getmTip());
            }
        } else {
            if (object == null) {
                // A failed later page keeps page and hasMore, so the next idle scroll at the
                // bottom retries the same page.
                tv_bottom_loading.setText("数据加载失败");
            } else {
                final DataResult obj = (DataResult) object;
                if (obj.getmState() == 1) {
                    ArrayList<L_msg> msgs = (ArrayList<L_msg>) obj.getmObj();
                    if (msgs.size() < pnum) {
                        hasMore = false;
                        tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                    }
                    // page advances only when messages came back.
                    if (msgs.size() != 0) {
                        mMsgs.addAll(msgs);
                        adapter.notifyDataSetChanged();
                        page++;
                    }
                } else tv_bottom_loading.setText(obj.getmTip());
            }
        }

    }

    private void addFooterView() {
        View content = LayoutInflater.from(this).inflate(R.layout.lay_footer_loading, null);
        lv_content.addFooterView(content, null, false);
        tv_bottom_loading = (TextView) content.findViewById(R.id.lfl_tv_loading);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row's L_msg through the MsgAdapter.Item stored as the row view's tag.
        MsgAdapter.Item item = (MsgAdapter.Item) view.getTag();
        if (edit) {
            // In edit mode a tap toggles the message's checked flag, which the delete button later
            // reads.
            item.msg.checked = !item.msg.checked;
            if (adapter != null) adapter.notifyDataSetChanged();
        } else {
            Intent it = new Intent(MsgActivity.this, MsgDetailActivity.class);
            it.putExtra("MSG", item.msg);
            // Opening an unread message (state 0) marks it read locally and lowers the unread
            // count by one. Because the state becomes 1, a second opening does not lower it again.
            if (item.msg.getState() == 0) {
                item.msg.setState(1);
                mUser.setMsg_count(mUser.getMsg_count() - 1);
                setResult(10005);
            }
            startActivityForResult(it, 10011);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returning 10012 triggers a redraw of the rows.
        if (requestCode == 10011 && resultCode == 10012) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the MAnimUtil animation built from 0-to-1 arguments and makes the view visible; hide
     * uses the reversed arguments and INVISIBLE, which keeps the view's layout space.
     */
    private void show(View view) {
        Animation anim = MAnimUtil.getInstant(this).getScaleApaleAnim(0, 1f, 0, 1f, 0.5f, 0.5f, 0f, 1f, 300, true);
        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);
    }

    private void hide(View view) {
        Animation anim = MAnimUtil.getInstant(this).getScaleApaleAnim(1f, 0f, 1f, 0f, 0.5f, 0.5f, 1f, 0f, 300, true);
        view.startAnimation(anim);
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lm_img_back:
                onBackPressed();
                break;
            case R.id.lm_img_edit:
                // Toggles edit mode: the three action buttons animate in or out, the adapter is
                // told the new mode, and the rows are redrawn.
                if (edit) {
                    hide(tv_clear);
                    hide(tv_del);
                    hide(tv_ok);
                    adapter.setEdit(false);
                } else {
                    show(tv_clear);
                    show(tv_del);
                    show(tv_ok);
                    adapter.setEdit(true);
                }
                edit = !edit;
                adapter.notifyDataSetChanged();
                break;
            case R.id.lm_tv_clear:
                // Clears locally and resets the unread count to 0. edit is flipped because the
                // action buttons are hidden here, leaving edit mode the same way the edit icon
                // would.
                if (mUser != null) {
                    mMsgs.clear();
                    lv_content.setVisibility(View.GONE);
                    tv_loading.setText("暂无更多消息");
                    tv_loading.setVisibility(View.VISIBLE);
                    img_edit.setVisibility(View.GONE);
                    hide(tv_clear);
                    hide(tv_del);
                    hide(tv_ok);
                    edit = !edit;
                    mUser.setMsg_count(0);
                    setResult(10005);
                    NetUtil.getI(this).msgClear(DataResult.class, mUser.getToken(), null);
                }
                break;
            case R.id.lm_tv_del:
                // ids joins the checked messages' lids with commas, e.g. lids 3 and 8 checked give
                // "3,8"; unchecked messages go to tmsg, which becomes the new list.
                String ids = "";
                ArrayList<L_msg> tmsg = new ArrayList<>();
                for (L_msg msg : mMsgs) {
                    if (msg.checked) {
                        if (ids.equals("")) ids += msg.getLid();
                        else ids = ids + "," + msg.getLid();
                        // Each deleted unread message lowers the unread count by one.
                        if (msg.getState() == 0) {
                            mUser.setMsg_count(mUser.getMsg_count() - 1);
                            setResult(10005);
                        }
                    } else tmsg.add(msg);
                }
                // With nothing checked there is only a toast, and edit mode stays on.
                if (ids.equals("")) {
                    ToastUtil.getI(this).show(2, "请选择要删除的消息");
                    break;
                }
                // Deleting every message leaves edit mode and shows the empty state, just as clear
                // does.
                if (tmsg.size() == 0) {
                    lv_content.setVisibility(View.GONE);
                    tv_loading.setText("暂无更多消息");
                    tv_loading.setVisibility(View.VISIBLE);
                    img_edit.setVisibility(View.GONE);
                    hide(tv_clear);
                    hide(tv_del);
                    hide(tv_ok);
                    edit = !edit;
                } else {
                    mMsgs.clear();
                    mMsgs.addAll(tmsg);
                    adapter.notifyDataSetChanged();
                }
                NetUtil.getI(this).msgDel(DataResult.class, mUser.getToken(), ids, null);
                break;
            case R.id.lm_tv_read_all: //一键已读
                if (mUser != null) {
                    if (adapter != null) {
                        // The adapter is told to show the rows as read, and the unread count drops
                        // to 0.
                        adapter.setRead(true);
                        adapter.notifyDataSetChanged();
                    }
                    mUser.setMsg_count(0);
                    setResult(10005);
                    NetUtil.getI(MsgActivity.this).oneKey(DataResult.class, mUser.getToken(), null);
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires once scrolling stops with the footer, the last row counted by getCount, in view.
        // loading is set after the request so further idle events wait for its reply.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && hasMore && !loading) {
            NetUtil.getI(MsgActivity.this).getMsg(new TypeToken<DataResult<ArrayList<L_msg>>>() {
            }.getType(), mUser.getToken(), page, pnum, MsgActivity.this);
            loading = true;
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back first leaves edit mode by simulating a tap on the edit icon; only a
        // later back closes the screen.
        if (edit) img_edit.performClick();
        else super.onBackPressed();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
