/*
 * Mutable holder for ten values: two ints and eight strings, with nothing checked or converted. It
 * is filled either through the setters after the empty constructor or all at once through the
 * positional constructor. toString lists every field in declaration order.
 */
package com.syroro.tiaowulan.entity;

public class TiXianInfo {
	
	private String tid;
	/**
	 * fee and fee2 are independent strings; nothing in this class relates one to the other or
	 * parses either as a number.
	 */
	private String fee;
	private int feetype;
	private String addtime;
	/**
	 * status and feetype are ints, so they read 0 until a setter or the full constructor assigns
	 * them.
	 */
	private int status;
	private String op;
	private String optime;
	private String liushui;
	private String optype;
	private String fee2;
	
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public int getFeetype() {
		return feetype;
	}
	public void setFeetype(int feetype) {
		this.feetype = feetype;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getOp() {
		return op;
	}
	public void setOp(String op) {
		this.op = op;
	}
	public String getOptime() {
		return optime;
	}
	public void setOptime(String optime) {
		this.optime = optime;
	}
	public String getLiushui() {
		return liushui;
	}
	public void setLiushui(String liushui) {
		this.liushui = liushui;
	}
	public String getOptype() {
		return optype;
	}
	public void setOptype(String optype) {
		this.optype = optype;
	}
	public String getFee2() {
		return fee2;
	}
	public void setFee2(String fee2) {
		this.fee2 = fee2;
	}
	public TiXianInfo() {
		super();
	}
	/**
	 * Parameter order matches field order. Adjacent String parameters such as optime, liushui and
	 * optype can be swapped at a call site without a compile error.
	 */
	public TiXianInfo(String tid, String fee, int feetype, String addtime,
			int status, String op, String optime, String liushui,
			String optype, String fee2) {
		super();
		this.tid = tid;
		this.fee = fee;
		this.feetype = feetype;
		this.addtime = addtime;
		this.status = status;
		this.op = op;
		this.optime = optime;
		this.liushui = liushui;
		this.optype = optype;
		this.fee2 = fee2;
	}
	@Override
	public String toString() {
		return "TiXianInfo [tid=" + tid + ", fee=" + fee + ", feetype="
				+ feetype + ", addtime=" + addtime + ", status=" + status
				+ ", op=" + op + ", optime=" + optime + ", liushui=" + liushui
				+ ", optype=" + optype + ", fee2=" + fee2 + "]";
	}

	

}
