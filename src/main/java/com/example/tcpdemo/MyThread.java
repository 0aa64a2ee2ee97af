package com.example.tcpdemo;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Sends one "hlkATat+" command to the module over UDP and posts its reply to the handler as
 * 666888, with DEVICE_NUMBER (the caller's number) and DEVICE_DATA (the reply text) in a Bundle.
 * It starts itself; with no reply in time it posts nothing.
 */
public class MyThread extends Thread {

	/** 模块接收AT指令的UDP端口 */
	public static final int PORT = 25000;
	private static final int TIMEOUT = 2000;

	private final int number;
	private final String command;
	private final Handler handler;
	private final String ip;

	public MyThread(int number, String command, Handler handler, String ip) {
		this.number = number;
		this.command = command;
		this.handler = handler;
		this.ip = ip;
		start();
	}

	@Override
	public void run() {
		try {
			String reply = sendCommand(ip, command, TIMEOUT);
			Bundle bundle = new Bundle();
			bundle.putInt("DEVICE_NUMBER", number);
			bundle.putString("DEVICE_DATA", reply);
			handler.sendMessage(handler.obtainMessage(666888, bundle));
		} catch (SocketTimeoutException e) {
			Log.e("MyThread", "无回复：" + command.trim());
		} catch (IOException e) {
			Log.e("MyThread", "发送失败：" + command.trim() + " " + e);
		}
	}

	/**
	 * Sends command to the module at ip and waits up to timeout ms for the reply, returned as text.
	 * No reply in time throws SocketTimeoutException.
	 */
	static String sendCommand(String ip, String command, int timeout) throws IOException {
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.setSoTimeout(timeout);
			byte[] data = command.getBytes();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), PORT));
			byte[] buffer = new byte[1024];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);
			return new String(buffer, 0, packet.getLength());
		} finally {
			socket.close();
		}
	}

	/**
	 * The module's address: the gateway of the Wi-Fi the phone is on (its hotspot), or null when the
	 * phone has none.
	 */
	static String gatewayIp(WifiManager wifiManager) {
		DhcpInfo dhcp = wifiManager.getDhcpInfo();
		int gateway = dhcp == null ? 0 : dhcp.gateway;
		if (gateway == 0) {
			return null;
		}
		return (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "." + ((gateway >> 16) & 0xff) + "."
				+ ((gateway >> 24) & 0xff);
	}
}
