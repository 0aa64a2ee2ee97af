package com.example.tcpdemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import module.ModuleStandIn;

/**
 * The host's part in the tests: the phone's Wi-Fi, the screen under test with the module
 * stand-in as its peer, and the main looper run in real time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestHost<A extends Activity> {

	protected ModuleStandIn module;
	protected ActivityController<A> controller;
	protected A activity;

	protected void open(Class<A> type, Intent intent) {
		controller = Robolectric.buildActivity(type, intent).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		awaitSends();
		if (module != null) {
			module.close();
		}
		if (controller != null) {
			controller.destroy();
		}
	}

	/** 127.0.0.1, the address of the module stand-in, as DhcpInfo holds it */
	static final int LOOPBACK = 0x0100007f;

	/** taps the screen's commit button and returns the commands it built, its setDataList */
	@SuppressWarnings("unchecked")
	protected List<String> commitList(View commit) throws Exception {
		run(0);
		commit.performClick();
		Field field = activity.getClass().getDeclaredField("setDataList");
		field.setAccessible(true);
		return (List<String>) field.get(activity);
	}

	/** after a refused commit: the module got queries only, no set line */
	protected void assertNothingSet() throws InterruptedException {
		run(500);
		for (String command : module.commands) {
			assertTrue(command, command.endsWith("=?"));
		}
	}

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
