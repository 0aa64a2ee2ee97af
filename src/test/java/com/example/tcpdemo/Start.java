/*
 * Runs the app by hand as a single Robolectric test. run sets the phone's Wi-Fi DHCP gateway and
 * scan results before it pushes the first screen, because the screen is built inside push. It sets
 * the connection only after that. stack holds one ActivityController for each open screen, and its
 * top is what find, perform and print act on. pump runs the looper between steps, pushes each
 * activity the app starts and pops the top screen once it finishes. toastsSeen lets showToast
 * print each new toast once.
 */
package com.example.tcpdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.tcpdemo.smartlink.DeviceInfoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: starts the launcher screen, or with -Dscreen=control|m30|m50 that screen with a
 * DeviceInfoCache from -Ddevice.name, -Ddevice.ip and -Ddevice.mac. The phone's Wi-Fi has this
 * machine as its gateway (-Dgateway, "none" for no address), the scan results -Dscan=A,B and,
 * with -Dwifi.ssid, is connected to that network. -Dinput runs a person's steps, separated by ';':
 * ID=TEXT types, click:ID, item:ID:N and long:ID:N tap, ok and cancel answer the dialog, wait:MS
 * lets time pass, back leaves the screen. The main looper runs for -Dseconds in all, then each
 * shown TextView's id and text is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * The last entry is the visible screen; pump never removes the first one.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * The toast count already printed, compared with ShadowToast's running count.
	 */
	private int toastsSeen = 0;

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		String gateway = System.getProperty("gateway", "127.0.0.1");
		if (!gateway.equals("none")) {
			byte[] a = InetAddress.getByName(gateway).getAddress();
			dhcp.gateway = (a[0] & 0xff) | (a[1] & 0xff) << 8 | (a[2] & 0xff) << 16 | (a[3] & 0xff) << 24;
		}
		shadowOf(wifi).setDhcpInfo(dhcp);
		List<ScanResult> scan = new ArrayList<>();
		// Splitting an empty property gives one empty string, which the isEmpty check skips.
		for (String ssid : System.getProperty("scan", "").split(",")) {
			if (!ssid.isEmpty()) {
				scan.add(ShadowScanResult.newInstance(ssid, "00:00:00:00:00:00", "[WPA2-PSK-CCMP]", -50, 2412));
			}
		}
		shadowOf(wifi).setScanResults(scan);

		Intent intent;
		String screen = System.getProperty("screen", "");
		DeviceInfoCache device = new DeviceInfoCache(System.getProperty("device.name", "M30"),
				System.getProperty("device.ip", "127.0.0.1"));
		// The control screen reads the device under "DEVICE", the m30 and m50 screens under
		// "Device"; any other value opens APConfigActivity with no device.
		if (screen.equals("control")) {
			intent = new Intent(app, ControlDeviceActivity.class).putExtra("DEVICE", device);
		} else if (screen.equals("m30")) {
			intent = new Intent(app, EditM30Paramter.class).putExtra("Device", device);
		} else if (screen.equals("m50")) {
			intent = new Intent(app, EditM50Activity.class).putExtra("Device", device);
		} else {
			intent = new Intent(app, APConfigActivity.class);
		}
		// Every screen gets DEVICE_MAC, whichever one was chosen.
		intent.putExtra("DEVICE_MAC", System.getProperty("device.mac", "AC:CF:23:00:00:01"));
		push(intent);

		String ssid = System.getProperty("wifi.ssid");
		// This is set after push and then broadcast, so any connectivity receiver that the screen
		// registered during setup hears the change.
		if (ssid != null) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(ssid);
			shadowOf(wifi).setConnectionInfo(info);
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		}

		// The deadline is fixed before the steps run, so their time counts toward -Dseconds; if
		// they overrun it, the last pump still runs one pass, because pump is a do-while.
		long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("seconds", "3"));
		// Gives the first screen 500 ms before the first step, and each step gets 300 ms after it.
		pump(500);
		for (String step : System.getProperty("input", "").split(";")) {
			if (!step.trim().isEmpty()) {
				System.out.println("> " + step.trim());
				perform(step.trim());
				pump(300);
			}
		}
		pump(end - System.currentTimeMillis());
		print();
	}

	private Activity current() {
		return stack.get(stack.size() - 1).get();
	}

	private void push(Intent intent) throws Exception {
		// The class is loaded by the name in the intent's component, and setup takes it through
		// create, start and resume.
		stack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup());
		System.out.println("screen: " + current().getClass().getSimpleName());
	}

	/** Runs the main looper in step with real time, and starts and ends screens as the app asks. */
	private void pump(long millis) throws Exception {
		long last = System.currentTimeMillis();
		long end = last + millis;
		do {
			long now = System.currentTimeMillis();
			// Moves the looper clock forward by the real time that has passed, so that delayed
			// posts come due as they would on a phone.
			ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
			last = now;
			// showToast runs before each task and once after the queue empties, so a toast is
			// printed right after the task that showed it.
			while (!shadowOf(Looper.getMainLooper()).isIdle()) {
				showToast();
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			showToast();
			// Gives background threads real time to work before the next pass.
			Thread.sleep(50);
			// getNextStartedActivity takes each started intent once; an intent with no component
			// is ignored.
			Intent next = shadowOf(current()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				push(next);
			}
			// Only a finishing screen above the first is popped and taken through pause, stop and
			// destroy.
			if (stack.size() > 1 && current().isFinishing()) {
				stack.remove(stack.size() - 1).pause().stop().destroy();
				System.out.println("screen: " + current().getClass().getSimpleName());
			}
		} while (System.currentTimeMillis() < end);
	}

	private void showToast() {
		// If several toasts came since the last check, only the latest text is printed.
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private View find(String name) {
		// Resolves the id by its resource name in the app's package.
		int id = current().getResources().getIdentifier(name, "id", current().getPackageName());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A showing popup that holds the id wins over the screen, so steps can reach the picker's
		// list.
		if (popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null) {
			return popup.getContentView().findViewById(id);
		}
		return current().findViewById(id);
	}

	private void perform(String step) {
		// ok, cancel and back are matched as whole steps first; the other kinds are matched by the
		// text before the first ':'.
		String[] p = step.split(":");
		if (step.equals("ok") || step.equals("cancel")) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Answers the latest alert dialog with its positive or negative button.
			dialog.getButton(step.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		} else if (step.equals("back")) {
			current().onBackPressed();
		} else if (p[0].equals("wait")) {
			try {
				pump(Long.parseLong(p[1]));
			} catch (Exception e) {
				// pump declares Exception, so it is wrapped to keep perform free of checked
				// exceptions.
				throw new RuntimeException(e);
			}
		} else if (p[0].equals("click")) {
			find(p[1]).performClick();
		} else if (p[0].equals("item") || p[0].equals("long")) {
			AdapterView<?> list = (AdapterView<?>) find(p[1]);
			int position = Integer.parseInt(p[2]);
			if (p[0].equals("item")) {
				// The position is passed as both the position and the row id.
				list.performItemClick(null, position, position);
			} else {
				// A long press calls the list's long-click listener directly, with a null view.
				list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
			}
		} else {
			// Everything after the first '=' is typed, so "etPWD=a=b" types "a=b".
			int eq = step.indexOf('=');
			((TextView) find(step.substring(0, eq))).setText(step.substring(eq + 1));
		}
	}

	private void print() {
		System.out.println("== " + current().getClass().getSimpleName());
		print(current().getWindow().getDecorView());
		// A popup that is showing is printed after the screen under its own header.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			System.out.println("== popup");
			print(popup.getContentView());
		}
	}

	private void print(View view) {
		// A hidden view is skipped along with all its children.
		if (!view.isShown()) {
			return;
		}
		// A view with no id is not printed, but its children are still visited.
		String name = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView && name != null) {
			boolean checked = view instanceof CompoundButton && ((CompoundButton) view).isChecked();
			System.out.println(name + ": " + ((TextView) view).getText() + (checked ? " [checked]" : ""));
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				System.out.println(name + "[" + i + "]: " + (row instanceof TextView ? ((TextView) row).getText() : ""));
			}
			return;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
