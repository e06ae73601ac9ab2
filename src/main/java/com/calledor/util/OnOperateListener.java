package com.calledor.util;

/**
 * Lets a fragment tell its activity about an operation done inside it.
 */
public interface OnOperateListener {

    /** The user logged out. */
    void onExit();
}
