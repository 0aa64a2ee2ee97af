package com.example.tcpdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.udp_tcp_demo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import module.ModuleStandIn;

public class LuYouConfigActivityTest extends TestHost<LuYouConfigActivity> {

	@Before
	public void setUp() {
		TestHost.gateway(TestHost.LOOPBACK);
		TestHost.scanResults("Office", "Cafe");
		open(LuYouConfigActivity.class, new Intent(RuntimeEnvironment.getApplication(), LuYouConfigActivity.class));
	}

	private ListView openPicker() {
		activity.findViewById(R.id.imgSelectSSID).performClick();
		// The picker is a popup, so its list is taken from the application's latest popup window
		// and not from the activity's views.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lvModer);
	}

	@Test
	public void pickerListsScanResultsAndPickFillsSsid() {
		ListView list = openPicker();
		// Two entries, one for each scan result set in setUp: Office and Cafe.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("Office", activity.m_etSSID.getText().toString());
	}

	@Test
	public void refreshListsTheModulesNetworks() throws Exception {
		// The names include a space and an underscore, so they must survive the reply's line split
		// whole.
		module = ModuleStandIn.start("--networks", "TP-Link_01,Office 5G,Guest");
		activity.findViewById(R.id.tvRefresh).performClick();
		// The expected toast joins the "found" text, the count 3 and the "hotspots" text.
		String toast = activity.getString(R.string.sousuo_dao) + 3 + activity.getString(R.string.re_dian);
		assertTrue(TestHost.runUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
		ListView list = openPicker();
		assertEquals(3, list.getAdapter().getCount());
		// Item 1 is "Office 5G", and the count of 3 shows that the module's list has replaced the
		// two scan results.
		list.performItemClick(null, 1, 1);
		assertEquals("Office 5G", activity.m_etSSID.getText().toString());
		String log = ((TextView) activity.findViewById(R.id.tvLog)).getText().toString();
		assertTrue(log.contains(activity.getString(R.string.fasong_log) + "hlkATat+Sscan=?"));
	}

	@Test
	public void refreshKeepsPollingWhileTheModuleIsSilent() throws Exception {
		// This socket takes the module's port and never replies, so the screen sees a silent
		// module.
		try (DatagramSocket silent = new DatagramSocket(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), MyThread.PORT))) {
			// The 5 s timeout makes receive throw instead of blocking if no packet comes.
			silent.setSoTimeout(5000);
			activity.findViewById(R.id.tvRefresh).performClick();
			TestHost.run(100);
			DatagramPacket packet = new DatagramPacket(new byte[64], 64);
			silent.receive(packet);
			TestHost.run(2500);
			// A second packet after 2.5 s shows that the query is sent again; the progress dialog
			// stays up and no toast appears.
			silent.receive(packet);
		}
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void refreshWithoutGatewayShowsErrorAndStops() throws Exception {
		// A zero gateway makes MyThread.gatewayIp return null, as ModuleCommandsTest checks.
		TestHost.gateway(0);
		activity.findViewById(R.id.tvRefresh).performClick();
		String error = activity.getString(R.string.meiyou_wangguan);
		assertTrue(TestHost.runUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		TestHost.run(2500);
		// After 2.5 s more there is still only the one error toast, so the query was not retried.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/**
	 * Types the SSID and password, picks the 08k model, taps submit, accepts the confirm dialog,
	 * and idles the main looper so that the work the tap posted runs.
	 */
	private void submit08k(String ssid, String pwd) {
		((EditText) activity.findViewById(R.id.tvSSID)).setText(ssid);
		((EditText) activity.findViewById(R.id.etPWD)).setText(pwd);
		activity.rb_group.check(R.id.rb_08k);
		activity.findViewById(R.id.submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void leavingTheScreenStopsTheRun() throws Exception {
		try (DatagramSocket silent = new DatagramSocket(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), MyThread.PORT))) {
			silent.setSoTimeout(3000);
			submit08k("Home08k", "pw08");
			DatagramPacket packet = new DatagramPacket(new byte[64], 64);
			silent.receive(packet);
			// controller is set to null so that tearDown does not destroy the screen a second
			// time.
			controller.destroy();
			controller = null;
			try {
				// Any packet within the 3 s timeout fails the test with its text; only the timeout
				// passes.
				silent.receive(packet);
				fail(new String(packet.getData(), 0, packet.getLength()));
			} catch (SocketTimeoutException expected) {
			}
		}
	}

	@Test
	public void confirmWithoutSsidStartsNothing() throws Exception {
		module = ModuleStandIn.start("--model", "m50");
		// An empty SSID must give the "choose a network" toast.
		submit08k("", "pw08");
		assertEquals(activity.getString(R.string.xuanze_wangluo), ShadowToast.getTextOfLatestToast());
		TestHost.run(500);
		assertTrue(module.commands.isEmpty());
	}

	@Test
	public void run08kSendsTheRouterToTheModule() throws Exception {
		module = ModuleStandIn.start("--model", "m50");
		submit08k("Home08k", "pw08");
		// SAVE=1 is awaited first; Sssid and Spw are checked once it is there.
		assertTrue(TestHost.runUntil(() -> "1".equals(module.get("SAVE")), 5000));
		assertEquals("Home08k", module.get("Sssid"));
		assertEquals("pw08", module.get("Spw"));
	}
}
