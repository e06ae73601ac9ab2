/*
 * Lets the user pick an avatar from a grid built from Contacts.ICONS and stores the chosen
 * position on the user object. onCreate turns each resource id into an Icon that remembers its
 * index, grid taps move the single selection and refresh the adapter, and the confirm label writes
 * the index to the user, sets result 10003 and finishes.
 */
package com.calledor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.R;
import com.calledor.adapter.IconAdapter;
import com.calledor.share.bean.D_user;
import com.calledor.util.Contacts;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;

import java.util.ArrayList;

public class IconActivity extends SBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    @Iview(value = R.id.li_img_back)
    private ImageView img_back;

    @Iview(value = R.id.li_tv_sure)
    private TextView tv_sure;

    @Iview(value = R.id.li_gv_content)
    public GridView mGridView;
    /**
     * The currently selected icon, or null until the first tap.
     */
    private Icon mIcon;
    private IconAdapter mAdapter;
    D_user mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_icon);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        ArrayList<Icon> icons = new ArrayList<>();
        for (int i = 0; i < Contacts.ICONS.length; i++) {
            Icon vicon = new Icon();
            vicon.resId = Contacts.ICONS[i];
            vicon.iIndex = i;
            icons.add(vicon);
        }
        mGridView.setAdapter(mAdapter = new IconAdapter(this, icons));
        mGridView.setOnItemClickListener(this);
        mUser = getUser_2();
    }

    @Override
    public void setListener() {
        tv_sure.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing the previous choice first keeps at most one icon checked. A tap on icon 3 after
        // icon 1 leaves only icon 3 checked. Tapping the icon already selected clears it and then
        // toggles it back on, so it stays selected.
        if (mIcon != null)
            mIcon.ischeck = false;
        // The tapped cell's tag holds the adapter's IconAdapter.Item, whose icon is the one
        // toggled.
        IconAdapter.Item item = (IconAdapter.Item) view.getTag();
        item.icon.ischeck = !item.icon.ischeck;
        mIcon = item.icon;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.li_img_back) {
            onBackPressed();
        } else {
            // Any tap other than the back arrow lands here; with the listeners set in setListener,
            // that is the confirm label.
            if (mIcon != null && mIcon.ischeck) {
                mUser.setIcon(mIcon.iIndex);
                setResult(10003);
                finish();
            } else {
                ToastUtil.getI(this).show(2, "请选择头像");
            }
        }
    }

    private void notifyDataSetChanged(int index) {
        // Refreshes one cell by converting the index to a child position relative to the first
        // visible cell: with cells 6 to 11 on screen, index 8 rebinds child 2. An index off screen
        // is skipped.
        int visiblePosition = mGridView.getFirstVisiblePosition();
        int lasPosition = mGridView.getLastVisiblePosition();
        if (index >= visiblePosition && index <= lasPosition) {
            View view = mGridView.getChildAt(index - visiblePosition);
            mAdapter.getView(index, view, mGridView);
        }
    }

    public class Icon {
        public int resId;
        public boolean ischeck = false;
        public int iIndex;

    }
}
