/*
 * Wraps the system WifiManager for one application context. Scan results are kept in a field that
 * getWifiList returns. To join a network, CreateWifiInfo builds a config and then addNetwork saves
 * and enables it. CreateWifiInfo already removes any saved network of the same name through
 * IsExsits, so the two calls must run in that order.
 */
package com.mobile.myeye.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/** The phone's WiFi: state, the connected network, scans and joining a network. */
public class MyWifiManager {
	private static MyWifiManager instance;
	private final Context context;
	private final WifiManager wifiManager;
	private List<ScanResult> wifiList = new ArrayList<ScanResult>();

	private MyWifiManager(Context context) {
		this.context = context.getApplicationContext();
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized MyWifiManager getInstance(Context context) {
		// A call with another application's context replaces the kept instance.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new MyWifiManager(context);
		}
		return instance;
	}

	public boolean isWifiConnect() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return ni != null && ni.isConnected();
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public WifiInfo getWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	/** Starts a scan and keeps the results known after waitMs (0: those known now). */
	public void startScan(int waitMs) {
		// When waitMs is above 0 the calling thread sleeps, so the call blocks for the whole wait.
		wifiManager.startScan();
		if (waitMs > 0) {
			SystemClock.sleep(waitMs);
		}
		List<ScanResult> results = wifiManager.getScanResults();
		// A null result becomes an empty list, so getWifiList never returns null.
		wifiList = results == null ? new ArrayList<ScanResult>() : results;
	}

	public List<ScanResult> getWifiList() {
		return wifiList;
	}

	/** A network config for ssid: type 1 open, 2 WEP, 3 WPA with that password. */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// Android keeps SSIDs and text keys inside quotes, which is why quotes are added here and
		// in the keys below.
		config.SSID = "\"" + ssid + "\"";
		WifiConfiguration old = IsExsits(ssid);
		if (old != null) {
			// The saved entry is removed first, so the phone keeps only the new settings for this
			// name.
			wifiManager.removeNetwork(old.networkId);
		}
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			// Any type other than 1 or 2 is treated as WPA.
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	/** Saves the network (when new) and joins it; false when the phone refuses either step. */
	public boolean addNetwork(WifiConfiguration config) {
		// A new WifiConfiguration has networkId -1, so a config from CreateWifiInfo is added
		// first, and enableNetwork with true also disables the other saved networks.
		int netId = config.networkId >= 0 ? config.networkId : wifiManager.addNetwork(config);
		return netId >= 0 && wifiManager.enableNetwork(netId, true);
	}

	/** The saved network named ssid (with or without quotes), or null. */
	public WifiConfiguration IsExsits(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null && ssid != null) {
			for (WifiConfiguration config : configs) {
				// Both sides pass through initSSID, so a saved name stored in quotes matches the
				// same name given without quotes.
				if (MyUtils.initSSID(config.SSID).equals(MyUtils.initSSID(ssid))) {
					return config;
				}
			}
		}
		return null;
	}
}
