/*
 * Robolectric tests of EditM30Paramter. With values, start launches the module with COMMON then
 * the test's own settings, so the screen's query can fill every field; queried waits up to 9 s for
 * edTzw to read 1, taken as the sign the query is done. Without values no module runs, and tests
 * feed replies into the handler with reply or read the commands a commit click builds through
 * commitList. Tests check the AP and station queries, committing the form, the empty-field guard
 * and each mode's command order.
 */
package com.example.tcpdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.tcpdemo.smartlink.DeviceInfoCache;
import com.example.udp_tcp_demo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import module.ModuleStandIn;

public class EditM30ParamterTest extends TestHost<EditM30Paramter> {

	/**
	 * Settings every started module shares; each test appends its own --set pairs after them.
	 */
	private static final String[] COMMON = { "--model", "m30", "--set", "mask=255.255.255.0",
			"--set", "gw=192.168.1.1", "--set", "dns=8.8.8.8", "--set", "UIp=192.168.1.10", "--set", "URPort=8000",
			"--set", "ULPort=8001", "--set", "Ub=115200", "--set", "Ud=8", "--set", "Us=1" };

	private void start(String... values) throws Exception {
		// No values, no module: for tests that drive the handler or the commit list directly.
		if (values.length > 0) {
			String[] args = Arrays.copyOf(COMMON, COMMON.length + values.length);
			System.arraycopy(values, 0, args, COMMON.length, values.length);
			module = ModuleStandIn.start(args);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditM30Paramter.class)
				.putExtra("Device", new DeviceInfoCache("M30", "127.0.0.1"));
		open(EditM30Paramter.class, intent);
	}

	private boolean queried() throws InterruptedException {
		return TestHost.runUntil(() -> activity.edTzw.getText().toString().equals("1"), 9000);
	}

	/** a query reply, as MyThread posts it */
	private void reply(int number, String data) throws InterruptedException {
		Bundle bundle = new Bundle();
		bundle.putInt("DEVICE_NUMBER", number);
		bundle.putString("DEVICE_DATA", data);
		// 666888 with a DEVICE_NUMBER index is the message MyThread posts; the index picks the
		// field the reply fills.
		activity.handler.obtainMessage(666888, bundle).sendToTarget();
		TestHost.run(0);
	}

	@Test
	public void queryInApModeFillsTheApFields() throws Exception {
		start("--set", "WA=1", "--set", "Assid=HomeAP", "--set", "Aam=7", "--set", "Apw=secret12",
				"--set", "Aip=192.168.16.254", "--set", "Sssid=Router", "--set", "dhcp=0", "--set", "UType=2",
				"--set", "Up=1");
		assertTrue(queried());
		// With WA=1 the name, encryption and password fields take the A-prefixed values, so HomeAP
		// wins over Sssid=Router.
		assertTrue(activity.rbMode2.isChecked());
		assertEquals("HomeAP", activity.edStaMingCheng.getText().toString());
		assertEquals("WPA2_AES/WPA2_TKIP", activity.edStaJiaMi.getText().toString());
		assertEquals("secret12", activity.edStaMiMa.getText().toString());
		assertEquals("192.168.16.254", activity.edWanIp.getText().toString());
		// The protocol label and rlYuanIp follow UType.
		assertEquals(activity.getString(R.string.tcpclient), activity.edLei.getText().toString());
		assertEquals(View.VISIBLE, activity.rlYuanIp.getVisibility());
		assertEquals("EVEN", activity.edJyw.getText().toString());
		// The DNS value comes from COMMON, not from the test's own settings.
		assertEquals("8.8.8.8", activity.edWanDNS.getText().toString());
	}

	@Test
	public void queryInStationModeFillsTheStationFields() throws Exception {
		start("--set", "WA=0", "--set", "WM=2", "--set", "Sssid=Router", "--set", "Sam=9", "--set", "Spw=pw123456",
				"--set", "dhcp=1", "--set", "ip=192.168.1.50", "--set", "Assid=HomeAP", "--set", "UType=1",
				"--set", "Up=2");
		assertTrue(queried());
		// With WA=0 the same fields take the station values instead: Router and the S-prefixed
		// ones.
		assertTrue(activity.rbMode1.isChecked());
		assertEquals("Router", activity.edStaMingCheng.getText().toString());
		assertEquals("WPA/WPA2_AES", activity.edStaJiaMi.getText().toString());
		assertEquals("192.168.1.50", activity.edWanIp.getText().toString());
		// tvJingIP follows dhcp; here rlWanIp and rlYuanIp are hidden and rlBenDuan shown.
		assertTrue(activity.tvJingIP.isChecked());
		assertEquals(View.GONE, activity.rlWanIp.getVisibility());
		assertEquals(View.GONE, activity.rlYuanIp.getVisibility());
		assertEquals(View.VISIBLE, activity.rlBenDuan.getVisibility());
		assertEquals("ODD", activity.edJyw.getText().toString());
	}

