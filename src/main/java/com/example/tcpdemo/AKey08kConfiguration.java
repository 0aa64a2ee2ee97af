package com.example.tcpdemo;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The 08k configuration run. The 08k has no parameter screen to take names from, so it sends what
 * the m50 run sends.
 */
public class AKey08kConfiguration extends AKeym50Configuration {

	public AKey08kConfiguration(String ssid, String pwd, WifiManager wifiManager, Context context,
			IAkeyConfigView view) {
		super(ssid, pwd, wifiManager, context, view);
	}
}
