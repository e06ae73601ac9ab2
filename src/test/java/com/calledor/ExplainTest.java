/*
 * Tests the tutorial video screen by letting VideoView's real code drive Robolectric's MediaPlayer
 * shadow. Scripted MediaInfo timelines are registered under the video's URL before the screen
 * opens. surfaceShown fires the surface callbacks that VideoView needs before it prepares its
 * player, and idleFor moves the clock through each scripted event. One test plays to the end and
 * replays. The other scripts an error after the first frame and checks the toast, the retry text
 * and a second, healthy play.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.calledor.activity.ExplainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/**
 * The tutorial video: the real VideoView plays through Robolectric's MediaPlayer shadow
 * (the shadow below replaces Robolectric's VideoView shadow, which plays nothing).
 */
@Config(shadows = ExplainTest.ShadowPlayingVideoView.class)
public class ExplainTest extends AppCase {

    /** The URL ExplainActivity plays. */
    private static final DataSource VIDEO = DataSource.toDataSource("http://media.example/explain.mp4");

    /** Runs VideoView's own code; only SurfaceView's holder stays Robolectric's. */
    @Implements(VideoView.class)
    public static class ShadowPlayingVideoView extends ShadowSurfaceView {
    }

    @Test
    public void mineOpensTheTutorialWhichPlaysAndOffersReplay() {
        // A 3000 ms clip with a 200 ms preparation delay. The rendering-start info is what hides
        // the loading text.
        MediaInfo media = new MediaInfo(3000, 200);
        media.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // The timeline is keyed by data source, so VIDEO must be exactly the URL the activity
        // plays.
        ShadowMediaPlayer.addMediaInfo(VIDEO, media);
        MainActivity main = open(MainActivity.class);
        click(mineTab(main).getView(), R.id.lw_btn_explain);
        ExplainActivity explain = open(ExplainActivity.class, started(main));
        TextView loading = explain.findViewById(R.id.le_tv_loading);
        View replay = explain.findViewById(R.id.le_btn_reload);
        assertEquals("教程正在加载中", loading.getText().toString());
        // Until a surface exists, VideoView does not open its player, so nothing would play.
        surfaceShown(explain);
        idleFor(1);
        VideoView video = explain.findViewById(R.id.le_vv_content);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, replay.getVisibility());
        // The replay button is expected only once playback has completed.
        idleFor(3);
        assertEquals(View.VISIBLE, replay.getVisibility());

        replay.performClick();
        idleFor(1);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, replay.getVisibility());
    }

    @Test
    public void failureAfterTheFirstFrameOffersRetryWhichPlaysAgain() {
        MediaInfo broken = new MediaInfo(3000, 200);
        // fails after its first frame hid the loading text
        broken.scheduleInfoAtOffset(50, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        broken.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(VIDEO, broken);
        ExplainActivity explain = open(ExplainActivity.class);
        surfaceShown(explain);
        idleFor(1);
        // The toast is checked before the alert, so the screen reports the error even while
        // VideoView's own dialog is up.
        assertEquals("教程播放失败", toast());
        // VideoView's own error alert; its button ends the playback
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1);
        TextView loading = explain.findViewById(R.id.le_tv_loading);
        assertEquals("加载失败,点击重试", loading.getText().toString());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, explain.findViewById(R.id.le_btn_reload).getVisibility());

        // The retry plays the same URL again, so a healthy timeline replaces the broken one under
        // that key before the tap.
        MediaInfo media = new MediaInfo(3000, 200);
        media.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(VIDEO, media);
        loading.performClick();
        // Read before idling, so the tap must reset the text at once.
        assertEquals("教程正在加载中", loading.getText().toString());
        idleFor(1);
        assertTrue(((VideoView) explain.findViewById(R.id.le_vv_content)).isPlaying());
        assertEquals(View.GONE, loading.getVisibility());
    }

    /** The window shows the video's surface, as the system does once the screen is drawn. */
    private static void surfaceShown(ExplainActivity explain) {
        ShadowPlayingVideoView shadow = Shadow.extract(explain.findViewById(R.id.le_vv_content));
        SurfaceHolder holder = shadow.getFakeSurfaceHolder();
        // The callbacks are copied first because a callback may change the holder's list while it
        // runs, which would break iteration over the live list.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadow.getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(holder);
        }
    }
}
