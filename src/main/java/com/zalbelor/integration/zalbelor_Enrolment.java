package com.zalbelor.integration;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Enrols this device with the Zalbelor API and keeps what the API returns (uid, dn, enrolment
 * token) together with the encrypted PIN in SharedPreferences, where zalbelor_UDL reads them.
 * The enrolment request and reply are not shown anywhere in this tree; they follow the form
 * zalbelor_UDL uses: a GET of apiUrl?c=enrol&... answered with XML tags code, msg, uid, dn, token.
 */
public class zalbelor_Enrolment {
	zalbelor_Core emzCoreObj = null;
	int lastErrorCodeEnrolment;
	String lastErrorStringEnrolment;

	public zalbelor_Enrolment() {
		emzCoreObj = new zalbelor_Core();
	}

	public boolean zalbelor_Enrolment_deviceIsEnroled(Context c) {
		return emzCoreObj.fetchData(c, "emzUid").length() > 0
				&& emzCoreObj.fetchData(c, "emzDn").length() > 0
				&& emzCoreObj.fetchData(c, "emzEnrolToken").length() > 0;
	}

	/** Returns 0 on success, 1 when the API refused, 2 when it could not be reached. */
	public int zalbelor_Enrolment_enrolDevice(Context c, String inst, String appId, String appSerial, String appPin) {
		String cmd = "enrol";
		String hwHash = emzCoreObj.hardwarehash(c);
		String ts = Long.toString(System.currentTimeMillis() / 1000);
		String authhash = emzCoreObj.md5string(ts + hwHash + emzCoreObj.md5string(appId + appSerial + appPin));
		HttpURLConnection httpConnection = null;
		try {
			String urlstr = zalbelor_Core.apiUrl + "?c=" + cmd + "&i=" + URLEncoder.encode(inst, "UTF-8")
					+ "&a=" + URLEncoder.encode(appId, "UTF-8") + "&sn=" + URLEncoder.encode(appSerial, "UTF-8")
					+ "&hw=" + hwHash + "&ts=" + ts + "&authhash=" + authhash;
			httpConnection = (HttpURLConnection) new URL(urlstr).openConnection();
			String httpRequestResult = emzCoreObj.readStream(httpConnection.getInputStream());
			String resultCode = emzCoreObj.xmlparse(httpRequestResult, "code");
			if (resultCode.equals("0")) {
				emzCoreObj.storeData(c, "emzUid", emzCoreObj.xmlparse(httpRequestResult, "uid"));
				emzCoreObj.storeData(c, "emzDn", emzCoreObj.xmlparse(httpRequestResult, "dn"));
				emzCoreObj.storeData(c, "emzEnrolToken", emzCoreObj.xmlparse(httpRequestResult, "token"));
				emzCoreObj.storeData(c, "emzUsrPin", emzCoreObj.encryptPin(appPin, c));
				// "0": zalbelor_UDL uses the stored PIN rather than the one it is given.
				emzCoreObj.storeData(c, "emzPinPreferance", "0");
				lastErrorCodeEnrolment = 0;
				lastErrorStringEnrolment = "Success";
			} else {
				lastErrorCodeEnrolment = 1;
				lastErrorStringEnrolment = "Error - " + resultCode + " - " + emzCoreObj.xmlparse(httpRequestResult, "msg");
			}
		} catch (Exception e) {
			lastErrorCodeEnrolment = 2;
			lastErrorStringEnrolment = "Unable to enrol device";
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
		return lastErrorCodeEnrolment;
	}
}
