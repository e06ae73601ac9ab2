/*
 * Process-wide store for the logged-in D_user, the server Config and a C_terrace list, which the
 * activities read and write. LaunchActivity sets the user after a token login; MainActivity sets
 * the config and clears both on back. onCreate decodes the two default user icons into static
 * fields of Contacts. It also starts the trade SDK's asynchronous setup, whose callbacks ignore
 * both success and failure.
 */
package com.calledor;

import android.app.Application;
import android.graphics.BitmapFactory;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.calledor.bean.Config;
import com.calledor.share.bean.C_terrace;
import com.calledor.share.bean.D_user;
import com.calledor.util.Contacts;

import java.util.ArrayList;

public class ShopApplication extends Application {

    private D_user mUser;
    private ArrayList<C_terrace> mTerraces;
    private Config mConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        Contacts.DEFAULT_USER_ICON = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon_nor);
        Contacts.DEFAULT_USER_UNKONW_ICON = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon_unkonw);
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });

    }

    public Config getmConfig() {
        return mConfig;
    }

    public void setmConfig(Config mConfig) {
        this.mConfig = mConfig;
    }

    public void setUser(D_user user) {
        this.mUser = user;
    }

    /**
     * This returns null until a login stores a user, and null again after MainActivity's back
     * handling clears it.
     */
    public D_user getUser_2() {
        return mUser;
    }

    public ArrayList<C_terrace> getmTerraces() {
        return mTerraces;
    }

    public void setmTerraces(ArrayList<C_terrace> mTerraces) {
        this.mTerraces = mTerraces;
    }
}
