package com.calledor.share.bean;

import com.calledor.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * c_共享平台 (terrace). The public fields are client-only state (paging, sort, row cache,
 * selection): transient, so Gson neither reads nor writes them and their initializers hold.
 */
public class C_terrace implements Serializable {

    /**
     * Fixed id: changing it breaks reading previously serialized objects.
     */
    private static final long serialVersionUID = 1L;

    //平台ID
    private int cid;
    //平台名
    private String name;
    //人数上限; <=0 always a tab, <0 cannot be removed
    private int mnum;
    //1 = default tab
    private int recommend;
    //图标地址
    private String icon;
    //平台应用包名
    private String cpkg;
    //1 = SMS-code flow, -1 = no code request
    private int imsg;

    //选中 (type dialog)
    public transient boolean isChecked = false;
    //已加载的条目
    public transient ArrayList<A_content> mContents = new ArrayList<>();
    //下一页
    public transient int page = 0;
    public transient int pnum = 10;
    public transient boolean hasMore = true;
    /**
     * Sort arrows for time, price and cnum; exactly one *_sel. SortView writes into it.
     */
    public transient int[] mSorts_img = {R.drawable.down_sel, R.drawable.down, R.drawable.down};
    /**
     * Sort code 2*i + (down ? 1 : 2); 1 = time down, matching mSorts_img.
     */
    public transient int mSort = 1;

    /**
     * Back to the first page after a sort change; mSort and the arrows stay.
     */
    public void reset() {
        page = 0;
        hasMore = true;
        mContents.clear();
    }

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public int getMnum() {
        return mnum;
    }

    public int getRecommend() {
        return recommend;
    }

    public String getIcon() {
        return icon;
    }

    public String getCpkg() {
        return cpkg;
    }

    public int getImsg() {
        return imsg;
    }
}
