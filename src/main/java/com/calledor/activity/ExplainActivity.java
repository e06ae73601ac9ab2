/*
 * Plays one tutorial video from a fixed remote address in a VideoView and manages the loading,
 * replay and retry states around it. onCreate wires three listeners: the prepared player's info
 * listener hides the loading text when frames start rendering, the error listener records a
 * failure in the error flag, and the completion listener reads that flag to choose between a retry
 * prompt and a replay button. onClick clears the flag and restarts playback for either choice, and
 * onBackPressed suspends the player before the screen closes.
 */
package com.calledor.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calledor.R;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;

public class ExplainActivity extends SBaseActivity implements View.OnClickListener {

    @Iview(value = R.id.lt_tv_title)
    private TextView tv_title;
    @Iview(value = R.id.lt_img_back)
    private ImageView img_back;

    @Iview(value = R.id.le_btn_reload)
    private Button btn_reload;
    @Iview(value = R.id.le_vv_content)
    private VideoView vv_content;
    @Iview(value = R.id.le_tv_loading)
    private TextView tv_loading;
    /**
     * Set only by the error listener and cleared by both restart paths in onClick; the completion
     * listener reads it to tell a failed playback from one that reached the end.
     */
    private boolean error = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_explain);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        tv_title.setText("示例(爱奇艺)");
        //设置视频播放路径
        Uri uri = Uri.parse("http://media.example/explain.mp4");
        vv_content.setVideoURI(uri);
        // 启动
        vv_content.requestFocus();
        vv_content.start();
        //监听视频是否播放完成
        vv_content.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // An error reaches this method too, because the error listener returns false; the
                // flag decides whether to offer a retry through the loading text or a plain replay
                // button.
                if (error) {
                    tv_loading.setText("加载失败,点击重试");
                    tv_loading.setVisibility(View.VISIBLE);
                    // The loading text becomes clickable only here, so onClick's le_tv_loading
                    // case can run only after a failure.
                    tv_loading.setOnClickListener(ExplainActivity.this);
                    btn_reload.setVisibility(View.GONE);
                }else{
                    btn_reload.setVisibility(View.VISIBLE);
                }
            }
        });
        vv_content.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // Clearing the background once the first frame renders lets the video
                            // frames show through.
                            vv_content.setBackgroundColor(Color.TRANSPARENT);
                            tv_loading.setVisibility(View.GONE);
                            return true;
                        }
                        return false;
                    }
                });
            }
        });
        vv_content.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtil.getI(ExplainActivity.this).show(2, "教程播放失败");
                error = true;
                // Returning false leaves the error unhandled, which is what brings the completion
                // listener into play.
                return false;
            }
        });
    }

    @Override
    public void setListener() {
        super.setListener();
        img_back.setOnClickListener(this);
        btn_reload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lt_img_back:
                onBackPressed();
                break;
            case R.id.le_btn_reload:
                error = false;
                vv_content.start();
                // Hides the replay button that was tapped; start() on a completed player plays the
                // video again from the beginning.
                v.setVisibility(View.GONE);
                break;
            case R.id.le_tv_loading:
                error = false;
                tv_loading.setText("教程正在加载中");
                // Dropping the listener keeps repeated taps from reopening the video while this
                // attempt loads; the completion listener attaches it again if this attempt also
                // fails.
                v.setOnClickListener(null);
                // After an error start() alone plays nothing; resume() opens the video again.
                vv_content.resume();
                vv_content.start();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // suspend() releases the underlying player before the activity finishes.
        vv_content.suspend();
        super.onBackPressed();
        finish();
    }
}