	@Test
	public void commitStoresTheFormInTheModule() throws Exception {
		start("--set", "WA=0", "--set", "WM=0", "--set", "Sssid=Router", "--set", "Sam=9", "--set", "Spw=pw123456",
				"--set", "dhcp=0", "--set", "ip=192.168.1.50", "--set", "UType=2", "--set", "Up=0");
		assertTrue(queried());
		activity.edStaMingCheng.setText("NewRouter");
		activity.edWanDNS.setText("1.1.1.1");
		activity.btnCommit.performClick();
		// Commit sends the edited form and toasts fasong_wancheng; the run may take up to 9 s.
		assertTrue(TestHost.runUntil(() -> ShadowToast.showedToast(activity.getString(R.string.fasong_wancheng)), 9000));
		assertEquals("NewRouter", module.get("Sssid"));
		// Sssidl is the length of NewRouter: 9.
		assertEquals("9", module.get("Sssidl"));
		assertEquals("1.1.1.1", module.get("dns"));
		// Rb=1 is the last commit command, as commitListFollowsTheMode shows, so it being stored
		// means the list was sent through.
		assertEquals("1", module.get("Rb"));
	}

	@Test
	public void commitWithEmptyFieldSendsNothing() throws Exception {
		start("--set", "WA=0", "--set", "WM=0", "--set", "Sssid=Router", "--set", "Sam=4", "--set", "Spw=pw123456",
				"--set", "ip=192.168.1.50", "--set", "UType=2", "--set", "Up=0");
		assertTrue(queried());
		activity.edWanZi.setText("");
		activity.btnCommit.performClick();
		// The toast joins the cleared field's label ziwang_yanma with buneng_weikong.
		assertEquals(activity.getString(R.string.ziwang_yanma) + activity.getString(R.string.buneng_weikong),
				ShadowToast.getTextOfLatestToast());
		assertNothingSet();
	}

	@Test
	public void repliesGoToTheirFieldsByIndex() throws Exception {
		start();
		// In mode 1 the name field ends with index 2's value; after mode 0 and index 11 as 0 it
		// takes index 12's.
		reply(0, "1");
		reply(12, "StationName");
		reply(2, "ApName");
		assertEquals("ApName", activity.edStaMingCheng.getText().toString());
		reply(0, "0");
		reply(11, "0");
		reply(12, "StationName");
		assertTrue(activity.rbMode.isChecked());
		assertEquals("StationName", activity.edStaMingCheng.getText().toString());
		reply(22, "3");
		assertEquals(activity.getString(R.string.udpserver), activity.edLei.getText().toString());
		// Reply 3 at index 22 gives udpserver and hides rlYuanDuan.
		assertEquals(View.GONE, activity.rlYuanDuan.getVisibility());
		reply(22, "7");
		reply(28, "5");
		// Replies 7 at 22 and 5 at 28 leave the label as it was and edJyw empty.
		assertEquals(activity.getString(R.string.udpserver), activity.edLei.getText().toString());
		assertEquals("", activity.edJyw.getText().toString());
		reply(17, "0");
		assertFalse(activity.tvJingIP.isChecked());
	}

	/**
	 * Fills every field so commitList can build a whole list without a queried module.
	 */
	private void fillForm() {
		activity.edStaMingCheng.setText("home");
		activity.edStaJiaMi.setText("None");
		activity.edStaMiMa.setText("abc");
		activity.edWanIp.setText("10.0.0.9");
		activity.edWanZi.setText("255.0.0.0");
		activity.edWanWang.setText("10.0.0.1");
		activity.edWanDNS.setText("10.0.0.1");
		activity.edLei.setText(activity.getString(R.string.tcpserver));
		activity.edYuanIp.setText("10.0.0.2");
		activity.edYuanDuan.setText("80");
		activity.edBenDuan.setText("81");
		activity.edBtl.setText("9600");
		activity.edSjw.setText("8");
		activity.edJyw.setText("NONE");
		activity.edTzw.setText("1");
	}

	@Test
	public void commitListFollowsTheMode() throws Exception {
		start();
		fillForm();
		activity.rbMode2.setChecked(true);
		List<String> ap = commitList(activity.btnCommit);
		// AP order: WA=1 first, then the A-prefixed settings and dhcp; some lines end in \r alone
		// and others in \r\n, and the assert keeps each exact ending.
		assertEquals(Arrays.asList("hlkATat+WA=1\r\n", "hlkATat+Assid=home\r", "hlkATat+Assidl=4\r",
				"hlkATat+Aam=0\r\n", "hlkATat+Apw=abc\r", "hlkATat+Apwl=3\r", "hlkATat+Aip=10.0.0.9\r",
				"hlkATat+dhcp=0\r"), ap.subList(0, 8));
		// UType is the 12th line, 1 for the tcpserver label fillForm set.
		assertEquals("hlkATat+UType=1\r\n", ap.get(11));
		assertEquals("hlkATat+Rb=1\r\n", ap.get(ap.size() - 1));

		// Station mode starts with WM=2 and WA=0, sends ip and dhcp=1 with tvJingIP checked, and
		// ends with WC=1 then Rb=1.
		activity.rbMode1.setChecked(true);
		activity.tvJingIP.setChecked(true);
		List<String> station = commitList(activity.btnCommit);
		assertEquals(Arrays.asList("hlkATat+WM=2\r\n", "hlkATat+WA=0\r\n", "hlkATat+Sssid=home\r"), station.subList(0, 3));
		assertTrue(station.contains("hlkATat+ip=10.0.0.9\r"));
		assertTrue(station.contains("hlkATat+dhcp=1\r"));
		assertEquals(Arrays.asList("hlkATat+WC=1\r\n", "hlkATat+Rb=1\r\n"), station.subList(station.size() - 2, station.size()));
		// Waits up to 10 s for two toasts, one per commit, so both sends finish before the test
		// ends.
		TestHost.runUntil(() -> ShadowToast.shownToastCount() == 2, 10000);
	}
}
