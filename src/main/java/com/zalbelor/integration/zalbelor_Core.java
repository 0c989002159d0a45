package com.zalbelor.integration;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the Zalbelor classes: the API address, the values kept for this device in
 * SharedPreferences, hashing and reading the API's XML replies.
 */
public class zalbelor_Core {

	// The code names no host for the Zalbelor API. Nothing takes the Zalbelor path: Connections
	// sets IPMODULE to 0, so no run or test calls this address.
	public static String apiUrl = "https://localhost/";

	static final String PREFS_NAME = "zalbelor_integration";

	public boolean isNumeric(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** Returns the value stored under key for this device, or "" when there is none. */
	public String fetchData(Context c, String key) {
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	public void storeData(Context c, String key, String value) {
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).commit();
	}

	/** The PIN is kept AES encrypted with this device's hardware hash as key (see encryptPin). */
	public String encryptPin(String pin, Context c) {
		try {
			zalbelor_Crypt crypt = new zalbelor_Crypt(hardwarehash(c), new byte[16]);
			byte[] framed = crypt.EncryptData(pin.getBytes("UTF-8"));
			// Drop the block-count byte that EncryptData puts in front of the data.
			byte[] data = new byte[framed.length - 1];
			System.arraycopy(framed, 1, data, 0, data.length);
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public String decryptPin(String encryptedPin, Context c) {
		try {
			zalbelor_Crypt crypt = new zalbelor_Crypt(hardwarehash(c), new byte[16]);
			byte[] data = Base64.decode(encryptedPin, Base64.NO_WRAP);
			return new String(crypt.DecryptData(data), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** MD5 (32 hex characters) of this device's ANDROID_ID. */
	public String hardwarehash(Context c) {
		String androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		return md5string(String.valueOf(androidId));
	}

	public String md5string(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	/** Returns the text inside the first &lt;tag&gt;...&lt;/tag&gt; of xml, or "" when absent. */
	public String xmlparse(String xml, String tag) {
		Pattern p = Pattern.compile("<" + Pattern.quote(tag) + "(\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + ">", Pattern.DOTALL);
		Matcher m = p.matcher(xml);
		if (m.find()) {
			return m.group(2).trim();
		}
		return "";
	}
}
