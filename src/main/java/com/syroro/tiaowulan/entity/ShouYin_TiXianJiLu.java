/*
 * Smaller withdrawal-record holder with six of the fields ShouYinTiXianInfo has, plus accessors, a
 * no-arg constructor and an all-fields constructor in declaration order. It is not Serializable.
 */
package com.syroro.tiaowulan.entity;

public class ShouYin_TiXianJiLu {
    //商家提现记录实体类

    private String id;//主键
    private String shopid;
    private String addtime;
    /**
     * Defaults to 0 with the no-arg constructor; any int is accepted.
     */
    private int cashstate;
    private String orderno;//收银流水号
    /**
     * The amount is kept as text, so no rounding or parsing happens here.
     */
    private String factprice;//实际到账金额

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getCashstate() {
        return cashstate;
    }

    public void setCashstate(int cashstate) {
        this.cashstate = cashstate;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getFactprice() {
        return factprice;
    }

    public void setFactprice(String factprice) {
        this.factprice = factprice;
    }

    public ShouYin_TiXianJiLu() {
        super();
    }

    public ShouYin_TiXianJiLu(String id, String shopid, String addtime, int cashstate, String orderno,
                              String factprice) {
        super();
        this.id = id;
        this.shopid = shopid;
        this.addtime = addtime;
        this.cashstate = cashstate;
        this.orderno = orderno;
        this.factprice = factprice;
    }

    @Override
    public String toString() {
        // Includes all six fields in declaration order.
        return "ShouYinTiXianInfo [id=" + id + ", feshopide=" + shopid + ", addtime=" + addtime + ", cashstate="
                + cashstate + ", orderno=" + orderno + ", factprice=" + factprice + "]";
    }

}
