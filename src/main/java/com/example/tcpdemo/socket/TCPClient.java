/*
 * Links the app to one device over TCP port PORT. Every socket task after construction runs on the
 * single writer thread, so connect finishes before any queued send or close; a separate thread
 * started after connect reads and broadcasts each chunk as hex. A failed connect, end of stream,
 * or read or write error broadcasts CONNECT_DEVICE_ERROR, except read errors after close.
 */
package com.example.tcpdemo.socket;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TCP link to one device. Connecting and writing run in order on one background thread,
 * reading on another; what is read goes out as broadcast RETURN_MESSAGE, a failed link as
 * CONNECT_DEVICE_ERROR.
 */
public class TCPClient {

	/** 模块透传数据的TCP端口 */
	public static final int PORT = 8080;
	private static final int CONNECT_TIMEOUT = 3000;

	private final Context context;
	private final String mac;
	private final String ip;
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	/**
	 * Null until connect succeeds; volatile since the writer sets it and the reader thread reads
	 * it.
	 */
	private volatile Socket socket;
	private volatile boolean closed = false;

	TCPClient(Context context, String mac, String ip) {
		this.context = context.getApplicationContext();
		this.mac = mac;
		this.ip = ip;
		writer.execute(this::connect);
	}

	private void connect() {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(ip, PORT), CONNECT_TIMEOUT);
			socket = s;
			new Thread(this::read).start();
		} catch (IOException e) {
			Log.e("TCPClient", "连接失败：" + ip + " " + e);
			sendError();
		}
	}

	private void read() {
		byte[] buffer = new byte[1024];
		try {
			InputStream in = socket.getInputStream();
			int len;
			// Each read of up to 1024 bytes becomes one broadcast, so a device frame may arrive
			// split or joined with the next; -1 at end of stream ends the loop.
			while ((len = in.read(buffer)) > 0) {
				Intent intent = new Intent("RETURN_MESSAGE").setPackage(context.getPackageName());
				intent.putExtra("DEVICE_DATA", XlinkUtils.bytesToHexString(buffer, len));
				intent.putExtra("DEVICE_MAC", mac);
				context.sendBroadcast(intent);
			}
			if (!closed) {
				sendError();
			}
		} catch (IOException e) {
			if (!closed) {
				Log.e("TCPClient", "读取失败：" + e);
				sendError();
			}
		}
	}

	private void sendError() {
		context.sendBroadcast(new Intent("CONNECT_DEVICE_ERROR").setPackage(context.getPackageName())
				.putExtra("DEVICE_MAC", mac));
	}

	/** 发送数据到下位机 */
	public void sendHexText(final byte[] data) {
		writer.execute(() -> {
			// Sends queued before a successful connect, or after a failed one, are dropped here.
			if (socket == null) {
				Log.e("TCPClient", "未连接，丢弃数据");
				return;
			}
			try {
				socket.getOutputStream().write(data);
				socket.getOutputStream().flush();
			} catch (IOException e) {
				Log.e("TCPClient", "发送失败：" + e);
				sendError();
			}
		});
	}

	void close() {
		// Set first so the reader's exception from the closing socket is not reported.
		closed = true;
		writer.execute(() -> {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				Log.e("TCPClient", "关闭失败：" + e);
			}
		});
		writer.shutdown();
	}
}
