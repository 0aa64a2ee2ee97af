package com.example.tcpdemo;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The m50 configuration run: the names EditM50Activity commits, saved on the module before it
 * restarts. Each line sent and each reply is logged through the view, on the main thread.
 */
public class AKeym50Configuration extends AKeyConfiguration {

	private final IAkeyConfigView view;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public AKeym50Configuration(String ssid, String pwd, WifiManager wifiManager, Context context,
			IAkeyConfigView view) {
		super(ssid, pwd, wifiManager, context);
		this.view = view;
	}

	static List<String> commands(String ssid, String pwd) {
		List<String> list = new ArrayList<String>();
		list.add("hlkATat+WA=0\r\n");
		list.add("hlkATat+Sssid=" + ssid + "\r\n");
		list.add("hlkATat+Spw=" + pwd + "\r\n");
		list.add("hlkATat+dhcp=1\r\n");
		list.add("hlkATat+SAVE=1\r\n");
		list.add("hlkATat+Rb=1\r\n");
		return list;
	}

	@Override
	protected List<String> commands() {
		return commands(ssid, pwd);
	}

	@Override
	protected void onSend(String line) {
		mainHandler.post(() -> view.setSendText(line));
	}

	@Override
	protected void onReply(String line) {
		mainHandler.post(() -> view.setAcceptText(line));
	}

	@Override
	protected void onEnd(boolean allSent) {
	}
}
