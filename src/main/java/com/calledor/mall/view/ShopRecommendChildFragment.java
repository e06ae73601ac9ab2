/*
 * Shows one category's recommendation screen: a header with an auto-advancing banner, category
 * grids, an activity image and a horizontal skill strip, above a paged product list with a loading
 * footer. set stores the O_type_index, and onCreateView inflates or reuses the view and calls
 * load, which either requests page 0 or restores products cached in the type's T_home. Responses
 * arrive in onEnd, which builds the header sections on the first page and appends later pages
 * requested when the list is scrolled to its footer. The banner loop runs on mHandler and the
 * static Contacts.BANNER_LOOP flag, pauses while touched and stops with the view. Banner, grid and
 * image taps all end in onClick(T_banner).
 */
package com.calledor.mall.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.activity.SBaseActivity;
import com.calledor.activity.WebActivity;
import com.calledor.bean.DataResult;
import com.calledor.mall.activity.WebProductActivity;
import com.calledor.mall.activity.WebTypeProductActivity;
import com.calledor.mall.adapter.BannerPagerApapter;
import com.calledor.mall.adapter.ShopChildAdapter;
import com.calledor.mall.adapter.ShopChildHeaderAdapter;
import com.calledor.mall.adapter.ShopHomeHeadTypeAdapter;
import com.calledor.mall.adapter.ShopSkillAdapter;
import com.calledor.mall.bean.O_type_index;
import com.calledor.mall.bean.Q_product;
import com.calledor.mall.bean.S_skill;
import com.calledor.mall.bean.T_banner;
import com.calledor.mall.bean.T_home;
import com.calledor.mall.bean.T_type_parent;
import com.calledor.util.Contacts;
import com.calledor.util.DepthPageTransformer;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.ViewPagerScroller;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShopRecommendChildFragment extends Fragment implements OKNetUtil.OnOKNetDataEndListener, AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener, BannerView.OnBannerTouchEventListener {

    /**
     * Blocks overlapping next-page requests; set before such a request and cleared at the start of
     * onEnd whatever the result.
     */
    boolean loading = false;
    /**
     * Captures the generic type DataResult<T_home> for parsing the home response; the anonymous
     * subclass is needed because generic types are erased at runtime.
     */
    Type clz_type = new TypeToken<DataResult<T_home>>() {
    }.getType();
    private View mView;
    private ListView gv_content;
    private TextView tv_loading;
    private TextView tv_bottom_loading;
    private BaseAdapter mAdapter;
    /**
     * Shared with ShopChildAdapter and refilled in place with clear/addAll, each change followed
     * by notifyDataSetChanged, so the adapter keeps seeing the same list.
     */
    private ArrayList<Q_product> mContents = new ArrayList<>();
    /**
     * Carries the paging state (page, pnum, hasMore, sort) and caches the loaded T_home, so a
     * recreated view can be refilled without a request.
     */
    private O_type_index mType;
    private View headView;
    private BannerView head_bv_banner;
    private LinearLayout head_lay_count;
    ShopHomeHeadTypeAdapter shopHomeHeadTypeAdapter;
    private BaseAdapter headerAdapter;
    private HeadGridView head_gv_type;
    private HeadGridView head_gv_btype;
    private ImageView head_img_activity;
    /**
     * Taken from the first getMbanners element on the first setActivityData call and kept
     * afterwards.
     */
    private T_banner middler_banner;

    private ProgressBar skill_pb_loading;
    private ImageView skill_img_more;
    private RecyclerView skill_view;
    private RelativeLayout skill_view_parent;
    /**
     * Each delivered message moves the banner one page with animation and posts the next 3000 ms
     * later, so the banner advances every three seconds while Contacts.BANNER_LOOP stays true;
     * once the flag is cleared the chain does not repost.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Contacts.BANNER_LOOP) {
                head_bv_banner.setCurrentItem(head_bv_banner.getCurrentItem() + 1, true);
                mHandler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    };

    public ShopRecommendChildFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // mView survives onDestroyView, so a recreated view returns the same hierarchy; it must
        // first leave its old parent because a View can have only one parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            if (mType != null) load(mType);
            // The loop stopped with the old view; the banner moves on again.
            startLoop();
        } else {
            mView = inflater.inflate(R.layout.lay_shop_child, null);
            gv_content = (ListView) mView.findViewById(R.id.lsoc_gv_content);
            tv_loading = (TextView) mView.findViewById(R.id.lsoc_tv_loading);
            gv_content.setOnScrollListener(this);
            gv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Only rows tagged with a ShopChildAdapter.Item open a detail page through the
                    // hosting SBaseActivity; other clicks are ignored.
                    Object obj = view.getTag();
                    if (obj != null && obj instanceof ShopChildAdapter.Item) {
                        ShopChildAdapter.Item clickItem = (ShopChildAdapter.Item) obj;
                        SBaseActivity activity = (SBaseActivity) getActivity();
                        activity.goDetail(clickItem.product);
                    }
                }
            });
            // Header and footer are added before setAdapter, which older ListView versions
            // require; the header shifts every position by one, so the click handler reads the row
            // tag rather than the position.
            addFooterView();
            addHeaderView();
            mAdapter = new ShopChildAdapter(getContext(), mContents);
            gv_content.setAdapter(mAdapter);
            if (mType != null) load(mType);
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        // The banner's loop ends with its view, so a later screen's banner can start its own.
        stopLoop();
        super.onDestroyView();
    }

    /**
     * Only stores the category; nothing loads until onCreateView runs with mType set.
     */
    public void set(O_type_index type) {
        this.mType = type;
    }

    /**
     * Without a cached T_home, page is reset to 0 so onEnd treats the response as a fresh load;
     * with a cache, the list is rebuilt from the cached products, which onEnd keeps in step with
     * every appended page, and the end text is restored if nothing more remains.
     */
    private void load(O_type_index type) {
        this.mType = type;
        if (mType.getmHome() == null) {
            mType.page = 0;
            tv_loading.setText("正在加载中");
            tv_loading.setVisibility(View.VISIBLE);
            NetUtil.getI(getContext()).getDataByURL(clz_type, mType.getOurl(), mType.page, mType.pnum, mType.sort, 1, this);
        } else {
            mContents.clear();
            mContents.addAll(mType.getmHome().getrProducts());
            tv_loading.setVisibility(View.GONE);
            if (!mType.hasMore) tv_bottom_loading.setText("^_^  没有更多了  ^_^");
            mAdapter.notifyDataSetChanged();
        }
    }

    private void addFooterView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lay_footer_loading, null);
        // Passing isSelectable false keeps the footer from receiving item clicks; its text reports
        // errors and the end of data.
        gv_content.addFooterView(view, null, false);
        tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
    }

    private void addHeaderView() {
        headView = LayoutInflater.from(getContext()).inflate(R.layout.lay_shop_home_header, null);
        gv_content.addHeaderView(headView, null, false);
        head_bv_banner = (BannerView) headView.findViewById(R.id.lshh_vp_icon);
        head_gv_type = (HeadGridView) headView.findViewById(R.id.lshh_gv_content);
        head_lay_count = (LinearLayout) headView.findViewById(R.id.lshh_baner_count);
        head_img_activity = (ImageView) headView.findViewById(R.id.lshh_img_activity);
        head_gv_btype = (HeadGridView) headView.findViewById(R.id.lshh_gv_banner_type);

        skill_view = (RecyclerView) headView.findViewById(R.id.lshh_rc_skill);
        skill_view_parent = (RelativeLayout) headView.findViewById(R.id.lshh_rl_skill);
        skill_pb_loading = (ProgressBar) headView.findViewById(R.id.lshh_skill_pb_loading);
        skill_img_more = (ImageView) headView.findViewById(R.id.lshh_skill_img_more);
    }

    /**
     * One dot per banner, each size by size pixels with a left margin of 70% of size truncated,
     * e.g. 20 px gives a 14 px gap; child index i stands for banner i.
     */
    private void addBannerCount(ArrayList<T_banner> bitems) {
        int size = getResources().getDimensionPixelOffset(R.dimen.banner_count_size);
        int space = (int) (size * 0.7);
        for (int i = 0; i < bitems.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setBackgroundResource(R.drawable.icon_cartquan);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(space, 0, 0, 0);
            tv.setWidth(size);
            tv.setHeight(size);
            head_lay_count.addView(tv, lp);
        }
    }

    /**
     * Starting at item size * 20 and mapping each selected page to position % size keeps dot and
     * page aligned: with 3 banners the pager starts at 60, 60 % 3 = 0 matches
     * setBannerCountSelection(0), and one tick later page 61 lights dot 1.
     */
    private void setBannerData() {
        BannerPagerApapter bannerPagerApapter = new BannerPagerApapter(getContext(), mType.getmHome().getBanners());
        bannerPagerApapter.setOnClickListener(this);
        head_bv_banner.setOnBannerTouchEventListener(this);
        head_bv_banner.setPageTransformer(true, new DepthPageTransformer());
        head_bv_banner.setAdapter(bannerPagerApapter);
        ViewPagerScroller scroller = new ViewPagerScroller(getContext());
        scroller.initViewPagerScroller(head_bv_banner);
        addBannerCount(mType.getmHome().getBanners());
        final int size = mType.getmHome().getBanners().size();
        setBannerCountSelection(0);
        head_bv_banner.setCurrentItem(size * 20);
        head_bv_banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setBannerCountSelection(position % size);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        startLoop();
    }

    /**
     * Does nothing while the flag is already set, so repeated calls from touch release, view
     * recreation or new data never post a second chain; because the flag is static, a set value
     * from elsewhere also leaves this call without effect.
     */
    public void startLoop() {
        if (!Contacts.BANNER_LOOP) {
            Contacts.BANNER_LOOP = true;
            if (getActivity() != null && !getActivity().isFinishing() && mHandler != null) {
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    }

    /**
     * The flag is cleared unconditionally so a message being handled will not repost; the queued
     * message is dropped only while the activity is still live.
     */
    public void stopLoop() {
        Contacts.BANNER_LOOP = false;
        if (getActivity() != null && !getActivity().isFinishing() && mHandler != null) {
            mHandler.removeMessages(1);
        }
    }

    private View b_count_view;

    /**
     * Restores the normal background on the previously lit dot and highlights the dot at position,
     * which is expected in 0 to size - 1 as produced by the modulo in setBannerData.
     */
    public void setBannerCountSelection(int position) {
        if (head_lay_count != null) {
            if (b_count_view != null)
                b_count_view.setBackgroundResource(R.drawable.icon_cartquan);
            b_count_view = head_lay_count.getChildAt(position);
            b_count_view.setBackgroundResource(R.drawable.icon_lunbo_h);
        }
    }

    /**
     * Each cell's tag holds a ShopChildHeaderAdapter.Item whose child is treated as a T_banner, so
     * a tap navigates through onClick(T_banner) like a banner.
     */
    private void setTypeChildData() {
        ArrayList<T_type_parent> temp = (ArrayList<T_type_parent>) (ArrayList) mType.getmHome().getTypeChilds();
        headerAdapter = new ShopChildHeaderAdapter(getContext(), temp);
        head_gv_type.setAdapter(headerAdapter);
        head_gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object obj = view.getTag();
                if (obj != null) {
                    ShopChildHeaderAdapter.Item holder = (ShopChildHeaderAdapter.Item) obj;
                    onClick(((T_banner) holder.child));
                }
            }
        });
    }

    /**
     * Tags the image with its banner so onClick(View) can read it back.
     */
    private void setActivityData() {
        if (middler_banner == null) {
            middler_banner = mType.getmHome().getMbanners().get(0);
        }
        Glide.with(getContext()).load(middler_banner.getIcon()).centerCrop().placeholder(R.drawable.mall_loading).into(head_img_activity);
        head_img_activity.setTag(middler_banner);
        head_img_activity.setOnClickListener(this);
    }

    private void setBannerTypeData() {
        shopHomeHeadTypeAdapter = new ShopHomeHeadTypeAdapter(getContext(), mType.getmHome().getBannerTypes());
        head_gv_btype.setAdapter(shopHomeHeadTypeAdapter);
        head_gv_btype.setOnItemClickListener(this);
    }

    /**
     * skill_has_more stops requests after a short page, skill_loading blocks overlapping requests,
     * and skill_page is the next page to ask for, starting at 1 while the first items come from
     * the home data.
     */
    private boolean skill_has_more = true;
    private boolean skill_loading = false;
    private int skill_page = 1;
    Type skill_clz_type = new TypeToken<DataResult<ArrayList<S_skill>>>() {
    }.getType();

    /**
     * The same skills list is handed to the adapter and grown in place by the scroll listener, so
     * notifyDataSetChanged is enough to show new items.
     */
    private void setSkillData(final ArrayList<S_skill> skills) {
        skill_view.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        skill_view.setLayoutManager(layoutManager);
        skill_view.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // load the next page once the last item is visible
                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                        // With one span the array has one entry; adding one turns the last visible
                        // index into a count, e.g. index 9 with 10 skills gives 10 ==
                        // skills.size(), so a request is made only when the strip rests with its
                        // last item showing.
                        int[] lastVisibleItem = layoutManager.findLastVisibleItemPositions(null);
                        int lastVisiblePos = lastVisibleItem[lastVisibleItem.length - 1] + 1;
                        if (lastVisiblePos == skills.size()) {
                            if (skill_has_more && !skill_loading) {
                                // The progress bar replaces the more icon during the request; the
                                // callback swaps them back first, whether or not data came back.
                                skill_loading = true;
                                skill_pb_loading.setVisibility(View.VISIBLE);
                                skill_img_more.setVisibility(View.INVISIBLE);
                                NetUtil.getI(getContext()).getSkillProduct(skill_clz_type, skill_page, mType.pnum, new OKNetUtil.OnOKNetDataEndListener() {
                                    @Override
                                    public void onEnd(Object object) {
                                        skill_loading = false;
                                        skill_pb_loading.setVisibility(View.INVISIBLE);
                                        skill_img_more.setVisibility(View.VISIBLE);
                                        if (object != null) {
                                            DataResult result = (DataResult) object;
                                            if (result.getmState() == 1) {
                                                ArrayList<S_skill> temp = (ArrayList<S_skill>) result.getmObj();
                                                // A page shorter than mType.pnum is taken as the
                                                // last: with pnum 10 and 4 items returned, those 4
                                                // are still added but no further request follows.
                                                if (temp.size() < mType.pnum) {
                                                    skill_has_more = false;
                                                }
                                                skills.addAll(temp);
                                                shopSkillAdapter.notifyDataSetChanged();
                                                skill_page++;
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        skill_view.setAdapter(shopSkillAdapter = new ShopSkillAdapter(getContext(), skills, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object obj = view.getTag();
                if (obj != null) {
                    ShopSkillAdapter.SkillHolder holder = (ShopSkillAdapter.SkillHolder) obj;
                    SBaseActivity activity = (SBaseActivity) getActivity();
                    activity.goDetail(holder.skill.getScurl());
                }
            }
        }));
    }

    ShopSkillAdapter shopSkillAdapter = null;

    /**
     * Handles both first-page and next-page responses; mType.page tells them apart, since only a
     * successful response moves it past 0.
     */
    @Override
    public void onEnd(Object object) {
        loading = false;
        if (mType != null) {
            if (mType.page == 0) {
                // On a null response page stays 0 and mHome stays null, so the next load starts
                // over.
                if (object == null) {
                    tv_loading.setVisibility(View.VISIBLE);
                    tv_loading.setText("获取数据异常,请重试");
                } else {
                    DataResult obj = (DataResult) object;
                    if (obj.getmState() == 1) {
                        T_home temp = (T_home) obj.getmObj();
                        // Caching the home on mType lets load restore this screen later without a
                        // request.
                        mType.setmHome(temp);
                        if (mType.getmHome() == null) {
                            tv_loading.setVisibility(View.VISIBLE);
                            tv_loading.setText("暂无相关推荐产品");
                        } else {
                            tv_loading.setVisibility(View.GONE);
                            gv_content.setVisibility(View.VISIBLE);
                            // Each section is built only when its data is non-empty; the activity
                            // image, banner-type grid and skill strip are hidden otherwise.
                            if (temp.getBanners() != null && temp.getBanners().size() > 0)
                                setBannerData();
                            if (temp.getTypeChilds() != null && temp.getTypeChilds().size() > 0)
                                setTypeChildData();
                            if (temp.getMbanners() != null && temp.getMbanners().size() > 0) {
                                head_img_activity.setVisibility(View.VISIBLE);
                                setActivityData();
                            } else {
                                head_img_activity.setVisibility(View.GONE);
                            }
                            if (temp.getBannerTypes() != null && temp.getBannerTypes().size() > 0) {
                                head_gv_btype.setVisibility(View.VISIBLE);
                                setBannerTypeData();
                            } else {
                                head_gv_btype.setVisibility(View.GONE);
                            }
                            if (temp.getSproducts() != null && temp.getSproducts().size() > 0) {
                                skill_view_parent.setVisibility(View.VISIBLE);
                                setSkillData(temp.getSproducts());
                            } else {
                                skill_view_parent.setVisibility(View.GONE);
                            }
                            // An empty first page leaves mContents as it was and reports the
                            // absence in the footer.
                            if (temp.getrProducts().size() > 0) {
                                mContents.clear();
                                mContents.addAll(temp.getrProducts());
                            } else {
                                tv_bottom_loading.setText("暂无相关推荐产品");
                            }
                            mAdapter.notifyDataSetChanged();
                            // Fewer products than mType.pnum mark the end: with pnum 20 and 12
                            // products, hasMore becomes false and onScrollStateChanged stops
                            // asking.
                            if (temp.getrProducts().size() < mType.pnum) {
                                mType.hasMore = false;
                                tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                            }
                            mType.page++;
                        }
                    } else {
                        tv_loading.setVisibility(View.VISIBLE);
                        tv_loading.setText(obj.getmTip());
                    }
                }
            } else {
                // Appending to both mContents and the cached home products lets a later load show
                // every page fetched so far; page advances only when items arrived.
                if (object == null) tv_bottom_loading.setText("数据加载失败");
                else {
                    DataResult obj = (DataResult) object;
                    if (obj.getmState() == 1) {
                        T_home temp = (T_home) obj.getmObj();
                        if (temp.getrProducts().size() < mType.pnum) {
                            mType.hasMore = false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        if (temp.getrProducts().size() != 0) {
                            mContents.addAll(temp.getrProducts());
                            mType.getmHome().getrProducts().addAll(temp.getrProducts());
                            mAdapter.notifyDataSetChanged();
                            mType.page++;
                        }
                    } else tv_bottom_loading.setText(obj.getmTip());
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // getCount includes the header and footer, so this fires when the footer becomes visible.
        // loading blocks duplicate requests until onEnd resets it.
        if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1 && mType.hasMore && !loading) {
            loading = true;
            NetUtil.getI(getContext()).getDataByURL(clz_type, mType.getOurl(), mType.page, mType.pnum, mType.sort, 1, this);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * -1 opens WebProductActivity, 1 opens WebActivity with CALLBACK and SRC extras, 2 opens
     * WebTypeProductActivity; any other getTweb value leaves intent null and the tap does nothing.
     * Each opened activity gets the banner's name as TITLE and its url as URL.
     */
    public void onClick(T_banner banner) {
        Intent intent = null;
        switch (banner.getTweb()) {
            case -1:
                intent = new Intent(getContext(), WebProductActivity.class);
                break;
            case 1:
                intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("CALLBACK", "");
                intent.putExtra("SRC", true);
                break;
            case 2:
                intent = new Intent(getContext(), WebTypeProductActivity.class);
                break;
        }
        if (intent != null) {
            intent.putExtra("TITLE", banner.getName());
            intent.putExtra("URL", banner.getUrl());
            startActivity(intent);
        }
    }

    /**
     * Banner pages carry a BannerPagerApapter.Item tag, while the activity image carries the
     * T_banner set in setActivityData.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lvbi_lay_parent:
                BannerPagerApapter.Item bannerItem = (BannerPagerApapter.Item) view.getTag();
                onClick(bannerItem.banner);
                break;
            case R.id.lshh_img_activity:
                onClick((T_banner) view.getTag());
                break;
        }
    }

    /**
     * Registered only on head_gv_btype in setBannerTypeData; the cell's tag supplies the banner to
     * open.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ShopHomeHeadTypeAdapter.Item item = (ShopHomeHeadTypeAdapter.Item) view.getTag();
        onClick(item.banner);
    }

    /**
     * The banner stays still while held: a press stops the loop and the release restarts it; other
     * actions leave it unchanged.
     */
    @Override
    public void onTouch(int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                stopLoop();
                break;
            case MotionEvent.ACTION_UP:
                startLoop();
                break;
        }
    }
}
