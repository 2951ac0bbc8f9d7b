/*
 * Plain mutable data holder for one record of order and payment values: every field is a String or
 * an int, and nothing here parses, validates or derives one field from another. It can be filled
 * field by field through the setters after the no-argument constructor, or all at once through the
 * twenty-argument constructor. That constructor's parameter order must match the field order
 * exactly, because several neighbouring parameters share a type. toString prints every field.
 */
package com.syroro.tiaowulan.entity;

public class ShouZhiJluInfo {
	
	
	private String id;
	/**
	 * Amounts like this one are kept as strings, so no rounding or numeric check happens here.
	 * Callers that compare or add them must parse them first, and a null or empty string passes
	 * through unchanged.
	 */
	private String payprice;
	private String shopid;
	/**
	 * The three int fields stay 0 when the no-argument constructor is used and no setter is
	 * called, so a stored 0 cannot be told apart from a field that was never set.
	 */
	private int orderstate;
	private int paytype;
	private int payway;
	private String orderno;
	private String factprice;
	private String tradeid;
	private String payfrom;
	private String paytime;
	private String bitmoney;
	private String feebit;
	private String inmoney;
	private String addtime;
	private String username;
	
	/**
	 * takeprice, backprice and freeprice come after username in the field list, and they keep that
	 * position in both the positional constructor and the toString output.
	 */
	private String takeprice;
	private String backprice;
	private String freeprice;
	
	/**
	 * Held as a String, unlike the int paytype above. The two are stored independently, and
	 * nothing in this class keeps them consistent.
	 */
	private String viewpaytype;

	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPayprice() {
		return payprice;
	}

	public void setPayprice(String payprice) {
		this.payprice = payprice;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public int getOrderstate() {
		return orderstate;
	}

	public void setOrderstate(int orderstate) {
		this.orderstate = orderstate;
	}

	public int getPaytype() {
		return paytype;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	public int getPayway() {
		return payway;
	}

	public void setPayway(int payway) {
		this.payway = payway;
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

	public String getTradeid() {
		return tradeid;
	}

	public void setTradeid(String tradeid) {
		this.tradeid = tradeid;
	}

	public String getPayfrom() {
		return payfrom;
	}

	public void setPayfrom(String payfrom) {
		this.payfrom = payfrom;
	}

	public String getPaytime() {
		return paytime;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public String getBitmoney() {
		return bitmoney;
	}

	public void setBitmoney(String bitmoney) {
		this.bitmoney = bitmoney;
	}

	public String getFeebit() {
		return feebit;
	}

	public void setFeebit(String feebit) {
		this.feebit = feebit;
	}

	public String getInmoney() {
		return inmoney;
	}

	public void setInmoney(String inmoney) {
		this.inmoney = inmoney;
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
	
	

	public String getTakeprice() {
		return takeprice;
	}

	public void setTakeprice(String takeprice) {
		this.takeprice = takeprice;
	}

	public String getBackprice() {
		return backprice;
	}

	public void setBackprice(String backprice) {
		this.backprice = backprice;
	}

	public String getFreeprice() {
		return freeprice;
	}

	public void setFreeprice(String freeprice) {
		this.freeprice = freeprice;
	}

	public String getViewpaytype() {
		return viewpaytype;
	}

	public void setViewpaytype(String viewpaytype) {
		this.viewpaytype = viewpaytype;
	}

	/**
	 * Leaves every String field null and every int 0, for callers that fill the record one setter
	 * at a time.
	 */
	public ShouZhiJluInfo() {
		super();
	}

	/**
	 * Arguments are assigned purely by position. Long runs of String parameters sit side by side,
	 * for example factprice, tradeid, payfrom and paytime, so swapping two of them at a call site
	 * compiles without error and silently stores values in the wrong fields.
	 */
	public ShouZhiJluInfo(String id, String payprice, String shopid,
			int orderstate, int paytype, int payway, String orderno,
			String factprice, String tradeid, String payfrom, String paytime,
			String bitmoney, String feebit, String inmoney, String addtime,
			String username, String takeprice, String backprice,
			String freeprice, String viewpaytype) {
		super();
		this.id = id;
		this.payprice = payprice;
		this.shopid = shopid;
		this.orderstate = orderstate;
		this.paytype = paytype;
		this.payway = payway;
		this.orderno = orderno;
		this.factprice = factprice;
		this.tradeid = tradeid;
		this.payfrom = payfrom;
		this.paytime = paytime;
		this.bitmoney = bitmoney;
		this.feebit = feebit;
		this.inmoney = inmoney;
		this.addtime = addtime;
		this.username = username;
		this.takeprice = takeprice;
		this.backprice = backprice;
		this.freeprice = freeprice;
		this.viewpaytype = viewpaytype;
	}

	/**
	 * Concatenates every field in declaration order. Null strings print as the text null, so this
	 * never throws on unset fields.
	 */
	@Override
	public String toString() {
		return "ShouZhiJluInfo [id=" + id + ", payprice=" + payprice
				+ ", shopid=" + shopid + ", orderstate=" + orderstate
				+ ", paytype=" + paytype + ", payway=" + payway + ", orderno="
				+ orderno + ", factprice=" + factprice + ", tradeid=" + tradeid
				+ ", payfrom=" + payfrom + ", paytime=" + paytime
				+ ", bitmoney=" + bitmoney + ", feebit=" + feebit
				+ ", inmoney=" + inmoney + ", addtime=" + addtime
				+ ", username=" + username + ", takeprice=" + takeprice
				+ ", backprice=" + backprice + ", freeprice=" + freeprice
				+ ", viewpaytype=" + viewpaytype + "]";
	}
	
	
	

}
