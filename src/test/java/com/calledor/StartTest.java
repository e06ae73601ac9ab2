package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.calledor.view.HomeFragment;
import com.calledor.view.MineFragment;
import com.calledor.view.ShareFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start: the splash reaches the main screen, whose bottom tabs show their fragments. */
public class StartTest extends AppCase {

    @Test
    public void splashOpensMainAndTabsSwitch() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        waitFor(() -> {
            idleFor(1);
            return shadowOf(launch).peekNextStartedActivity() != null;
        });
        Intent next = started(launch);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(visible(main) instanceof HomeFragment);
        main.findViewById(R.id.bv_ll_share).performClick();
        waitFor(() -> visible(main) instanceof ShareFragment);
        main.findViewById(R.id.bv_ll_mine).performClick();
        waitFor(() -> visible(main) instanceof MineFragment);
        main.findViewById(R.id.bv_ll_home).performClick();
        waitFor(() -> visible(main) instanceof HomeFragment);
        assertFalse(main.isFinishing());
    }

    /** The bottom tab's fragment now shown. */
    static Fragment visible(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (isTab(f) && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private static boolean isTab(Fragment f) {
        return f instanceof HomeFragment || f instanceof ShareFragment || f instanceof MineFragment;
    }
}
