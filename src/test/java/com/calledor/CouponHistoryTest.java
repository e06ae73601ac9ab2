/*
 * Gives one owner 31 coupon records: the registration bonus plus 30 accepted invites, each from a
 * fresh user. It then opens the coupon history as that owner. The checks cover the first page of
 * 30, newest first, and the scroll to the end that brings the 31st, oldest record with the end
 * footer.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.calledor.bean.DataResult;
import com.calledor.share.activity.CyqHistoryActivity;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;

import org.junit.Test;

/** Coupon history (CyqHistoryActivity, CyqAdapter). */
public class CouponHistoryTest extends AppCase {

    @Test
    public void recordsComeThirtyAPage() {
        D_user owner = newUser("123456"); // 注册赠送 +5
        for (int i = 0; i < 30; i++) { // each accepted invite gives the owner +1
            D_user friend = newUser("123456");
            call(l -> NetUtil.getI(app()).invite(DataResult.class, friend.getToken(), owner.getIvcode(), l));
        }
        app().setUser(owner);
        CyqHistoryActivity a = open(CyqHistoryActivity.class);
        ListView lv = a.findViewById(R.id.lp_lv_content);
        // The ListView count includes the footer row, so 31 means a full first page of 30 records.
        waitFor(() -> lv.getCount() == 31); // 30 rows and the footer
        String first = texts(lv.getChildAt(0));
        assertTrue(first, first.contains("邀请好友") && first.contains("+1张参与券") && first.contains("刚刚"));
        TextView footer = a.findViewById(R.id.lfl_tv_loading);
        assertTrue(!footer.getText().toString().contains("没有更多了"));

        scrollToEnd(lv);
        // 31 records plus the footer. The new one is the registration bonus, the oldest.
        waitFor(() -> lv.getCount() == 32);
        assertEquals("^_^  没有更多了  ^_^", footer.getText().toString());
        // Row 30 is built straight from the adapter, since it may be off screen and have no child
        // view to read.
        String last = texts(lv.getAdapter().getView(30, null, lv));
        assertTrue(last, last.contains("注册赠送") && last.contains("+5张参与券"));
    }
}
