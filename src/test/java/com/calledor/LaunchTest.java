package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calledor.bean.DataResult;
import com.calledor.util.NetUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;


/** The splash checks permissions and the stored token, then opens MainActivity after 2 s. */
public class LaunchTest extends AppCase {

    /** Grants the permissions; one request first keeps the JVM's network set-up out of the timing. */
    private static void grant() {
        grantStartPermissions();
        call(l -> NetUtil.getI(app()).loginByToken(DataResult.class, "warm-up", l));
    }

    /** The wall time at which the splash's check began (its stime), 0 before. */
    private static long began(LaunchActivity launch) {
        try {
            Field stime = LaunchActivity.class.getDeclaredField("stime");
            stime.setAccessible(true);
            return stime.getLong(launch);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void idleMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Asserts the splash is still up 1 s and 1.999 s after its check began, and has opened
     * MainActivity and closed at 2 s. The app times the check on the wall clock, so the wall time
     * already spent counts; the rest passes on the looper's clock.
     */
    private static void opensMainAfterTwoSeconds(LaunchActivity launch) {
        waitFor(() -> began(launch) > 0);
        long spent = System.currentTimeMillis() - began(launch), idled = 0;
        for (long at : new long[]{1000, 1999}) {
            if (at > spent + idled) {
                idleMs(at - spent - idled);
                idled = at - spent;
                assertNull(shadowOf(launch).peekNextStartedActivity());
                assertFalse(launch.isFinishing());
            }
        }
        // the app's own share of the wall time may be less than spent: at most 2 s in all
        idleMs(2000 - idled);
        Intent next = started(launch);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void storedTokenSignsInAndMainOpensAfterTwoSeconds() {
        grant();
        String token = SERVER.token("13800000003");
        prefs().edit().putString("token", token).commit();
        LaunchActivity launch = open(LaunchActivity.class);
        waitFor(() -> app().getUser_2() != null);
        assertEquals("13800000003", app().getUser_2().getRealPhone());
        assertEquals(token, prefs().getString("token", null));
        opensMainAfterTwoSeconds(launch);
    }

    @Test
    public void badOrUncheckedTokenIsClearedAndMainStillOpens() throws Exception {
        grant();
        // a token the server does not know
        prefs().edit().putString("token", "no-such-token").commit();
        LaunchActivity launch = open(LaunchActivity.class);
        waitFor(() -> "".equals(prefs().getString("token", null)));
        assertNull(app().getUser_2());
        opensMainAfterTwoSeconds(launch);

        // the network fails: the check ends with null
        prefs().edit().putString("token", SERVER.token("13800000003")).commit();
        watch("quickLogin", Integer.MAX_VALUE);
        LaunchActivity offline = open(LaunchActivity.class);
        waitFor(() -> "".equals(prefs().getString("token", null)));
        assertNull(app().getUser_2());
        opensMainAfterTwoSeconds(offline);

        // no token at all
        LaunchActivity plain = open(LaunchActivity.class);
        opensMainAfterTwoSeconds(plain);
    }

    @Test
    public void refusedPermissionToastsAndExits() {
        LaunchActivity launch = open(LaunchActivity.class);
        ShadowActivity.PermissionsRequest req = shadowOf(launch).getLastRequestedPermission();
        assertNotNull(req);
        launch.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("获取权限失败", toast());
        assertTrue(launch.isFinishing());
        idleFor(3);
        // the only screen it started is the permission request
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(launch).getAction());
        assertNull(started(launch));
    }
}
