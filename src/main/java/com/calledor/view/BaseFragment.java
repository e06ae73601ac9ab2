/*
 * Base class for the app's fragments, giving subclasses the current user from the ShopApplication
 * object. It also offers a login gate and hooks for exit, back and login success that subclasses
 * may override.
 */
package com.calledor.view;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.calledor.ShopApplication;
import com.calledor.activity.LoginActivity;
import com.calledor.share.bean.D_user;
import com.calledor.util.OnOperateListener;

/**
 * Fragment基类
 */

public class BaseFragment extends Fragment {

    /**
     * Listener set by the host through setOnOperateListener; it stays null until then, and this
     * class never reads it.
     */
    protected OnOperateListener mListener;

    /**
     * 获取用户类
     */
    public D_user getUser(){
        ShopApplication application = (ShopApplication) getActivity().getApplication();
        return application.getUser_2();
    }

    /**
     * 退出
     */
    public void exit() {
    }

    /**
     * 返回.
     *
     * @return the boolean
     */
    public boolean onBack() {
        return true;
    }

    /**
     * 登入
     *
     * @return the boolean
     */
    public boolean login() {
        // Returns true when a user is already held. Otherwise it opens LoginActivity and returns
        // false, so callers go ahead with their action only on true.
        boolean flag = true;
        if (getUser() == null) {
            Intent loginIntent = new Intent(getContext(), LoginActivity.class);
            getActivity().startActivity(loginIntent);
            flag = false;
        }
        return flag;
    }

    /**
     * 登入成功
     */
    public void loginSucc() {

    }


    public void setOnOperateListener(OnOperateListener listener) {
        mListener = listener;
    }

}
