/*
 * Serializable pairing of one A_content with the B_partake records attached to it, exposed through
 * plain getters and setters.
 */
package com.calledor.share.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *  c_请求
 */
public class C_request implements Serializable {
    private static final long serialVersionUID = 1L;
    //发布信息
    private A_content mContent;
    //参与信息
    private ArrayList<B_partake> mPartakes;
    public A_content getmContent() {
        return mContent;
    }
    public void setmContent(A_content mContent) {
        this.mContent = mContent;
    }
    /**
     * Null until setmPartakes is called; the list comes back as stored, not copied.
     */
    public ArrayList<B_partake> getmPartakes() {
        return mPartakes;
    }
    public void setmPartakes(ArrayList<B_partake> mPartakes) {
        this.mPartakes = mPartakes;
    }
}
