/*
 * Serializable pair of strings for one checkout, an order number and an image path, with
 * accessors, two constructors and no other logic.
 */
package com.syroro.tiaowulan.entity;

import java.io.Serializable;

public class ShouYinModel implements Serializable {
    /**
     * 商家收银实体类
     */

    private static final long serialVersionUID = 1L;
    private String orderno;//收银流水号
    private String qrcodeimg;//生成的二维码图片保存的路径

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getQrcodeimg() {
        return qrcodeimg;
    }

    public void setQrcodeimg(String qrcodeimg) {
        this.qrcodeimg = qrcodeimg;
    }

    public ShouYinModel() {
        super();
    }

    /**
     * Stores both values as given; nulls are accepted, and toString prints them as null.
     */
    public ShouYinModel(String orderno, String qrcodeimg) {
        super();
        this.orderno = orderno;
        this.qrcodeimg = qrcodeimg;
    }

    @Override
    public String toString() {
        return "ShouYinModel [orderno=" + orderno + ", qrcodeimg=" + qrcodeimg + "]";
    }

}
