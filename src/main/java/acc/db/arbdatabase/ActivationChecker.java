/*
 * Asks a remote activation server about this device and folds the reply into saved settings and
 * the in-memory license. checkActivation gets both device identifiers from ProcessorState and
 * posts them as JSON with the registration data. If the first server fails it tries a second one,
 * then parses the reply. It updates AppSettings, saving after each change, and may call
 * ProcessorState.reloadLicense or saveActivationFlag. Any failure is logged, and the caller gets a
 * SyncFlags holding whatever fields were set before it.
 */
package acc.db.arbdatabase;

import android.content.Context;


import app.main.AppContext;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbSecurity;
import arb.mhm.arbstandard.ArbSystem;

import com.taldavik.delivery.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class ActivationChecker {
	public boolean isChecked = false;

	/**
	 * Returns paused=true when either identifier is empty, and the defaults (mode 0, active and
	 * enabled false) when no server gives a reply containing "Operation". Only an Operation of
	 * "Success" changes settings; showMsg only decides whether other operations raise a toast.
	 */
	public static SyncFlags checkActivation(Context c, boolean showMsg) {
		SyncFlags result = new SyncFlags();
		String deviceKey;
		try
		{
			String version, name, countryReg, mobile, manualDeviceId, email, lang, json,
					keyReceived, deviceGUID, operation;
			int activityID, billCount;
			result.mode = 0;
			deviceKey = ProcessorState.getEncryptedDeviceId(c);
			manualDeviceId = ProcessorState.getManualDeviceId(c);
			try {
				// Only a SecurityException from reading the device id matters here; it is logged
				// as DB413 and the check goes on.
				ArbSecurity.getIMEI(c).contains("NotAll");
			} catch (SecurityException ex) {
				ArbGlobal.addError("DB413", ex);
			}
			// An empty identifier means the device cannot be named to the server, so no request is
			// made.
			if (deviceKey.equals("") || manualDeviceId.equals("")) {
				result.paused = true;
				return result;
			}
			String packageName = c.getPackageName();
			version = ArbSystem.getVersionName(c);
			name = AppSettings.customerRegister;
			mobile = AppSettings.phoneRegister;
			email = AppSettings.emailRegister;
			lang = "";
			if (AppSettings.runMode == 1) lang = "ar";
			billCount = AppUtil.billCount;
			// A count of 0 is recomputed; if counting throws, 0 is sent and the error is logged.
			if (billCount == 0) {
				try {
					billCount = AppUtil.countBills();
				} catch (Exception ex) {
					ArbGlobal.addError("DB055", ex);
				}
			}

			keyReceived = "";
			json = "";
			result.active = false;
			result.enabled = false;
			countryReg = ReportFormatUtils.countryName(AppUtil.getCountryCode(true));
			deviceGUID = AppSettings.deviceGuid;
			boolean isMain = true;
			// Tries the main server first and falls back to the second one once
			for (int repeatN = 1; repeatN != 0; ) {
				String WebServer;
				if (isMain)
					WebServer = "JnXAQcCJUks+GmoT098PYIP5tCCIMnT9jaDs8gJMG5zbB2j9e6eyV7jcy5+5q0Dhv4BN0Pb1IEzvLtRRe1HeNQ==";
				else
					WebServer = "C936Tb+Zas31SoujK7WfuVTV00MNzcqbt/vG58yf1Z/a1SHM4oDH8/TtDN9kYx+xBP9lUmBxKeyd7taM6B7/2g==";
				URL obj = null;
				HttpURLConnection con = null;
				DataOutputStream wr = null;
				try {
					WebServer = AppUtil.decrypt(WebServer);
					obj = new URL(WebServer);
					// The first address is cast to HttpsURLConnection, so a non-https URL throws a
					// ClassCastException there, which the catch treats as a failure and falls
					// back.
					if (isMain) con = (HttpsURLConnection) obj.openConnection();
					else con = (HttpURLConnection) obj.openConnection();
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
					con.setRequestProperty("Accept", "application/json");

					con.setDoOutput(true);
					con.setDoInput(true);
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("IMEI", deviceKey);
					jsonObj.put("IMEI2", manualDeviceId);
					jsonObj.put("AppID", packageName);
					jsonObj.put("Version", version);
					jsonObj.put("Lang", lang);
					jsonObj.put("Name", name);
					jsonObj.put("Phone", mobile);
					jsonObj.put("Email", email);
					jsonObj.put("BillCount", billCount);
					jsonObj.put("CountryRegister", countryReg);
					jsonObj.put("DeviceGUID", deviceGUID);
					wr = new DataOutputStream(con.getOutputStream());
					wr.writeBytes(jsonObj.toString());
					// Reading the input stream completes the exchange; a failing HTTP status
					// throws an IOException here and leads to the same fallback.
					InputStreamReader inputStreamReader = new InputStreamReader(con.getInputStream());
					BufferedReader reader = new BufferedReader(inputStreamReader);
					String line;
					json = "";
					while ((line = reader.readLine()) != null) {
						json = json + line.trim() + "\n";
					}
					wr.flush();
					wr.close();
					con.disconnect();
					// A reply without "Operation" counts as a failed server too, so it also
					// triggers the fallback.
					if (!json.contains("Operation")) throw new Exception("Error Operation");
					repeatN = 0;
				}
				catch (Exception exc) {
					json = "";
					// repeatN is taken from isMain before the flip, so only a failure on the first
					// server allows another pass; a second failure ends the loop with json empty.
					repeatN = isMain?1:0;
					isMain = !isMain;
				}
			}
			if (json.equals("")) return result;
			// A missing key makes getString or getInt throw; the outer catch logs DB055 and
			// returns the still-default result.
			JSONObject jsonObj = new JSONObject(json);
			operation = jsonObj.getString("Operation");
			String Country = jsonObj.getString("Country");
			String Agent = jsonObj.getString("Agent");
			String AdsUrl = jsonObj.getString("AdsUrl");
			int versionLow = jsonObj.getInt("VersionLow");
			activityID = jsonObj.getInt("ActiveID");
			String Licensed = jsonObj.getString("Licensed");
			boolean isBlock = ArbConvert.StrToBool(jsonObj.getString("IsBlock"));
			boolean isBlockFull = ArbConvert.StrToBool(jsonObj.getString("IsBlockFull"));
			keyReceived = jsonObj.getString("ActiveKey");

			if (operation.equals("Success")) {
				result.text = keyReceived;
				// active comes from IsBlock and enabled from IsBlockFull; the blocks below clear
				// or store the key according to these two.
				result.active = isBlock;
				result.enabled = isBlockFull;
				result.mode = activityID;


				if (!AppSettings.displayCountry.equals(Country)) {
					AppSettings.displayCountry = Country;
					AppSettings.saveSettingsNow();
				}
				if (!AppSettings.displayAgent.equals(Agent)) {
					AppSettings.displayAgent = Agent;
					AppSettings.saveSettingsNow();
				}
				if (!AppSettings.displayLicensed.equals(Licensed)) {
					AppSettings.displayLicensed = Licensed;
					AppSettings.saveSettingsNow();
				}
				// versionLow is only ever raised, never lowered, by a reply.
				if (AppSettings.versionLow < versionLow) {
					AppSettings.versionLow = versionLow;
					AppSettings.saveSettingsNow();
				}

				// With a valid local license and no stored key, active is forced true, which
				// clears activityID below.
				if (!ProcessorState.isUnlicensed() && AppSettings.keyRegister.equals(""))
					result.active = true;

				// A new key is kept only when neither flag is set and the key is non-empty; a
				// different key also revalidates licenseState through reloadLicense, while the
				// same key with another ID only updates activityID.
				if ((!result.enabled) && (!result.active && !result.text.equals(""))) {
					if (!result.text.equals(AppSettings.keyRegister)) {
						AppSettings.keyRegister = result.text;
						AppSettings.activityID = result.mode;
						AppSettings.saveSettingsNow();
						ArbGlobal.addMes("Update Active: " + result.mode);
						ProcessorState.reloadLicense(c);
					} else if (AppSettings.activityID != result.mode) {
						AppSettings.activityID = result.mode;
						AppSettings.saveSettingsNow();
						ArbGlobal.addMes("Update ID: " + result.mode);
					}
				}
				if (result.text.equals("")) {
					AppSettings.keyRegister = "";
					AppSettings.saveSettingsNow();
				}
				if (result.active) {
					AppSettings.keyRegister = "";
					AppSettings.activityID = 0;
					AppSettings.saveSettingsNow();
				}
				// enabled also writes the saved-activation file, which isSaveActivation later
				// reads as true.
				if (result.enabled) {
					AppSettings.keyRegister = "";
					AppSettings.activityID = 0;
					AppSettings.saveSettingsNow();
					ProcessorState.saveActivationFlag(true);
				}

				// An empty AdsUrl never overwrites the stored one.
				if (!AdsUrl.equals("") && !AdsUrl.equals(AppSettings.adsUrl)) {
					AppSettings.adsUrl = AdsUrl;
					AppSettings.saveSettingsNow();
					AppUtil.adsUrl = AdsUrl;
				}

			} else {
				if (showMsg) {
					AppUtil.showToast(R.string.meg_please_check_connection_settings);
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB055", ex);
		}
		return result;
	}
}
