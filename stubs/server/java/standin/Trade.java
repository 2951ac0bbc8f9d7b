// Stand-in for the shop's servers (all hosts, routed on the path): transfer orders, the cashier
// (jsonkey requests) and the customer's side of a payment.
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static standin.StandInServer.*;

final class Trade {

	// 订单列表每行的字段
	private static final String[] ROW = "id sid title receivesid receivername receiveraddress status jiesuanis receiveis zhuandanis zhuandanfee tid sendtime huacai picpath num".split(" ");
	// 收银账单的字段（ShouZhiJluInfo）
	private static final String[] BILL = "id payprice shopid orderstate paytype payway orderno factprice tradeid payfrom paytime bitmoney feebit inmoney addtime username takeprice backprice freeprice viewpaytype".split(" ");
	private static final String[] PAYTYPE = { "现金", "支付宝", "微信" };

	private final StandInServer s;

	Trade(StandInServer s) {
		this.s = s;
	}

	/**
	 * 订单是否在商家 sid 的这张列表里。商家的订单是别家转给它的单（receivesid）。type 同订单页的筛选：
	 * 0全部 1待接收（转单、已结算、status 1、未接收） 2待配送（同上但已接收） 3今日待配送 4明日待配送（按配送日期）
	 * 5待转单方确认（status 2，已配送） 6交易成功（status 3） 7纠纷处理（status 4） 8申请退款（status 5、已结算）；
	 * 退款同意后 status 6，只在全部里
	 */
	static boolean holds(JSONObject o, String sid, int type) {
		if (!o.optString("receivesid").equals(sid))
			return false;
		int st = o.optInt("status");
		boolean open = st == 1 && o.optInt("zhuandanis") == 1 && o.optInt("jiesuanis") == 1;
		switch (type) {
		case 0:
			return true;
		case 1:
			return open && o.optInt("receiveis") == 0;
		case 2:
			return open && o.optInt("receiveis") == 1;
		case 3:
		case 4:
			return open && o.optInt("receiveis") == 1 && o.optString("sendtime").equals(LocalDate.now().plusDays(type - 3).toString());
		case 5:
			return st == 2;
		case 6:
			return st == 3;
		case 7:
			return st == 4;
		case 8:
			return st == 5 && o.optInt("jiesuanis") == 1;
		default:
			return false;
		}
	}

	private List<JSONObject> orders(String sid, int type) {
		return s.all("orders", o -> holds(o, sid, type));
	}

	private JSONObject order(String tid) {
		JSONObject o = s.find("orders", "tid", tid);
		must(o != null, "订单不存在");
		return o;
	}

	// 待接收、待配送：配送日期早的在前
	private JSONObject list(JSONObject p, int type) throws JSONException {
		s.shop(p.optString("sid"));
		List<JSONObject> l = orders(p.optString("sid"), type);
		l.sort(Comparator.comparing((JSONObject o) -> o.optString("sendtime") + o.optString("addtime")));
		return page(l, p, 6, ROW);
	}

	// 本店的收银账单
	private JSONObject bill(JSONObject p) {
		JSONObject o = s.find("cashierOrders", "orderno", p.optString("orderno"));
		must(o != null && o.optString("shopid").equals(p.optString("sid")), "订单不存在");
		return o;
	}

	private JSONObject newBill(JSONObject p, BigDecimal price, int paytype) throws JSONException {
		JSONArray a = s.state().getJSONArray("cashierOrders");
		JSONObject o = set(new JSONObject(), p, "userid", "username", "payfrom").put("id", a.length() + 1 + "").put("orderno", s.no("SY"))
				.put("shopid", p.optString("sid")).put("factprice", price.toPlainString()).put("paytype", paytype)
				.put("viewpaytype", PAYTYPE[paytype]).put("orderstate", 0).put("addtime", now());
		a.put(s.fill("cashierOrders", o));
		return o;
	}

	// 付款：payway 0 现金 1 顾客扫二维码 2 扫顾客付款码；在线收款按商家费率扣手续费
	private void pay(JSONObject o, int payway) throws JSONException {
		BigDecimal price = new BigDecimal(o.optString("factprice"));
		BigDecimal rate = payway == 0 ? BigDecimal.ZERO : amt(s.shop(o.optString("shopid")).optString("feebit"));
		BigDecimal fee = price.multiply(rate).setScale(2, RoundingMode.HALF_UP);
		o.put("orderstate", 1).put("payway", payway).put("paytime", now()).put("payprice", price.toPlainString())
				.put("tradeid", payway == 0 ? "" : s.no("TR")).put("feebit", rate.toPlainString()).put("bitmoney", fee.toPlainString())
				.put("inmoney", price.subtract(fee).toPlainString());
	}

	/** 顾客打开二维码里的地址付款 */
	String customerPays(String orderno) throws JSONException {
		JSONObject o = s.find("cashierOrders", "orderno", orderno);
		must(o != null && o.optInt("orderstate") == 0 && o.optInt("paytype") > 0, "该订单不能付款");
		pay(o, 1);
		return PAYTYPE[o.optInt("paytype")] + "已付款 ￥" + o.optString("factprice");
	}

