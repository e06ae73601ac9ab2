/*
 * Shows the signed-in user's list of shares they take part in, and lets them request access codes,
 * open the target app, copy credentials, delete entries and bind a phone number. onCreate fetches
 * page 0 through getPartakeByToken with this activity as listener, onEnd fills or extends
 * mContents, and scrolling to the footer asks for the next page. Asking for a code marks an entry
 * as waiting and adds its bid to a background poller that queries the server once a second until
 * the code arrives, then posts to mHandler to refresh the list on the UI thread. The page list is
 * shared between the UI thread and the poller under its own lock, and the loadBreak flag ends the
 * poller.
 */
package com.calledor.share.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.activity.ExplainActivity;
import com.calledor.activity.SBaseActivity;
import com.calledor.bean.DataResult;
import com.calledor.share.adapter.MinePartakeAdapter;
import com.calledor.share.adapter.MinePartakeAdapter.Item;
import com.calledor.share.bean.B_partake;
import com.calledor.share.bean.D_user;
import com.calledor.share.util.DialogUtil;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil.OnOKNetDataEndListener;
import com.calledor.util.ReceiverUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;
import com.calledor.util.Util;
import com.util.MBaseActivity.Iview;
import com.util.MThreadManager;
import com.util.MUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MinePartakeActivity extends SBaseActivity implements OnClickListener, OnOKNetDataEndListener, android.widget.AbsListView.OnScrollListener, OnItemClickListener{
    
    @Iview(R.id.lp_img_back)
    private ImageView img_back;
    
    @Iview(R.id.lp_tv_info)
    private TextView tv_info;    
    @Iview(R.id.lp_img_customer)
    private ImageView img_customer;
    
    @Iview(R.id.lp_tv_content)
    private TextView tv_loading;    
    @Iview(R.id.lp_lv_content)
    private ListView lv_content;
    @Iview(R.id.lp_rl_content)
    private RelativeLayout lay_content;
    
    /**
     * Backing list handed to the adapter, so changes show only after notifyDataSetChanged; the
     * poller changes its entries from a worker thread, hence every write here holds its lock.
     */
    private ArrayList<B_partake>mContents = new ArrayList<>();
    private MinePartakeAdapter mAdapter;
    
    /**
     * Index of the next page to fetch; 0 means the next reply replaces the list rather than
     * appending to it, which is how onEnd tells the two cases apart.
     */
    private int page = 0;
    /**
     * Page size; any reply shorter than this is taken as the last page.
     */
    private int pnum = 10;
    private boolean hasMore = true;
    
    private D_user mUser;
    private TextView tv_bottom_loading;
    
    /**
     * Gson type for a result wrapping a list of entries, used both for page fetches and for the
     * poller's code query.
     */
    Type clz_type = new TypeToken<DataResult<ArrayList<B_partake>>>(){}.getType();
    
    /**
     * Private preferences whose "READ" flag records that the user accepted the login-tutorial
     * confirmation, so later opens skip that dialog.
     */
    SharedPreferences sp = null;
    /**
     * Built without a Looper, so it binds to the thread that constructs the activity, the main
     * thread. what 1 means the app is installed and a code is requested with open=true; -1 means
     * it is missing, so the view is made clickable again; any other value, such as the poller's
     * -1000, plays a sound and redraws the list.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {            
            if(msg.what == 1){
                View tview = (View) msg.obj;
                requstCode(tview, true);
            }else if (msg.what == -1) {
                View tview = (View) msg.obj;
                tview.setClickable(true);
                ToastUtil.getI(MinePartakeActivity.this).show(2, "该应用未安装");
            } else {
                Util.defaultMediaPlayer(MinePartakeActivity.this);
                mAdapter.notifyDataSetChanged();
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        setContentView(R.layout.lay_partake);
        sp = getSharedPreferences("share", Context.MODE_PRIVATE);
        // Without a user only the login prompt shows, and mAdapter is never created, so nothing is
        // fetched.
        mUser = getUser_2();
        if(mUser == null){
            tv_loading.setVisibility(View.VISIBLE);
            tv_loading.setText("请先登陆");
        }else{
            tv_info.setVisibility(View.VISIBLE);
            mAdapter = new MinePartakeAdapter(this, mContents);
            mAdapter.setOnClickListener(this);
            lv_content.setAdapter(mAdapter);
            addFooterView();
            // First request uses page 0, so onEnd takes its first-page branch.
            NetUtil.getI(this).getPartakeByToken(clz_type, mUser.getToken(), page, pnum, this);
        }
                
    }
    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
        lv_content.setOnScrollListener(this);
        lv_content.setOnItemClickListener(this);
        img_customer.setOnClickListener(this);
    }
    
    
    /**请求共享码*/
    private void requstCode(View view, boolean open) {
        final Item citem = (Item) view.getTag();
        final int bid = citem.mContent.getBid(); 
        view.setClickable(false);
        NetUtil.getI(this).getPartakeCode(DataResult.class, mUser.getToken(), bid, new OnOKNetDataEndListener() {
            @Override
            public void onEnd(Object object) {
                view.setClickable(true);
                if(object == null){
                    String s = open?"打开应用失败":"通知共享人失败";
                    ToastUtil.getI(MinePartakeActivity.this).show(2, s);
                }else{
                    DataResult obj = (DataResult) object;
                    // State -2 means the server wants a phone number first, so the bind dialog
                    // opens; its confirm button is handled in onClick.
                    if(obj.getmState() == -2){
                        String info = "备注 : 为了能够及时收到共享人提供的信息,请您提供您的手机号，共享人提供验证码后，我们会第一时间通过短信通知您。";
                        DialogUtil.getI(MinePartakeActivity.this).bindPhone(MinePartakeActivity.this, null, new String[]{"绑定手机", "请输入您的手机号", info});
                    }else if(obj.getmState() == 1){                        
                        if(open){
                            String pkg = citem.mContent.getmContent().getStype().getCpkg();
                            Util.openApp(MinePartakeActivity.this, pkg);
                        }else{
                            ToastUtil.getI(MinePartakeActivity.this).show(1, "通知共享人成功");
                        }
                        
                        // State 0 marks the entry as waiting for a code; the poller sets it to 2
                        // once the code arrives.
                        citem.mContent.setMstate(0);                        
                        mAdapter.notifyDataSetChanged();
                        load(bid);
                    }else{
                        ToastUtil.getI(MinePartakeActivity.this).show(2, obj.getmTip());
                    }
                }

            }
        });
        
    }
    
    private Runnable loadRunnale ;
    private boolean loadBreak = false;
    /** Written on the UI thread and read by the poller, so a set safe to iterate while it changes. */
    private Set<Integer> bids = new CopyOnWriteArraySet<>();
    /**
     * Adds the bid to the polled set, where a duplicate collapses into one entry. The poller is
     * built and started only on the first call, because loadRunnale stays non-null afterwards and
     * later calls only add bids.
     */
    private void load(int bid) {
        bids.add(bid);
        if(loadRunnale == null){
            loadRunnale = new Runnable() {
                @Override
                public void run() {
                    // One buffer is reused every round and emptied before each rebuild.
                    StringBuffer str_bids = new StringBuffer(100);
                    // Each round sleeps a second, stops once loadBreak is set, and skips the query
                    // while no bid is waiting.
                    while (true) {
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {}
                        if (loadBreak) {
                            break;
                        }
                        if (bids.size() == 0){
                            continue;
                        }
                        
                        str_bids.delete(0, str_bids.length());
                        for (Integer bidItem : bids) {
                            // Joins bids with commas and no leading comma: {3, 7} gives "3,7".
                            str_bids.append(str_bids.length() == 0 ? "" + bidItem : "," + bidItem);
                        }
                        if (!TextUtils.isEmpty(str_bids)) {
                            // Blocking call on this worker thread that returns the parsed result
                            // instead of calling back.
                            DataResult<ArrayList<B_partake>> result = (DataResult<ArrayList<B_partake>>) NetUtil.getI(MinePartakeActivity.this).getPartakeCodeByBids(clz_type, mUser.getToken(), str_bids.toString());
                            if (result != null && result.getmObj() != null) {
                                ArrayList<B_partake> arrived = result.getmObj();
                                // An empty reply keeps every bid, so the same set is asked again a
                                // second later.
                                if(arrived.size() == 0){
                                    continue;
                                }
                                boolean send = false;
                                // The UI thread changes the list too; it is read under its lock.
                                synchronized (mContents) {
                                    for (B_partake partake : mContents) {
                                        for (B_partake cpartake : arrived) {
                                            // Each arrived code is matched to list entries by bid,
                                            // and a matched bid leaves the polled set so it is not
                                            // queried again.
                                            if(cpartake.getBid() == partake.getBid()){
                                                partake.setMcode(cpartake.getMcode());
                                                partake.setMstate(2);
                                                send = true;
                                                bids.remove(partake.getBid());
                                            }
                                        }
                                    }
                                }
                                if(send){
                                    // -1000 falls into the handler's default branch, which redraws
                                    // the list on the UI thread.
                                    mHandler.sendEmptyMessage(-1000);
                                }
                            }
                        }
                    }
                }
            };
            MThreadManager.getInstant().run(loadRunnale);
        }
    }
    
    
    
    @Override
    public void onBackPressed() {
        // The poller notices the flag after its current sleep, so it ends within about a second.
        loadBreak = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Ended without back too: the poller stops with the screen.
        loadBreak = true;
        super.onDestroy();
    }
    
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Close buttons of the two dialogs, the code confirmation and the phone binding.
            case R.id.dcc_img_close:
            case R.id.dbp_img_close:
                DialogUtil.getI(this).dismiss();
                break;
    
            case R.id.lpai_btn_resend:{
                Item item = (Item) view.getTag();
                Util.copyText(this, item.mContent.getMcode());
                ToastUtil.getI(MinePartakeActivity.this).show(1, "已复制到剪贴板");
                break;}
            // Confirmation of the login tutorial: stores READ so later opens skip it, then checks
            // off the UI thread whether the package is installed and passes the result to
            // mHandler, which requests the code or reports the missing app.
            case R.id.dcc_btn_sure:{
                DialogUtil.getI(this).dismiss();
                sp.edit().putBoolean("READ", true).commit();
                view.setClickable(false);
                final String pkg = ((Item)view.getTag()).mContent.getmContent().getStype().getCpkg();
                MThreadManager.getInstant().run(new Runnable() {
                    @Override
                    public void run() {
                        int what = Util.isappinstalled(MinePartakeActivity.this, pkg) ? 1: -1 ;
                        mHandler.obtainMessage(what, view).sendToTarget();
                    }
                });
                break;}
                
            case R.id.dcc_btn_jc:
            // Both the dialog's tutorial button and the row's login-method text open the
            // explanation screen.
            case R.id.lpai_tv_login_method:{
                Intent intent = new Intent(this, ExplainActivity.class);
                startActivity(intent);
                break;}
            case R.id.lp_img_back:
                onBackPressed();
                break;

            case R.id.lp_img_customer:
                customer();
                break;

                
            // The confirm button's tag is the dialog's EditText. Empty input only changes the
            // hint, and an invalid number only shows a toast. A successful bind closes the dialog,
            // stores the phone on mUser and broadcasts the bind action.
            case R.id.dbp_btn_sure:{
                EditText et_conent = (EditText) view.getTag();
                final String bind_phone = et_conent.getText().toString();
                if(TextUtils.isEmpty(bind_phone)){
                    et_conent.setHint("不能为空");
                    et_conent.setHintTextColor(getResources().getColor(R.color.color_button));
                }else if(!MUtil.isMobileNO(bind_phone)){
                    ToastUtil.getI(this).show(2, "手机号不合法");
                }else{
                    view.setClickable(false);                    
                    OnOKNetDataEndListener listener = new OnOKNetDataEndListener() {
                        @Override
                        public void onEnd(Object object) {
                            view.setClickable(true);
                            if(object == null){
                                ToastUtil.getI(MinePartakeActivity.this).show(2, "绑定失败");
                            }else{
                                DataResult result = (DataResult) object;
                                if(result.getmState() == 1){
                                    DialogUtil.getI(MinePartakeActivity.this).dismiss();
                                    ToastUtil.getI(MinePartakeActivity.this).show(1, "绑定成功");
                                       mUser.setBphone(bind_phone);
                                       ReceiverUtil.I().sendBindPhoneReceiver(MinePartakeActivity.this, "com.calledor.bind.phone");
                                }else{
                                    ToastUtil.getI(MinePartakeActivity.this).show(2, result.getmTip());
                                }
                            }
                            
                        }
                    };
                    NetUtil.getI(this).bindPhone(DataResult.class, mUser.getToken(), bind_phone, listener );
                }
                break;}
            
            // Asks for a code without opening the app; success only confirms the sharer was
            // notified.
            case R.id.lpai_tv_reason:
                requstCode(view, false);
                break;
            case R.id.lpai_tv_copy_pass:{
                Item titem = (Item) view.getTag();                
                Util.copyText(this, titem.mContent.getmContent().getPass());
                ToastUtil.getI(MinePartakeActivity.this).show(1, "已复制到剪贴板");
                break;}
            // Keeps at most one row expanded. Another row opened earlier is hidden first, and
            // tapping the adapter's expanded row only closes it and clears it. Otherwise the
            // tapped row toggles, and its open flag mirrors the view's state on the entry itself.
            case R.id.lpai_img_more:{
                Item sitem = (Item) view.getTag();
                if(cItem != null){
                     if(cItem.expandView != sitem.expandView){
                         if(cItem.expandView.isOpened()){
                             cItem.expandView.hide();
                         }
                         cItem.mContent.open = false;
                     }
                }
                Item adapterItem = mAdapter.getExpandItem();
                if(adapterItem != null){
                    if(mAdapter.getExpandItem().expandView.isOpened()){
                        mAdapter.getExpandItem().expandView.hide();
                    }
                    mAdapter.getExpandItem().mContent.open = false;
                    if(sitem == adapterItem){
                        mAdapter.setExpandItem(null);
                        break;
                    }
                }
                if(sitem.expandView.isOpened()){
                    sitem.expandView.hide();
                    sitem.mContent.open = false;
                }else{
                    sitem.expandView.show();
                    sitem.mContent.open = true;
                }
                cItem = sitem;
                break;}
            // Deletes by the entry's aid, keeping the button disabled until the reply. On success
            // the entry is removed and the user's count lowered.
            case R.id.lpai_img_del:{
                view.setClickable(false);
                final Item item = (Item) view.getTag();
                OnOKNetDataEndListener listener = new OnOKNetDataEndListener() {
                    @Override
                    public void onEnd(Object object) {
                        view.setClickable(true);
                        if(object == null){
                            ToastUtil.getI(MinePartakeActivity.this).show(2, "删除失败");
                        }else{
                            DataResult obj = (DataResult) object;
                            if(obj.getmState() == 1){
                                ToastUtil.getI(MinePartakeActivity.this).show(1, "删除成功");
                                synchronized (mContents) { mContents.remove(item.mContent); }
                                // If the list is emptied and more pages remain, page is reset to 0
                                // and refetched, so the reply replaces the list; with no more
                                // pages the empty text shows instead.
                                if(mContents.size() == 0){
                                    tv_loading.setVisibility(View.VISIBLE);
                                    lay_content.setVisibility(View.GONE);
                                    if(!hasMore){
                                        tv_loading.setText("暂未参与共享");
                                    }else{
                                        tv_loading.setText("数据加载中");
                                        page = 0;
                                        NetUtil.getI(MinePartakeActivity.this).getPartakeByToken(clz_type, mUser.getToken(), page, pnum, MinePartakeActivity.this);
                                    }
                                }else{
                                    mAdapter.notifyDataSetChanged();
                                }
                                mUser.setPartake_count(mUser.getPartake_count()-1);
                                // Result code returned to the calling screen after a successful
                                // delete.
                                setResult(10022);
                            }else{
                                ToastUtil.getI(MinePartakeActivity.this).show(2, obj.getmTip());
                            }
                        }
                    }
                };
                NetUtil.getI(this).delPartake(DataResult.class, mUser.getToken(), item.mContent.getmContent().getAid(), listener);
                break;}
                
            case R.id.lpai_tv_open:{
                final Item oitem = (Item) view.getTag(); 
                final String pkg = oitem.mContent.getmContent().getStype().getCpkg();
                // Without a package name nothing can be opened.
                if(TextUtils.isEmpty(pkg)){
                    ToastUtil.getI(this).show(2, "打开应用时出错");
                    break;
                }
                // The account is copied first, so it can be pasted after the app opens.
                Util.copyText(this, oitem.mContent.getmContent().getAccount());
                // These cases open the app directly with no code request. For example mcount 3
                // opens at once, while mcount 2 with online 1 and imsg not -1 goes on to the
                // confirmation or code flow below.
                if(oitem.mContent.getmContent().getStype().getImsg() == -1 || oitem.mContent.getOnline()!= 1 || oitem.mContent.getMcount() > 2){
                    Util.openApp(this, pkg);
                    break;
                }
                boolean read = sp.getBoolean("READ", false);
                // Until the tutorial is confirmed, the confirm dialog comes first and receives the
                // row's Item for its button tag.
                if(!read){
                    String text = "\t\t为了节省您的时间，以及保证您能够正常登陆使用各种VIP,请您确认已经仔细看过了登陆教程?";
                    DialogUtil.getI(this).requestCodeConfirm(this, text, oitem);
                }else{
                    view.setClickable(false);
                    MThreadManager.getInstant().run(new Runnable() {
                        @Override
                        public void run() {
                            int what = Util.isappinstalled(MinePartakeActivity.this, pkg) ? 1: -1 ;
                            mHandler.obtainMessage(what, view).sendToTarget();
                        }
                    });
                }
                break;}
            default:
                break;
        }
    
    }
    
    /**
     * The footer is added as not selectable and holds the paging status text shown under the list.
     */
    private void addFooterView() {
         View view = LayoutInflater.from(this).inflate(R.layout.lay_footer_loading, null);        
         lv_content.addFooterView(view, null, false);
         tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
    }
    
    
    
    /**
     * True while a next-page request is pending; the scroll handler sets it and onEnd clears it,
     * which stops duplicate fetches.
     */
    private boolean loading = false;
    @Override
    public void onEnd(Object object) {
        this.loading = false;
        if(page == 0){
            if(object == null){
                tv_loading.setVisibility(View.VISIBLE);
                tv_loading.setText("获取数据异常,请重试");
            }else{
                DataResult obj = (DataResult) object;
                if(obj.getmState() == 1){
                    ArrayList<B_partake> contents = (ArrayList<B_partake>) obj.getmObj();
                    if(contents.size() == 0){
                        hasMore = false;
                        tv_loading.setVisibility(View.VISIBLE);
                        tv_loading.setText("暂未参与共享");
                    }else{
                        // With pnum 10, a first page of 7 rows sets hasMore false and shows the
                        // end text, while still showing the 7 rows.
                        if(contents.size() < pnum){
                            hasMore = false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        synchronized (mContents) {
                            mContents.clear();
                            mContents.addAll(contents);
                        }
                        mAdapter.notifyDataSetChanged();
                        lay_content.setVisibility(View.VISIBLE);
                        tv_loading.setVisibility(View.GONE);
                        page ++;
                    }
                }else{
                    tv_loading.setText(obj.getmTip());
                }
            }
            
        }else{
            if(object == null){
                tv_bottom_loading.setText("数据加载失败");
            }else{
                DataResult obj = (DataResult) object;
                if(obj.getmState() == 1){
                    ArrayList<B_partake> contents = (ArrayList<B_partake>) obj.getmObj();
                    // A short later page ends paging even when it is empty, so further scrolling
                    // sends nothing.
                    if(contents.size() < pnum){
                        hasMore = false;
                        tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                    }
                    if(contents.size() != 0){
                        synchronized (mContents) { mContents.addAll(contents); }
                        mAdapter.notifyDataSetChanged();
                        page ++;
                    }
                }else{
                    tv_bottom_loading.setText(obj.getmTip());
                }
            }
        }
    }

    
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // getCount includes the footer, so this fires once the footer row is visible and scrolling
        // has stopped.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {            
            if(hasMore && !loading){
                loading = true;
                NetUtil.getI(this).getPartakeByToken(clz_type, mUser.getToken(), page, pnum, this);
            }
        }
    }
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    
    /**
     * Row most recently toggled by the more button, kept so the next toggle can collapse it.
     */
    private Item cItem;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = view.getTag();
        if(obj != null && obj instanceof Item){
            Item item = (Item) obj;
            Intent intent = new Intent(this, ShareDetailActivity.class);
            intent.putExtra("DATA", item.mContent.getmContent());
            startActivity(intent);
        }
    }
}
