// Stand-in for the shop's servers (all hosts, routed on the path): HTTP, signatures, accounts, shop
// profile, bank, withdrawals, employees, flash sale, uploads and the pages and images it serves.
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

	static final String APP_KEY = "YOUR_APP_KEY";
	private static final String MOBILE = "1\\d{10}";

	private HttpServer http;
	private String origin;
	private JSONObject state;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();// 上传的文件，键为路径
	private final Random rnd = new Random();
	private final Trade trade = new Trade(this);
	private byte[] shareImg;
	private int seq;

	/** 拒绝请求：ret 1，msg 为原因 */
	static class No extends RuntimeException {
		No(String msg) {
			super(msg);
		}
	}

	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		s.origin = "http://127.0.0.1:" + s.http.getAddress().getPort();
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json")) {
			s.load(new String(in.readAllBytes(), UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		// 分享图：粉底上一朵红花
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 96; x++)
			for (int y = 0; y < 96; y++)
				img.setRGB(x, y, (x - 48) * (x - 48) + (y - 36) * (y - 36) < 400 ? 0xd81b60 : x > 45 && x < 51 && y > 50 ? 0x43a047 : 0xfce4ec);
		s.shareImg = image(img, "jpg");
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public String origin() {
		return origin;
	}

	public void stop() {
		http.stop(0);
	}

	/** 发给该手机的最后一条验证码 */
	public synchronized String smsCode(String mobile) {
		List<JSONObject> l = all("sms", o -> o.optString("mobile").equals(mobile));
		return l.isEmpty() ? null : l.get(l.size() - 1).optString("code");
	}

	/** 收银订单二维码里的顾客付款地址 */
	public String customerPayUrl(String orderno) {
		return origin + "/wallet/pay?orderno=" + orderno;
	}

	/** 顾客钱包出示的付款码：新的，只能用一次 */
	public synchronized String walletPayCode() {
		String code = String.format("28%08d%08d", rnd.nextInt(100000000), rnd.nextInt(100000000));
		try {
			state.getJSONArray("walletCodes").put(new JSONObject().put("code", code).put("used", false).put("addtime", now()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return code;
	}

	public synchronized JSONObject state() {
		return state;
	}

	// 样例数据：${origin} 换成本服务器地址，${day+N} 换成 N 天后的日期；defaults 补齐各列表记录缺的字段
	private void load(String text) throws JSONException {
		Matcher m = Pattern.compile("\\$\\{day([+-]\\d+)\\}").matcher(text.replace("${origin}", origin));
		StringBuilder b = new StringBuilder();
		while (m.find())
			m.appendReplacement(b, LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString());
		state = new JSONObject(m.appendTail(b).toString());
		for (Iterator<String> i = state.getJSONObject("defaults").keys(); i.hasNext();) {
			String list = i.next();
			JSONArray a = state.getJSONArray(list);
			for (int j = 0; j < a.length(); j++)
				fill(list, a.getJSONObject(j));
		}
	}

	JSONObject fill(String list, JSONObject o) throws JSONException {
		JSONObject d = state.getJSONObject("defaults").getJSONObject(list);
		for (Iterator<String> i = d.keys(); i.hasNext();) {
			String k = i.next();
			if (!o.has(k))
				o.put(k, d.get(k));
		}
		return o;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] body = ex.getRequestBody().readAllBytes(), file = null;
			JSONObject p = new JSONObject();
			form(ex.getRequestURI().getRawQuery(), p);
			if (type.startsWith("multipart/"))
				file = part(body, type);
			else
				form(new String(body, UTF_8), p);
			synchronized (this) {
				if (name.endsWith(".do")) {
					JSONObject r;
					try {
						r = !signed(p) ? err("签名错误") : name.equals("upload.do") ? upload(file) : api(name, p);
					} catch (No e) {
						r = err(e.getMessage());
					}
					if (r != null) {
						send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(UTF_8));
						return;
					}
				} else if (get(ex, path, name, p)) {
					return;
				}
			}
			send(ex, 404, "text/plain", "Not Found".getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static boolean send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
		return true;
	}

	private static void form(String s, JSONObject into) throws JSONException {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	// multipart 里 name="file" 那一段的字节
	private static byte[] part(byte[] body, String type) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (m.find())
			for (String seg : new String(body, ISO_8859_1).split(Pattern.quote("--" + m.group(1)))) {
				int h = seg.indexOf("\r\n\r\n");
				if (h > 0 && seg.substring(0, h).matches("(?s).*[; ]name=\"file\".*"))
					return seg.substring(h + 4, seg.length() - (seg.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1);
			}
		return null;
	}

	// 带 keysign（收银）：keysign = md5(APP_KEY+jsonkey+timestamp)，jsonkey 解出的字段即请求字段；否则 sign = md5(APP_KEY+timestamp)
	private static boolean signed(JSONObject p) {
		String ts = p.optString("timestamp");
		if (ts.isEmpty())
			return false;
		if (!p.has("keysign"))
			return p.optString("sign").equals(md5(APP_KEY + ts));
		String key = p.optString("jsonkey");
		if (!p.optString("keysign").equals(md5(APP_KEY + key + ts)))
			return false;
		try {
			JSONObject f = new JSONObject(new String(Base64.getDecoder().decode(key), UTF_8));
			for (Iterator<String> i = f.keys(); i.hasNext();) {
				String k = i.next();
				p.put(k, f.optString(k));
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void must(boolean ok, String msg) {
		if (!ok)
			throw new No(msg);
	}

	static JSONObject ok(Object... kv) throws JSONException {
		JSONObject r = new JSONObject().put("ret", 0).put("msg", "");
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static JSONObject err(String msg) throws JSONException {
		return new JSONObject().put("ret", 1).put("msg", msg);
	}

	/** o 的这些字段（缺的为 ""） */
	static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject r = new JSONObject();
		for (String k : keys)
			r.put(k, o.has(k) ? o.get(k) : "");
		return r;
	}

	/** 请求里带了的这些字段写进 o */
	static JSONObject set(JSONObject o, JSONObject p, String... keys) throws JSONException {
		for (String k : keys)
			if (p.has(k))
				o.put(k, p.optString(k));
		return o;
	}

	/** 第 pnum 页（每页 psize 条，缺省 size）：data.list，data.pages.recordCount 为总数 */
	static JSONObject page(List<JSONObject> all, JSONObject p, int size, String... keys) throws JSONException {
		int n = p.optInt("psize", size), k = Math.max(1, p.optInt("pnum", 1));
		if (n <= 0)
			n = size;
		JSONArray list = new JSONArray();
		for (int i = (k - 1) * n; i < all.size() && i < k * n; i++)
			list.put(keys.length == 0 ? all.get(i) : pick(all.get(i), keys));
		return ok("data", new JSONObject().put("list", list).put("pages", new JSONObject().put("recordCount", all.size())));
	}

	/** 金额：正数、至多两位小数，否则 null */
	static BigDecimal money(String s) {
		try {
			BigDecimal m = new BigDecimal(s.trim());
			return m.signum() > 0 && m.scale() <= 2 ? m.setScale(2) : null;
		} catch (Exception e) {
			return null;
		}
	}

	static BigDecimal amt(String s) {
		try {
			return new BigDecimal(s);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** 新单号：前缀 + 时间 + 序号 */
	String no(String prefix) {
		return prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%03d", ++seq % 1000);
	}

	List<JSONObject> all(String list, Predicate<JSONObject> f) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		JSONArray a = state.optJSONArray(list);
		for (int i = 0; a != null && i < a.length(); i++)
			if (f.test(a.optJSONObject(i)))
				r.add(a.optJSONObject(i));
		return r;
	}

	JSONObject find(String list, String key, String val) {
		List<JSONObject> l = all(list, o -> o.optString(key).equals(val));
		return l.isEmpty() ? null : l.get(0);
	}

	JSONObject shop(String sid) {
		JSONObject s = find("shops", "sid", sid);
		must(s != null, "商家不存在");
		return s;
	}

	/** 列表里 key 字段的最大数 + 1 */
	private String next(String list, String key) {
		long n = 0;
		for (JSONObject o : all(list, o -> true))
			n = Math.max(n, amt(o.optString(key)).longValue());
		return n + 1 + "";
	}

	private static boolean pwdOk(String md5) {
		return md5.matches("[0-9a-f]{32}") && !md5.equals(md5(""));
	}

	// 新密码：非空且两次一致
	private static String newPwd(JSONObject p) {
		String n = p.optString("newpwd");
		must(pwdOk(n), "请输入新密码");
		must(n.equals(p.optString("confirmnewpwd")), "两次输入的密码不一致");
		return n;
	}

	// 核对 key 下最后发出的验证码（须发给 mobile），用过作废
	private void smsCheck(String key, String mobile, String code) throws JSONException {
		List<JSONObject> l = all("sms", o -> o.optString("key").equals(key));
		JSONObject o = l.isEmpty() ? null : l.get(l.size() - 1);
		must(o != null && !o.optBoolean("used") && o.optString("mobile").equals(mobile) && o.optString("code").equals(code), "验证码错误");
		o.put("used", true);
	}

	private JSONObject upload(byte[] f) throws JSONException {
		must(f != null && f.length > 3, "没有收到文件");
		String path = "/files/" + (files.size() + 1) + ((f[0] & 0xff) == 0x89 && f[1] == 'P' ? ".png" : (f[0] & 0xff) == 0xff && (f[1] & 0xff) == 0xd8 ? ".jpg" : ".bin");
		files.put(path, f);
		state.getJSONArray("uploads").put(new JSONObject().put("picUrl", origin + path).put("size", f.length));
		return ok("picUrl", origin + path);
	}

	private JSONObject api(String name, JSONObject p) throws Exception {
		JSONObject r = trade.call(name, p);
		if (r != null)
			return r;
		switch (name) {
		case "goLogin.do": {
			JSONObject s = find("shops", "nick", p.optString("username"));
			must(s != null && s.optString("pwd").equals(p.optString("password")), "账号或密码错误");
			return ok("sid", s.optString("sid"), "username", s.optString("nick"), "userid", s.optString("userid"),
					"accounttype", s.optString("accounttype"), "shopname", s.optString("title"));
		}
		case "saveMobileInfo.do": {
			JSONObject s = shop(p.optString("sid"));
			must(s.optString("nick").equals(p.optString("username")), "账号不符");
			s.put("mobileinfo", pick(p, "version", "model", "brand"));
			return ok();
		}
		case "saveCompanyReg.do": {
			String nick = p.optString("nick");
			must(!nick.isEmpty() && !nick.matches(".*[:：].*"), "账号不能为空或含冒号");
			must(find("shops", "nick", nick) == null, "该账号已被注册");
			must(pwdOk(p.optString("pwd")), "请输入密码");
			must(p.optString("mobile").matches(MOBILE), "手机号码格式错误");
			must(!p.optString("title").isEmpty() && !p.optString("linknamel").isEmpty(), "请输入花店名称和联系人");
			JSONObject s = set(new JSONObject(), p, "nick", "pwd", "title", "mobile", "qq", "province", "city", "area", "jiedao", "address")
					.put("sid", next("shops", "sid")).put("id", next("shops", "id")).put("userid", next("shops", "userid"))
					.put("linkman", p.optString("linknamel")).put("accounttype", "1").put("country", "中国").put("status", 1).put("ischk", "0");
			state.getJSONArray("shops").put(s);
			return ok("sid", s.optString("sid"));
		}
		case "getTSysCityList.do": {
			// 第 1 级为各省，第 2..4 级为名为 name 的上一级地区之下的市、区县、街道
			int level = p.optInt("levelindex");
			Object n = level == 1 ? state.getJSONObject("regions") : level > 1 && level <= 4 ? under(state.getJSONObject("regions"), level - 2, p.optString("name")) : null;
			JSONArray list = new JSONArray(), names = n instanceof JSONObject ? ((JSONObject) n).names() : n instanceof JSONArray ? (JSONArray) n : null;
			for (int i = 0; names != null && i < names.length(); i++)
				list.put(new JSONObject().put("name", names.getString(i)));
			return ok("data", new JSONObject().put("list", list));
		}
		case "sendMsg.do": {
			String m = p.optString("mobile"), code = String.format("%06d", rnd.nextInt(1000000));
			must(m.matches(MOBILE), "手机号码格式错误");
			state.getJSONArray("sms").put(new JSONObject().put("key", p.optString("sid")).put("mobile", m).put("code", code).put("addtime", now()));
			System.out.println("SMS " + m + ": " + code);
			return ok();
		}
		case "getCompanNickByMobile.do": {
			String m = p.optString("mobile");
			smsCheck(p.optString("sid"), m, p.optString("smscode"));
			JSONArray list = new JSONArray();
			for (JSONObject s : all("shops", o -> o.optString("mobile").equals(m))) {
				list.put(pick(s, "nick", "sid"));
				s.put("resetok", true);// 验过手机，可重设登录密码
			}
			must(list.length() > 0, "该手机号没有绑定账号");
			return ok("data", new JSONObject().put("list", list));
		}
		case "updateCompanyPwdByNick.do": {
			JSONObject s = shop(p.optString("sid"));
			must(s.optString("nick").equals(p.optString("nick")), "账号不符");
			must(s.optBoolean("resetok"), "请先验证手机");
			s.put("pwd", newPwd(p)).remove("resetok");
			return ok();
		}
		case "updatePassword.do":
		case "updatePayPassword.do": {
			JSONObject s = shop(p.optString("sid"));
			String k = name.equals("updatePassword.do") ? "pwd" : "paypwd";
			must(pwdOk(s.optString(k)) && s.optString(k).equals(p.optString("oldpwd")), "原密码错误");
			s.put(k, newPwd(p));
			return ok();
		}
		case "updatePayPasswordByMobile.do": {
			JSONObject s = shop(p.optString("sid"));
			String n = newPwd(p);
			smsCheck(p.optString("codesid"), s.optString("mobile"), p.optString("smscode"));
			s.put("paypwd", n);
			return ok();
		}
		case "getMemberInfo.do": {
			JSONObject s = shop(p.optString("sid"));
			r = ok("@status", s.optInt("status"));
			for (String k : "address mobile logo weixin linkman ischk qq nick tel province country id title email sid city area jiedao domain".split(" "))
				r.put("@" + k, s.optString(k));
			return r;
		}
		case "updateCompanyInfo.do": {
			JSONObject s = shop(p.optString("sid"));
			must(!p.optString("title").isEmpty(), "请输入花店名称");
			set(s, p, "title", "linkman", "tel", "mobile", "qq", "weixin", "address", "domain", "province", "city", "area");
			if (p.optInt("status") >= 1 && p.optInt("status") <= 3)// 1正常营业 2订单饱和 3今天休息
				s.put("status", p.optInt("status"));
			return ok();
		}
		case "saveCompanyRenzheng.do": {
			JSONObject s = shop(p.optString("sid"));
			must(!p.optString("yingyezhizhao").isEmpty() || !p.optString("shenfenzheng").isEmpty() && !p.optString("p2").isEmpty(), "请上传营业执照或身份证正反面");
			// p1 门店照，p2 身份证反面；待审核
			s.put("renzheng", pick(p, "yingyezhizhao", "shenfenzheng", "p1", "p2", "mobile", "qq").put("addtime", now()).put("status", 0));
			return ok();
		}
		case "getUserLnglat.do": {
			JSONObject s = shop(p.optString("sid"));
			double lng = p.optDouble("lng"), lat = p.optDouble("lat");
			must(Math.abs(lng) <= 180 && Math.abs(lat) <= 90, "位置错误");
			set(s, p, "lng", "lat");
			return ok();
		}
		case "getVersionInfoByAppType.do": {
			JSONObject v = null;
			for (JSONObject o : all("versions", o -> o.optString("apptype").equals(p.optString("apptype"))))
				if (v == null || o.optInt("vno") > v.optInt("vno"))
					v = o;
			must(v != null, "没有该应用的版本");
			return ok("vno", v.optInt("vno"), "appurl", v.optString("appurl"));
		}
		case "userFeedback.do":
			shop(p.optString("sid"));
			must(!p.optString("contents").isEmpty(), "请输入反馈内容");
			state.getJSONArray("feedback").put(pick(p, "sid", "email", "contents").put("addtime", now()));
			return ok();
		case "getBankDetailBySid.do":
		case "goUpdateBankPage.do": {
			JSONObject s = shop(p.optString("sid"));
			return pick(s, "bank1", "bank2", "bank3", "bank4", "alipay", "alipayname").put("bankisok", s.optInt("bankisok"))
					.put("alipayisok", s.optInt("alipayisok")).put("ret", 0).put("msg", "");
		}
		case "saveBankInfo.do":
		case "saveAlipayInfo.do": {
			// 改了就待审核（0）
			JSONObject s = shop(p.optString("sid"));
			boolean bank = name.equals("saveBankInfo.do");
			String[] keys = bank ? new String[] { "bank1", "bank2", "bank3", "bank4" } : new String[] { "alipay", "alipayname" };
			for (String k : keys)
				must(!p.optString(k).isEmpty(), bank ? "请填写完整的银行卡信息" : "请填写完整的支付宝信息");
			set(s, p, keys).put(bank ? "bankisok" : "alipayisok", 0);
			return ok();
		}
		case "getTheBalanceBySid.do":
			return ok("price", amt(shop(p.optString("sid")).optString("balance")).setScale(2).toPlainString());
		case "getTixianList.do": {
			shop(p.optString("sid"));
			List<JSONObject> l = all("withdrawals", o -> o.optString("sid").equals(p.optString("sid")));
			l.sort((a, b) -> b.optString("addtime").compareTo(a.optString("addtime")));
			return page(l, p, 15, "tid", "fee", "feetype", "addtime", "status", "op", "optime", "liushui", "optype", "fee2");
		}
		case "saveTixian.do": {
			// 提现到支付宝（feetype 0）或银行卡（1）：核对支付密码，不超过余额，从余额扣下，待处理（status 0）
			JSONObject s = shop(p.optString("sid"));
			BigDecimal fee = money(p.optString("fee")), bal = amt(s.optString("balance"));
			int t = p.optInt("feetype", -1);
			must(pwdOk(s.optString("paypwd")) && s.optString("paypwd").equals(p.optString("paypwd")), "支付密码错误");
			must(fee != null, "请输入正确的提现金额");
			must(fee.compareTo(bal) <= 0, "提现金额超过可提现余额");
			must(t == 0 ? !s.optString("alipay").isEmpty() : t == 1 && !s.optString("bank1").isEmpty(), "请先设置提现账户");
			s.put("balance", bal.subtract(fee).setScale(2).toPlainString());
			state.getJSONArray("withdrawals").put(fill("withdrawals", new JSONObject().put("tid", no("TX")).put("sid", s.optString("sid"))
					.put("fee", fee.toPlainString()).put("feetype", t).put("addtime", now())));
			return ok();
		}
		case "getCompanyemployeeList.do":
			shop(p.optString("sid"));
			return page(all("employees", o -> o.optString("sid").equals(p.optString("sid"))), p, 5,
					"id", "title", "addtime", "nick", "openid", "zu", "name", "isopenid", "status");
		case "getCompanyempanyemployeeDetailById.do": {
			// 密码不回
			JSONObject e = find("employees", "id", p.optString("id"));
			must(e != null, "员工不存在");
			return pick(e, "id", "title", "addtime", "nick", "openid", "zu", "name", "isopenid", "status", "weixin", "mobile", "qq", "sex", "bumen", "quanxian")
					.put("ret", 0).put("msg", "");
		}
		case "saveCompanyemployee.do": {
			// 带 id 改该店的这个员工，不带 id 给该店加一个；pwd 带了才改；quanxian 为逗号分开的权限名
			shop(p.optString("sid"));
			JSONObject e = !p.has("id") ? fill("employees", new JSONObject().put("id", next("employees", "id")).put("sid", p.optString("sid")).put("addtime", now()))
					: find("employees", "id", p.optString("id"));
			must(e != null && e.optString("sid").equals(p.optString("sid")), "员工不存在");
			must(p.optString("mobile").matches(MOBILE), "手机号码格式错误");
			set(e, p, "pwd", "weixin", "mobile", "qq", "title", "zu", "bumen", "quanxian").put("sex", p.optInt("sex")).put("status", p.optInt("status"))
					.put("isopenid", p.optBoolean("isopenid"));
			if (!p.has("id"))
				state.getJSONArray("employees").put(e);
			return ok();
		}
		case "saveShanKouInfo.do": {
			// interval 间隔小时，discount 折扣；url 为展示该闪购的页面
			shop(p.optString("sid"));
			BigDecimal price = money(p.optString("price"));
			must(!p.optString("huacai").isEmpty(), "请输入花材");
			must(price != null, "请输入正确的价格");
			JSONArray pics = new JSONArray(), a = state.getJSONArray("flashSales");
			for (int i = 1; i <= 4; i++)
				if (!p.optString("pic" + i).isEmpty())
					pics.put(p.optString("pic" + i));
			String id = a.length() + 1 + "";
			a.put(pick(p, "sid", "huacai", "props", "promoted_service", "interval", "discount").put("id", id)
					.put("price", price.toPlainString()).put("pics", pics).put("addtime", now()));
			return ok("url", origin + "/shankou/" + id + ".html");
		}
		default:
			return null;
		}
	}

	// GET：上传的文件、分享图、收银二维码、顾客付款、闪购页面和闪购管理页、公告、新版本的安装包
	private boolean get(HttpExchange ex, String path, String name, JSONObject q) throws Exception {
		byte[] f = files.get(path);
		if (f != null)
			return send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", f);
		if (name.equals("shareimg.jpg"))
			return send(ex, 200, "image/jpeg", shareImg);
		if (path.startsWith("/qrcode/") && name.endsWith(".png") && find("cashierOrders", "orderno", name.replace(".png", "")) != null) {
			BitMatrix m = new QRCodeWriter().encode(customerPayUrl(name.replace(".png", "")), BarcodeFormat.QR_CODE, 240, 240);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < m.getWidth(); x++)
				for (int y = 0; y < m.getHeight(); y++)
					img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
			return send(ex, 200, "image/png", image(img, "png"));
		}
		if (path.equals("/wallet/pay")) {
			String msg;
			try {
				msg = trade.customerPays(q.optString("orderno"));
			} catch (No e) {
				return send(ex, 409, "text/html; charset=utf-8", html("付款失败", e.getMessage()));
			}
			return send(ex, 200, "text/html; charset=utf-8", html("付款成功", msg));
		}
		JSONObject it = path.startsWith("/shankou/") ? find("flashSales", "id", name.replace(".html", "")) : null;
		if (it != null) {
			StringBuilder b = new StringBuilder("<p>价格：￥" + esc(it.optString("price")) + "</p><p>门店：" + esc(it.optString("props"))
					+ "</p><p>间隔：" + esc(it.optString("interval")) + "小时　折扣：" + esc(it.optString("discount")) + "折</p>");
			for (int i = 0; i < it.getJSONArray("pics").length(); i++)
				b.append("<img style=\"width:45%\" src=\"").append(esc(it.getJSONArray("pics").getString(i))).append("\">");
			return send(ex, 200, "text/html; charset=utf-8", html(it.optString("huacai"), b.toString()));
		}
		// 安装包：appurl 是这个地址的版本的 file (相对工作目录, 本构建打的包)
		JSONObject v = find("versions", "appurl", origin + path);
		if (v != null)
			return send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get(v.optString("file"))));
		// 公告页 <id>.htm
		JSONObject n = name.endsWith(".htm") ? find("notices", "id", name.replace(".htm", "")) : null;
		if (n != null) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < n.getJSONArray("lines").length(); i++)
				b.append("<p>").append(esc(n.getJSONArray("lines").getString(i))).append("</p>");
			return send(ex, 200, "text/html; charset=utf-8", html(n.optString("title"), b.toString()));
		}
		if (name.equals("dd.aspx")) {
			StringBuilder b = new StringBuilder("<ul>");
			for (JSONObject o : all("flashSales", o -> o.optString("sid").equals(q.optString("sid"))))
				b.append("<li><a href=\"").append(origin).append("/shankou/").append(o.optString("id")).append(".html\">").append(esc(o.optString("huacai")))
						.append(" ￥").append(esc(o.optString("price"))).append("</a> ").append(o.optString("addtime")).append("</li>");
			return send(ex, 200, "text/html; charset=utf-8", html("我的闪购", b.length() > 4 ? b + "</ul>" : "暂无闪购"));
		}
		return false;
	}

	// 地区按名字嵌套：省{市{区县[街道]}}；找第 depth+1 级里名为 name 的地区，返回它的下级
	private static Object under(JSONObject node, int depth, String name) {
		if (depth == 0)
			return node.opt(name);
		Object r = null;
		for (Iterator<String> i = node.keys(); r == null && i.hasNext();) {
			Object c = node.opt(i.next());
			if (c instanceof JSONObject)
				r = under((JSONObject) c, depth - 1, name);
		}
		return r;
	}

	private static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>").getBytes(UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] image(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, format, o);
		return o.toByteArray();
	}
}
