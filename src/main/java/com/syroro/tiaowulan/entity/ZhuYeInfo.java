/*
 * Mutable holder for six string values, set either one by one or through the six-argument
 * constructor in declaration order. No value is parsed, so fields named as sums keep exactly the
 * text they were given. toString prints all six.
 */
package com.syroro.tiaowulan.entity;

public class ZhuYeInfo {
	
	private String moneySum;
	private String dingdanSum;
	private String pingfen;
	private String daishou;
	/**
	 * The underscore names produce accessors getJ_daisong and getM_daisong rather than camel-case
	 * forms, so callers must use these exact spellings.
	 */
	private String j_daisong;
	private String m_daisong;
	

	public String getMoneySum() {
		return moneySum;
	}

	public void setMoneySum(String moneySum) {
		this.moneySum = moneySum;
	}

	public String getDingdanSum() {
		return dingdanSum;
	}

	public void setDingdanSum(String dingdanSum) {
		this.dingdanSum = dingdanSum;
	}

	public String getPingfen() {
		return pingfen;
	}

	public void setPingfen(String pingfen) {
		this.pingfen = pingfen;
	}

	public String getDaishou() {
		return daishou;
	}

	public void setDaishou(String daishou) {
		this.daishou = daishou;
	}

	public String getJ_daisong() {
		return j_daisong;
	}

	public void setJ_daisong(String j_daisong) {
		this.j_daisong = j_daisong;
	}

	public String getM_daisong() {
		return m_daisong;
	}

	public void setM_daisong(String m_daisong) {
		this.m_daisong = m_daisong;
	}

	public ZhuYeInfo() {
		super();
	}

	/**
	 * All six parameters are Strings, so the compiler cannot catch arguments passed in the wrong
	 * order.
	 */
	public ZhuYeInfo(String moneySum, String dingdanSum, String pingfen,
			String daishou, String j_daisong, String m_daisong) {
		super();
		this.moneySum = moneySum;
		this.dingdanSum = dingdanSum;
		this.pingfen = pingfen;
		this.daishou = daishou;
		this.j_daisong = j_daisong;
		this.m_daisong = m_daisong;
	}

	@Override
	public String toString() {
		return "ZhuYeInfo [moneySum=" + moneySum + ", dingdanSum="
				+ dingdanSum + ", pingfen=" + pingfen + ", daishou=" + daishou
				+ ", j_daisong=" + j_daisong + ", m_daisong=" + m_daisong + "]";
	}
	
	

}
