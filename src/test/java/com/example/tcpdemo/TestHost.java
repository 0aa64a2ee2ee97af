package com.example.tcpdemo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part in the tests: the phone's Wi-Fi, and the main looper run in real time. */
class TestHost {

	/** 127.0.0.1, the address of the module stand-in, as DhcpInfo holds it */
	static final int LOOPBACK = 0x0100007f;

	static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	static void gateway(int address) {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = address;
		shadowOf(wifi()).setDhcpInfo(dhcp);
	}

	static void scanResults(String... ssids) {
		List<ScanResult> results = new ArrayList<>();
		for (String ssid : ssids) {
			results.add(ShadowScanResult.newInstance(ssid, "00:00:00:00:00:00", "[WPA2-PSK-CCMP]", -50, 2412));
		}
		shadowOf(wifi()).setScanResults(results);
	}

	/** Runs the main looper, its clock in step with real time, until the condition holds. */
	static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		long last = System.currentTimeMillis();
		long end = last + millis;
		while (true) {
			long now = System.currentTimeMillis();
			ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
			last = now;
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for the screens' background sends to end, so that none of them reaches the next test's
	 * module or looper.
	 */
	static void awaitSends() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.isAlive() && t.getClass().getName().startsWith("com.example.tcpdemo."))) {
			Thread.sleep(100);
		}
	}

	static void run(long millis) throws InterruptedException {
		runUntil(() -> false, millis);
	}
}
