/*
 * Serializable holder for one order row: plain fields with getters and setters, filled field by
 * field or through one of two constructors. Values such as the commission, quantity and times stay
 * strings, so no parsing or formatting happens here. status and the three int flags default to 0
 * when not given.
 */
package com.syroro.tiaowulan.entity;

import java.io.Serializable;

public class Entity_DingDanInfo implements Serializable {

    /**
     * Fixed stream version: serialized copies stay readable after compatible edits, and changing
     * it makes older copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String sid;
    private String title;//描述
    private String receivesid;
    private String receivername;
    private String receiveraddress;//地址
    /**
     * Any int is accepted; nothing here restricts or names its values.
     */
    private int status;
    /**
     * These flags are ints rather than booleans, so callers compare them with numbers; each is 0
     * unless set.
     */
    private int jiesuanis;//是否结算
    private int receiveis;//是否收货
    private int zhuandanis;//是否转单
    /**
     * Kept as text, so a caller doing arithmetic must parse it and handle a null or non-numeric
     * value.
     */
    private String zhuandanfee;//转单接受者获得的佣金
    private String tid;
    private String sendtime;//下单时间
    private String huacai;//花材
    private String picpath;//商品图片
    /**
     * Quantity is also text, and the same parsing caveat applies.
     */
    private String num;//商品数量

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getSid() {
        return sid;
    }
    public void setSid(String sid) {
        this.sid = sid;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getReceivesid() {
        return receivesid;
    }
    public void setReceivesid(String receivesid) {
        this.receivesid = receivesid;
    }
    public String getReceivername() {
        return receivername;
    }
    public void setReceivername(String receivername) {
        this.receivername = receivername;
    }
    public String getReceiveraddress() {
        return receiveraddress;
    }
    public void setReceiveraddress(String receiveraddress) {
        this.receiveraddress = receiveraddress;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public int getJiesuanis() {
        return jiesuanis;
    }
    public void setJiesuanis(int jiesuanis) {
        this.jiesuanis = jiesuanis;
    }
    public int getReceiveis() {
        return receiveis;
    }
    public void setReceiveis(int receiveis) {
        this.receiveis = receiveis;
    }
    public int getZhuandanis() {
        return zhuandanis;
    }
    public void setZhuandanis(int zhuandanis) {
        this.zhuandanis = zhuandanis;
    }
    public String getZhuandanfee() {
        return zhuandanfee;
    }
    public void setZhuandanfee(String zhuandanfee) {
        this.zhuandanfee = zhuandanfee;
    }
    public String getTid() {
        return tid;
    }
    public void setTid(String tid) {
        this.tid = tid;
    }
    public String getSendtime() {
        return sendtime;
    }
    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }
    public String getHuacai() {
        return huacai;
    }
    public void setHuacai(String huacai) {
        this.huacai = huacai;
    }
    public String getPicpath() {
        return picpath;
    }
    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }
    public String getNum() {
        return num;
    }
    public void setNum(String num) {
        this.num = num;
    }
    /**
     * Static accessor for the stream version constant; it reads no instance state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    /**
     * Leaves every String null and every int 0, ready to be filled by setters.
     */
    public Entity_DingDanInfo() {
        super();
    }
    /**
     * Sets all sixteen fields in declaration order. Many neighbouring parameters are Strings, so
     * swapping two of them still compiles and silently stores values in the wrong fields.
     */
    public Entity_DingDanInfo(String id, String sid, String title, String receivesid,
                              String receivername, String receiveraddress, int status, int jiesuanis,
                              int receiveis, int zhuandanis, String zhuandanfee, String tid, String sendtime,
                              String huacai, String picpath, String num) {
        super();
        this.id = id;
        this.sid = sid;
        this.title = title;
        this.receivesid = receivesid;
        this.receivername = receivername;
        this.receiveraddress = receiveraddress;
        this.status = status;
        this.jiesuanis = jiesuanis;
        this.receiveis = receiveis;
        this.zhuandanis = zhuandanis;
        this.zhuandanfee = zhuandanfee;
        this.tid = tid;
        this.sendtime = sendtime;
        this.huacai = huacai;
        this.picpath = picpath;
        this.num = num;
    }

    /**
     * Same as the full constructor without jiesuanis, receiveis and zhuandanis, which therefore
     * stay 0; status is still required.
     */
    public Entity_DingDanInfo(String id, String sid, String title, String receivesid, String receivername,
                              String receiveraddress, int status, String zhuandanfee, String tid, String sendtime, String huacai,
                              String picpath, String num) {
        super();
        this.id = id;
        this.sid = sid;
        this.title = title;
        this.receivesid = receivesid;
        this.receivername = receivername;
        this.receiveraddress = receiveraddress;
        this.status = status;
        this.zhuandanfee = zhuandanfee;
        this.tid = tid;
        this.sendtime = sendtime;
        this.huacai = huacai;
        this.picpath = picpath;
        this.num = num;
    }
    @Override
    public String toString() {
        // Prints all sixteen fields in declaration order; null Strings appear as the word null.
        return "Entity_DingDanInfo [id=" + id + ", sid=" + sid + ", title=" + title + ", receivesid=" + receivesid
                + ", receivername=" + receivername + ", receiveraddress=" + receiveraddress + ", status=" + status
                + ", jiesuanis=" + jiesuanis + ", receiveis=" + receiveis + ", zhuandanis=" + zhuandanis
                + ", zhuandanfee=" + zhuandanfee + ", tid=" + tid + ", sendtime=" + sendtime + ", huacai=" + huacai
                + ", picpath=" + picpath + ", num=" + num + "]";
    }

}
