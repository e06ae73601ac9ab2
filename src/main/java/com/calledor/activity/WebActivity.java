/*
 * Hosts one WebView page. onCreate sets the title from the intent, turns on JavaScript and DOM
 * storage, and loads the address from the intent. The title bar's back image closes the screen at
 * once, while the system back key first walks back through the page history. onDestroy tears the
 * WebView down before the activity goes.
 */
package com.calledor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.R;
import com.calledor.util.StatusBarUtil;

/**
 * Shows the page in the "URL" extra under a title bar with the "TITLE" extra.
 */
public class WebActivity extends SBaseActivity implements View.OnClickListener {

    @Iview(R.id.lt_img_back)
    private ImageView img_back;

    @Iview(R.id.lt_tv_title)
    private TextView tv_title;

    @Iview(R.id.lw_wv_content)
    private WebView wv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        setContentView(R.layout.lay_web);
        tv_title.setText(getIntent().getStringExtra("TITLE"));
        // JavaScript and DOM storage are set before loadUrl, so the first page load already has
        // them.
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.getSettings().setDomStorageEnabled(true);
        // Links open inside this view instead of an outside browser.
        wv_content.setWebViewClient(new WebViewClient());
        wv_content.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lt_img_back) {
            finish();
        }
    }

    /**
     * Back steps through the page history first.
     */
    @Override
    public void onBackPressed() {
        if (wv_content.canGoBack()) {
            wv_content.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources as the screen goes away; the view must not be used after
        // this call.
        wv_content.destroy();
        super.onDestroy();
    }
}
