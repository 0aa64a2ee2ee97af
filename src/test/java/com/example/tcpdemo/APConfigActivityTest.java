/*
 * Robolectric tests of APConfigActivity. setUp points the Wi-Fi gateway at loopback and fakes two
 * scan results before opening the activity, so a run's UDP commands reach the module started
 * through ModuleStandIn, whose commands list and get show what arrived. The tests cover the SSID
 * picker, the guards on a missing SSID or model, the connectivity broadcast, and full m30, m50 and
 * 08k runs.
 */
package com.example.tcpdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.udp_tcp_demo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import module.ModuleStandIn;

public class APConfigActivityTest extends TestHost<APConfigActivity> {

	@Before
	public void setUp() {
		// With the gateway on loopback, gatewayIp resolves to this machine, where the test's
		// module listens.
		TestHost.gateway(TestHost.LOOPBACK);
		TestHost.scanResults("Office", "Cafe");
		open(APConfigActivity.class, new Intent(RuntimeEnvironment.getApplication(), APConfigActivity.class));
	}

	private TextView log() {
		return activity.findViewById(R.id.tvLog);
	}

	/** fills the form, picks the model (-1 none) and confirms in the dialog */
	private void submit(String ssid, String pwd, int model) {
		((EditText) activity.findViewById(R.id.tvSSID)).setText(ssid);
		((EditText) activity.findViewById(R.id.etPWD)).setText(pwd);
		// check(-1) clears the group, which is how submit leaves the model unpicked.
		activity.rb_group.check(model);
		activity.findViewById(R.id.submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the main-thread messages the confirm posted before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherOpens() {
		assertEquals(activity.getString(R.string.fasong_rizhi), log().getText().toString());
		assertTrue(activity.findViewById(R.id.submit).isShown());
	}

	@Test
	public void pickerListsScanResultsAndPickFillsSsid() {
		activity.findViewById(R.id.imgSelectSSID).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(R.id.lvModer);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is Cafe, the second of setUp's scan results.
		list.performItemClick(null, 1, 1);
		assertEquals("Cafe", activity.m_etSSID.getText().toString());
		assertTrue(!popup.isShowing());
	}

	@Test
	public void confirmWithoutSsidOrModelStartsNothing() throws Exception {
		module = ModuleStandIn.start();
		submit("", "pw", R.id.rb_m30);
		// The first submit has no SSID and the second no model; each ends with its own toast and
		// no run.
		assertEquals(activity.getString(R.string.xuanze_luyou), ShadowToast.getTextOfLatestToast());
		submit("Home", "pw", -1);
		assertEquals(activity.getString(R.string.xuanze_xinghao), ShadowToast.getTextOfLatestToast());
		// Half a second lets any run that started anyway reach the module before the checks.
		TestHost.run(500);
		assertNull(activity.aKeym30);
		assertTrue(module.commands.isEmpty());
	}

	@Test
	public void connectivityBroadcastShowsCurrentSsid() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// WifiInfo reports the SSID in quotes; the label must show it without them.
		shadowOf(info).setSSID("\"HLK-M30\"");
		shadowOf(TestHost.wifi()).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestHost.run(0);
		assertEquals("HLK-M30", ((TextView) activity.findViewById(R.id.tv_wifi)).getText().toString());
	}

	@Test
	public void m30RunSendsStationSettingsAndReportsEnd() throws Exception {
		module = ModuleStandIn.start("--model", "m30");
		submit("Home", "secret12", R.id.rb_m30);
		assertTrue(TestHost.runUntil(() -> ShadowToast.showedToast(activity.getString(R.string.peizhi_jieshu)), 5000));
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.at_fawan)));
		assertEquals("Home", module.get("Sssid"));
		// Spwl is the length of secret12: 8.
		assertEquals("8", module.get("Spwl"));
		String fasong = activity.getString(R.string.fasong_log);
		String jieshou = activity.getString(R.string.jieshou_log);
		// The log pairs each sent line with the module's reply, here Home for Sssid=Home.
		assertTrue(log().getText().toString().contains(fasong + "hlkATat+Sssid=Home\n" + jieshou + "Home"));
		assertTrue(log().getText().toString().endsWith(fasong + "hlkATat+Rb=1\n" + jieshou + "1"));
	}

	@Test
	public void m50And08kRunsSendTheM50List() throws Exception {
		module = ModuleStandIn.start("--model", "m50");
		submit("Home50", "pw50", R.id.rb_m50);
		// Six is the length of the m50 list; the log must also end with the last reply.
		assertTrue(TestHost.runUntil(() -> module.commands.size() == 6 && log().getText().toString()
				.endsWith("hlkATat+Rb=1\r\n1"), 5000));
		assertEquals("Home50", module.get("Sssid"));
		assertEquals("1", module.get("SAVE"));
		submit("Home08k", "pw08", R.id.rb_08k);
		// The 08k run sends the same six lines, bringing the module's count to 12.
		assertTrue(TestHost.runUntil(() -> module.commands.size() == 12, 5000));
		assertEquals("Home08k", module.get("Sssid"));
		assertEquals("pw08", module.get("Spw"));
	}
}
