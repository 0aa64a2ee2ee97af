/*
 * Keeps at most one TCPClient per device MAC in a lazily created singleton; sharedInstance stores
 * the application context that later clients are built with.
 */
package com.example.tcpdemo.socket;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The open device links, by device MAC. Used from the main thread.
 */
public class SocketThreadManager {

	private static SocketThreadManager instance;

	private Context context;
	public final Map<String, TCPClient> socketMap = new HashMap<String, TCPClient>();

	public static synchronized SocketThreadManager sharedInstance(Context context) {
		if (instance == null) {
			instance = new SocketThreadManager();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** 打开到设备的TCP连接，已有的先关闭 */
	public void createTCPClient(String mac, String ip) {
		// Closing the old link first means a reconnect for the same MAC closes the earlier client
		// instead of dropping it from the map still open.
		deleteTCPClient(mac);
		socketMap.put(mac, new TCPClient(context, mac, ip));
	}

	public void deleteTCPClient(String mac) {
		TCPClient client = socketMap.remove(mac);
		if (client != null) {
			client.close();
		}
	}
}
