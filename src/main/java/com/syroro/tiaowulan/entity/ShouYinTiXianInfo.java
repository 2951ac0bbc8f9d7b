/*
 * Plain holder for one withdrawal record: nine text fields and two int codes, set through setters
 * or an all-fields constructor. Unlike the order and checkout holders, it does not implement
 * Serializable, so it cannot be passed where a Serializable is required.
 */
package com.syroro.tiaowulan.entity;

public class ShouYinTiXianInfo {
    /*商家提现记录实体类*/

    private String cashresult;//提现结果
    private String orderno;//收银流水号
    /**
     * Amounts are strings, so callers must parse them before comparing or summing.
     */
    private String factprice;//实际到账金额
    private String id;//主键
    private String handletime;//处理完成时间
    private String shopid;
    private String addtime;
    private String username;
    private String freeprice;
    /**
     * cashtype and cashstate accept any int; their meanings are not defined here, and both default
     * to 0.
     */
    private int cashtype;//提现类型
    private int cashstate;

    public String getCashresult() {
        return cashresult;
    }
    public void setCashresult(String cashresult) {
        this.cashresult = cashresult;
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
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getHandletime() {
        return handletime;
    }
    public void setHandletime(String handletime) {
        this.handletime = handletime;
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
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getFreeprice() {
        return freeprice;
    }
    public void setFreeprice(String freeprice) {
        this.freeprice = freeprice;
    }
    public int getCashtype() {
        return cashtype;
    }
    public void setCashtype(int cashtype) {
        this.cashtype = cashtype;
    }
    public int getCashstate() {
        return cashstate;
    }
    public void setCashstate(int cashstate) {
        this.cashstate = cashstate;
    }
    /**
     * Leaves the Strings null and both ints 0.
     */
    public ShouYinTiXianInfo() {
        super();
    }
    /**
     * Parameter order differs from field order: id is the fourth argument and shopid the sixth.
     * Positional calls must follow this signature, not the declarations.
     */
    public ShouYinTiXianInfo(String cashresult, String orderno, String factprice, String id, String handletime,
                             String shopid, String addtime, String username, String freeprice, int cashtype, int cashstate) {
        super();
        this.cashresult = cashresult;
        this.orderno = orderno;
        this.factprice = factprice;
        this.id = id;
        this.handletime = handletime;
        this.shopid = shopid;
        this.addtime = addtime;
        this.username = username;
        this.freeprice = freeprice;
        this.cashtype = cashtype;
        this.cashstate = cashstate;
    }
    @Override
    public String toString() {
        // Lists all eleven fields in declaration order.
        return "ShouYinTiXianInfo [cashresult=" + cashresult + ", orderno=" + orderno + ", factprice=" + factprice
                + ", id=" + id + ", handletime=" + handletime + ", shopid=" + shopid + ", addtime=" + addtime
                + ", username=" + username + ", freeprice=" + freeprice + ", cashtype=" + cashtype + ", cashstate="
                + cashstate + "]";
    }

}
