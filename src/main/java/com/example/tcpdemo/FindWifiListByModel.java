package com.example.tcpdemo;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.example.udp_tcp_demo.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the module, at the gateway of the phone's Wi-Fi, which networks it sees. Through the
 * handler: 111 the line sent, 222 the reply, 1 the List of names, -1 an error text. With no reply
 * in time it posts nothing, and the caller asks again.
 */
public class FindWifiListByModel {

	static final String FIND_COMMAND = "hlkATat+Sscan=?\r\n";
	private static final int TIMEOUT = 1500;

	public void startFindCommand(final Context context, final Handler handler) {
		final WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		new Thread(() -> {
			String ip = MyThread.gatewayIp(wifiManager);
			if (ip == null) {
				handler.sendMessage(handler.obtainMessage(-1, context.getString(R.string.meiyou_wangguan)));
				return;
			}
			handler.sendMessage(handler.obtainMessage(111, FIND_COMMAND.trim()));
			try {
				String reply = MyThread.sendCommand(ip, FIND_COMMAND, TIMEOUT);
				handler.sendMessage(handler.obtainMessage(222, reply.trim()));
				handler.sendMessage(handler.obtainMessage(1, parseNames(reply)));
			} catch (SocketTimeoutException e) {
				Log.e("FindWifiListByModel", "无回复");
			} catch (IOException e) {
				handler.sendMessage(handler.obtainMessage(-1, context.getString(R.string.lianjie_shibai) + e.getMessage()));
			}
		}).start();
	}

	/** 一行一个网络名称；模块回显的指令行不算 */
	static List<String> parseNames(String reply) {
		List<String> names = new ArrayList<String>();
		for (String line : reply.split("\r\n|\r|\n")) {
			if (!line.isEmpty() && !line.startsWith("hlkATat+")) {
				names.add(line);
			}
		}
		return names;
	}
}
