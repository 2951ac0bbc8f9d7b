/*
 * Runs under Robolectric so that an EditText can be built. Checks the mobile-number and six-digit
 * pay-password rules, the Base64 JSON envelope of cashier fields, and the two-decimal limit that
 * setPricePoint puts on an EditText.
 */
package com.syroro.tiaowulan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void mobileAndPayPasswordRules() {
		assertTrue(Tools.isMobileNO("13800138000"));
		// Ten or twelve digits fail, and so does a first or second digit of 2.
		assertFalse(Tools.isMobileNO("1380013800"));
		assertFalse(Tools.isMobileNO("138001380001"));
		assertFalse(Tools.isMobileNO("23800138000"));
		assertFalse(Tools.isMobileNO("12800138000"));
		assertTrue(Tools.pswdNumVerify("654321"));
		assertFalse(Tools.pswdNumVerify("65432"));
		assertFalse(Tools.pswdNumVerify("6543210"));
		assertFalse(Tools.pswdNumVerify("65432a"));
	}

	@Test
	public void cashierEnvelopeDecodesToTheFields() throws Exception {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("sid", "10001");
		// Chinese text, a space and quotes check that the JSON value is escaped and survives the
		// UTF-8 round trip.
		fields.put("username", "示例 \"花\"");
		String jsonkey = Base64Util.encryptBASE64(Tools.hashMapToJson(fields));
		// The basic java.util.Base64 decoder rejects line breaks, so the key must come out as one
		// line.
		assertFalse(jsonkey.contains("\n"));
		JSONObject back = new JSONObject(new String(Base64.getDecoder().decode(jsonkey), StandardCharsets.UTF_8));
		assertEquals(2, back.length());
		assertEquals("示例 \"花\"", back.getString("username"));
		assertEquals("10001", back.getString("sid"));
	}

	@Test
	public void pricesKeepTwoDecimals() {
		EditText et = new EditText(RuntimeEnvironment.getApplication());
		Tools.setPricePoint(et);
		et.setText("12.345");
		// 12.345 is cut to two decimals as 12.34, and a leading point gains a 0, so .5 becomes
		// 0.5.
		assertEquals("12.34", et.getText().toString());
		et.setText(".5");
		assertEquals("0.5", et.getText().toString());
		et.setText("100");
		assertEquals("100", et.getText().toString());
	}
}