	// 收银可提现余额：在线收款的实收减去申请中和已成功的提现
	private BigDecimal balance(String sid) {
		BigDecimal b = BigDecimal.ZERO.setScale(2);
		for (JSONObject o : s.all("cashierOrders", o -> o.optString("shopid").equals(sid) && o.optInt("orderstate") == 1 && o.optInt("paytype") > 0))
			b = b.add(amt(o.optString("inmoney")));
		for (JSONObject o : s.all("cashierWithdrawals", o -> o.optString("shopid").equals(sid) && (o.optInt("cashstate") == 1 || o.optInt("cashstate") == 2)))
			b = b.subtract(amt(o.optString("factprice")));
		return b;
	}

	JSONObject call(String name, JSONObject p) throws Exception {
		String sid = p.optString("sid");
		switch (name) {
		case "getMyOrderLists.do": {
			// 关键字、单号、外部单号、转单商家、下单日期段；time_type 0/1 配送时间倒序/顺序，2/3 下单时间倒序/顺序
			s.shop(sid);
			int type = p.optInt("type"), tt = p.optInt("time_type");
			String key = p.optString("serach"), from = p.optString("start_time"), to = p.optString("end_time");
			List<JSONObject> l = s.all("orders", o -> holds(o, sid, type)
					&& (o.optString("title") + o.optString("huacai") + o.optString("receivername") + o.optString("receiveraddress") + o.optString("tid")).contains(key)
					&& same(o, "tid", p.optString("tid")) && same(o, "outtid", p.optString("outtid")) && same(o, "sid", p.optString("zhuan_sid"))
					&& o.optString("addtime").compareTo(from) >= 0 && (to.isEmpty() || o.optString("addtime").compareTo(to + " 23:59:59") <= 0));
			Comparator<JSONObject> c = Comparator.comparing((JSONObject o) -> tt < 2 ? o.optString("sendtime") + o.optString("addtime") : o.optString("addtime"));
			l.sort(tt % 2 == 0 ? c.reversed() : c);
			return page(l, p, 6, ROW);
		}
		case "getOrderList.do":
			return list(p, 1);
		case "getOrderDaiPSList.do":
			// type 1 今日、2 明日待配送
			must(p.optInt("type") == 1 || p.optInt("type") == 2, "类型错误");
			return list(p, p.optInt("type") + 2);
		case "acceptShopTradeOder.do": {
			JSONObject o = order(p.optString("tid"));
			must(o.optString("sid").equals(sid) && holds(o, p.optString("rsid"), 1), "该订单不能接收");
			o.put("receiveis", 1).put("opername", p.optString("opername")).put("accepttime", now());
			return ok();
		}
		case "confirmTakeOder.do": {
			// voted 1 好评 0 中评 -1 差评，signer 代收人
			JSONObject o = order(p.optString("tid"));
			int v = p.optInt("voted", 9);
			must(holds(o, p.optString("receivesid"), 2), "该订单不能确认配送");
			must(v >= -1 && v <= 1, "请选择评价");
			o.put("status", 2).put("voted", v).put("signer", p.optString("signer")).put("delivertime", now());
			return ok();
		}
		case "getOrderDetail.do": {
			JSONObject o = s.find("orders", "id", p.optString("id"));
			must(o != null, "订单不存在");
			JSONObject r = ok();
			for (Iterator<String> i = o.keys(); i.hasNext();) {
				String k = i.next();
				if (!(o.get(k) instanceof JSONObject))
					r.put("@" + k, o.get(k));
			}
			return r;
		}
		case "goRefundDetail.do": {
			JSONObject f = order(p.optString("tid")).optJSONObject("refund");
			must(f != null, "该订单没有退款申请");
			return ok("addtime", f.optString("addtime"), "reason", f.optString("reason"), "yuan_fee", f.optInt("yuan_fee"),
					"gai_fee", f.optInt("gai_fee"), "status", f.optInt("status"));
		}
		case "goTongYiRefund.do": {
			JSONObject o = order(p.optString("tid")), f = o.optJSONObject("refund");
			must(holds(o, sid, 8) && f != null && f.optInt("status") == 0, "该订单没有待处理的退款");
			f.put("status", 1).put("handletime", now());
			o.put("status", 6);
			return ok();
		}
		case "getCountShopData.do": {
			// 收入为交易成功订单的转单费，评分为评价的平均（好评 100，中评 50，差评 0）
			String id = p.optString("shopid");
			s.shop(id);
			BigDecimal income = BigDecimal.ZERO;
			for (JSONObject o : orders(id, 6))
				income = income.add(amt(o.optString("zhuandanfee")));
			int votes = 0, score = 0;
			for (JSONObject o : orders(id, 0))
				if (o.has("voted")) {
					votes++;
					score += (o.optInt("voted") + 1) * 50;
				}
			return ok("@ff1", income.intValue(), "@cc1", orders(id, 0).size(), "@rr1", votes == 0 ? 0 : score / votes,
					"@cc2", orders(id, 1).size(), "@cc21", orders(id, 3).size(), "@cc22", orders(id, 4).size());
		}
		case "saveOrder.do": {
			// paytype 1 支付宝 2 微信：待付款，二维码里是顾客的付款地址
			s.shop(sid);
			BigDecimal price = money(p.optString("factprice"));
			must(price != null, "请输入有效金额");
			must(p.optInt("paytype") == 1 || p.optInt("paytype") == 2, "支付方式错误");
			String no = newBill(p, price, p.optInt("paytype")).optString("orderno");
			return ok("orderno", no, "qrcodeimg", s.origin() + "/qrcode/" + no + ".png");
		}
		case "goCashPay.do": {
			s.shop(sid);
			BigDecimal price = money(p.optString("factprice")), take = money(p.optString("takeprice"));
			must(price != null, "请输入有效金额");
			must(take != null && take.compareTo(price) >= 0, "实收金额不足");
			JSONObject o = newBill(p, price, 0).put("takeprice", take.toPlainString()).put("backprice", take.subtract(price).toPlainString());
			pay(o, 0);
			return ok("orderno", o.optString("orderno"));
		}
		case "selectOrderDetail.do": {
			// paycode 10000 已付款，10001 待付款
			int st = bill(p).optInt("orderstate");
			must(st < 2, st == 2 ? "订单已撤销" : "订单已退款");
			return ok("paycode", st == 1 ? 10000 : 10001);
		}
		case "sweepWeixinTheBarcode.do": {
			JSONObject o = bill(p), code = s.find("walletCodes", "code", p.optString("payqbarcode"));
			must(o.optInt("orderstate") == 0, "订单不是待付款状态");
			must(code != null && !code.optBoolean("used"), "付款码无效或已使用");
			if (code.optBoolean("pending")) // 顾客还须在手机上输入密码: 未扣款
				return ok("paycode", 10001, "msg", "等待顾客输入支付密码");
			code.put("used", true).put("orderno", o.optString("orderno"));
			pay(o, 2);
			return ok("paycode", 10000);
		}
		case "cancelOrder.do": {
			JSONObject o = bill(p);
			must(o.optInt("orderstate") == 0, "只有未付款的订单可以撤销");
			o.put("orderstate", 2).put("canceltime", now());
			return ok();
		}
		case "confirmTheDeal.do": {
			JSONObject o = bill(p);
			must(o.optInt("orderstate") == 1 && !o.optBoolean("closed"), "该订单不能完成交易");
			o.put("closed", true).put("closetime", now());
			return ok();
		}
		case "getMyAccountingRecords.do": {
			s.shop(sid);
			List<JSONObject> l = s.all("cashierOrders", o -> o.optString("shopid").equals(sid));
			l.sort((a, b) -> (b.optString("addtime") + b.optString("orderno")).compareTo(a.optString("addtime") + a.optString("orderno")));
			return page(l, p, 15, BILL);
		}
		case "getTixianBalance.do":
			s.shop(sid);
			return ok("shengyu", balance(sid).toPlainString());
		case "saveTixianInfo.do": {
			// 收银提现：cashtype 0 支付宝 1 银行卡 2 微信钱包；申请中（cashstate 1）
			s.shop(sid);
			BigDecimal price = money(p.optString("factprice"));
			int t = p.optInt("cashtype", -1);
			must(price != null, "请输入正确的提现金额");
			must(price.compareTo(balance(sid)) <= 0, "提现金额超过可提现余额");
			must(t >= 0 && t <= 2, "提现方式错误");
			JSONArray a = s.state().getJSONArray("cashierWithdrawals");
			a.put(s.fill("cashierWithdrawals", set(new JSONObject(), p, "userid", "username").put("id", a.length() + 1 + "").put("orderno", s.no("TX"))
					.put("shopid", sid).put("factprice", price.toPlainString()).put("cashtype", t).put("addtime", now())));
			return ok();
		}
		case "getTixianRecordsList.do": {
			s.shop(sid);
			List<JSONObject> l = s.all("cashierWithdrawals", o -> o.optString("shopid").equals(sid));
			l.sort((a, b) -> b.optString("addtime").compareTo(a.optString("addtime")));
			return page(l, p, 15, "id", "shopid", "addtime", "orderno", "factprice", "cashstate");
		}
		case "getTixianRecordsDetail.do": {
			JSONObject w = s.find("cashierWithdrawals", "orderno", p.optString("orderno"));
			must(w != null && w.optString("shopid").equals(sid), "提现记录不存在");
			JSONObject r = pick(w, "cashresult", "orderno", "factprice", "id", "handletime", "shopid", "addtime", "username", "freeprice", "cashtype", "cashstate");
			return r.put("ret", 0).put("msg", "");
		}
		default:
			return null;
		}
	}

	private static boolean same(JSONObject o, String key, String val) {
		return val.isEmpty() || o.optString(key).equals(val);
	}
}
