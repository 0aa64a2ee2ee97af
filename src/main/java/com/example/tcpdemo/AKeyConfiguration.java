/*
 * Sends a fixed list of commands to the module on a background thread: startConfiguration starts
 * sendAll, which takes the Wi-Fi gateway as the module's address and sends each line of commands()
 * over UDP in list order, waiting for each reply. Subclasses replace the list through commands()
 * and the reporting through onSend, onReply and onEnd, which here post to the handler from
 * setHandler, so it must be set before the run starts.
 */
package com.example.tcpdemo;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.example.udp_tcp_demo.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * The m30 configuration run: sends the router's SSID and password to the module, whose hotspot the
 * phone has joined, one command at a time, each waiting briefly for its reply. Through the
 * handler: 111 a line sent, 222 a reply, 666 all sent, 555 the run is over.
 */
public class AKeyConfiguration {

	/**
	 * A command with no reply in this many milliseconds is logged and skipped; the run goes on.
	 */
	private static final int REPLY_TIMEOUT = 1000;

	protected final String ssid;
	protected final String pwd;
	private final WifiManager wifiManager;
	protected final Context context;
	private Handler handler;
	/**
	 * Volatile because stopSend runs on the caller's thread while sendAll reads it on the worker,
	 * before each command.
	 */
	private volatile boolean stopped = false;

	public AKeyConfiguration(String ssid, String pwd, WifiManager wifiManager, Context context) {
		this.ssid = ssid;
		this.pwd = pwd;
		this.wifiManager = wifiManager;
		this.context = context;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void startConfiguration() {
		new Thread(this::sendAll).start();
	}

	public void stopSend() {
		stopped = true;
	}

	/** 按EditM30Paramter的指令名设置为STA并连接路由 */
	static List<String> commands(String ssid, String pwd) {
		List<String> list = new ArrayList<String>();
		list.add("hlkATat+WM=0\r\n");
		list.add("hlkATat+WA=0\r\n");
		list.add("hlkATat+Sssid=" + ssid + "\r\n");
		list.add("hlkATat+Sssidl=" + ssid.length() + "\r\n");
		list.add("hlkATat+Spw=" + pwd + "\r\n");
		list.add("hlkATat+Spwl=" + pwd.length() + "\r\n");
		list.add("hlkATat+dhcp=1\r\n");
		list.add("hlkATat+Rb=1\r\n");
		return list;
	}

	protected List<String> commands() {
		return commands(ssid, pwd);
	}

	private void sendAll() {
		String ip = MyThread.gatewayIp(wifiManager);
		if (ip == null) {
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,
					context.getString(R.string.meiyou_wangguan), Toast.LENGTH_SHORT).show());
			onEnd(false);
			return;
		}
		for (String command : commands()) {
			// A stop returns without onEnd, so the handler gets neither 666 nor 555.
			if (stopped) {
				return;
			}
			onSend(command.trim());
			try {
				onReply(MyThread.sendCommand(ip, command, REPLY_TIMEOUT).trim());
			} catch (SocketTimeoutException e) {
				Log.e("AKeyConfiguration", "无回复：" + command.trim());
			} catch (IOException e) {
				Log.e("AKeyConfiguration", "发送失败：" + e);
				// Any send error other than a timeout ends the run at once, reported as not all
				// sent.
				onEnd(false);
				return;
			}
		}
		if (!stopped) {
			onEnd(true);
		}
	}

	protected void onSend(String line) {
		handler.sendMessage(handler.obtainMessage(111, line));
	}

	protected void onReply(String line) {
		handler.sendMessage(handler.obtainMessage(222, line));
	}

	protected void onEnd(boolean allSent) {
		if (allSent) {
			handler.sendEmptyMessage(666);
		}
		handler.sendEmptyMessage(555);
	}
}
