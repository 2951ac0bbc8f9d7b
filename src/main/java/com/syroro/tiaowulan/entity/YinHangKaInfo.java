/*
 * Mutable holder for four numbered string slots, an alipay string with its name, and two int
 * flags. Values are stored exactly as given, and nothing checks that a flag agrees with the string
 * next to it.
 */
package com.syroro.tiaowulan.entity;

public class YinHangKaInfo {
	
	private String bank1;
	/**
	 * Unlike its siblings, this field is spelled Bank2 with a capital B. The accessors are still
	 * getBank2 and setBank2, but toString prints the key as Bank2.
	 */
	private String Bank2;
	private String bank3;
	private String bank4;
	private String alipay;
	private String alipayname;
	/**
	 * Both int flags read 0 until set.
	 */
	private int bankisok;
	private int zhifubaoisok;
	
	
	
	
	public String getBank1() {
		return bank1;
	}




	public void setBank1(String bank1) {
		this.bank1 = bank1;
	}




	public String getBank2() {
		return Bank2;
	}




	/**
	 * The parameter differs from the field only by letter case, so the assignment needs no this.
	 * prefix. If the field were renamed to bank2 without adding this., this line would assign the
	 * parameter to itself and the field would never change.
	 */
	public void setBank2(String bank2) {
		Bank2 = bank2;
	}




	public String getBank3() {
		return bank3;
	}




	public void setBank3(String bank3) {
		this.bank3 = bank3;
	}




	public String getBank4() {
		return bank4;
	}




	public void setBank4(String bank4) {
		this.bank4 = bank4;
	}




	public String getAlipay() {
		return alipay;
	}




	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}




	public String getAlipayname() {
		return alipayname;
	}




	public void setAlipayname(String alipayname) {
		this.alipayname = alipayname;
	}




	public int getBankisok() {
		return bankisok;
	}




	public void setBankisok(int bankisok) {
		this.bankisok = bankisok;
	}




	public int getZhifubaoisok() {
		return zhifubaoisok;
	}




	public void setZhifubaoisok(int zhifubaoisok) {
		this.zhifubaoisok = zhifubaoisok;
	}




	public YinHangKaInfo() {
		super();
	}




	public YinHangKaInfo(String bank1, String bank2, String bank3,
			String bank4, String alipay, String alipayname, int bankisok,
			int zhifubaoisok) {
		super();
		this.bank1 = bank1;
		// The same case difference lets the constructor assign Bank2 without this.
		Bank2 = bank2;
		this.bank3 = bank3;
		this.bank4 = bank4;
		this.alipay = alipay;
		this.alipayname = alipayname;
		this.bankisok = bankisok;
		this.zhifubaoisok = zhifubaoisok;
	}




	@Override
	public String toString() {
		return "YinHangKaInfo [bank1=" + bank1 + ", Bank2=" + Bank2
				+ ", bank3=" + bank3 + ", bank4=" + bank4 + ", alipay="
				+ alipay + ", alipayname=" + alipayname + ", bankisok="
				+ bankisok + ", zhifubaoisok=" + zhifubaoisok + "]";
	}
	




}
