package com.example.tcpdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.example.tcpdemo.smartlink.DeviceInfoCache;
import com.example.udp_tcp_demo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import module.ModuleStandIn;

public class EditM50ActivityTest extends TestHost<EditM50Activity> {

	/** a module in STA mode with static IP and a UDP client, every field answered */
	private static final String[] STA = { "--model", "m50", "--set", "WA=0", "--set", "Sssid=Router",
			"--set", "Spw=pw123456", "--set", "dhcp=0", "--set", "ip=192.168.1.60",
			"--set", "mask=255.255.255.0", "--set", "gw=192.168.1.1", "--set", "Assid=M50AP",
			"--set", "Achan=6", "--set", "Ub=9600", "--set", "Ud=8", "--set", "Up=2", "--set", "Us=1",
			"--set", "UType=4", "--set", "UIp=10.0.0.2", "--set", "URPort=7000", "--set", "ULPort=7001" };

	/** opens the screen, with a module stand-in started from these arguments unless there are none */
	private void start(String... moduleArgs) throws Exception {
		if (moduleArgs.length > 0) {
			module = ModuleStandIn.start(moduleArgs);
		}
		// The device points at the loopback address, where ModuleStandIn listens, under the extra
		// key "Device" that the screen reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditM50Activity.class)
				.putExtra("Device", new DeviceInfoCache("M50", "127.0.0.1"));
		open(EditM50Activity.class, intent);
	}

	private boolean queried() throws InterruptedException {
		// Only STA sets ULPort, to 7001, so this field showing 7001 is taken as the sign that the
		// query reply has reached the form; after 8 s it gives false and the assert fails instead
		// of hanging.
		return TestHost.runUntil(() -> activity.edBenDuan.getText().toString().equals("7001"), 8000);
	}

	@Test
	public void queryFillsTheForm() throws Exception {
		start(STA);
		assertTrue(queried());
		// STA has WA=0, which must check rbMode and hide the AP block.
		assertTrue(activity.rbMode.isChecked());
		assertEquals(View.GONE, activity.llAP.getVisibility());
		assertEquals("Router", activity.edStaMingCheng.getText().toString());
		assertEquals("pw123456", activity.edStaMiMa.getText().toString());
		assertTrue(activity.tvJingIP.isChecked());
		assertEquals("192.168.1.60", activity.edWanIp.getText().toString());
		assertEquals("M50AP", activity.edApMingCheng.getText().toString());
		// Up=2 must show as ODD and UType=4 as the UDP client label, and the client type must show
		// the remote IP row.
		assertEquals("ODD", activity.edJyw.getText().toString());
		assertEquals(activity.getString(R.string.udpclient), activity.edLei.getText().toString());
		assertEquals(View.VISIBLE, activity.rlYuanIp.getVisibility());
		assertEquals("7000", activity.edYuanDuan.getText().toString());
	}

	@Test
	public void apModeQueryShowsOnlyTheApBlock() throws Exception {
		// Without ULPort the test cannot use queried, so it waits for the AP name instead.
		start("--model", "m50", "--set", "WA=1", "--set", "Sssid=Router", "--set", "Assid=M50AP");
		assertTrue(TestHost.runUntil(() -> activity.edApMingCheng.getText().toString().equals("M50AP"), 8000));
		assertTrue(activity.rbMode1.isChecked());
		assertEquals(View.VISIBLE, activity.llAP.getVisibility());
		assertEquals(View.GONE, activity.llSTA.getVisibility());
	}

	@Test
	public void commitStoresTheFormInTheModule() throws Exception {
		start(STA);
		assertTrue(queried());
		activity.edStaMiMa.setText("changed1");
		activity.edBtl.setText("57600");
		activity.btnCommit.performClick();
		// a commit refused while the first one sends leaves that send whole
		TestHost.run(500);
		// The second click, with data bits emptied, comes 500 ms after the first; the checks below
		// need the first send's values and the completion toast to arrive all the same.
		activity.edSjw.setText("");
		activity.btnCommit.performClick();
		assertTrue(TestHost.runUntil(() -> ShadowToast.showedToast(activity.getString(R.string.fasong_wancheng)), 8000));
		assertEquals("changed1", module.get("Spw"));
		assertEquals("57600", module.get("Ub"));
		// SAVE=1 shows that the commit ended with a save and not only with the field sets.
		assertEquals("1", module.get("SAVE"));
	}

	@Test
	public void commitWithEmptyFieldSendsNothing() throws Exception {
		start(STA);
		assertTrue(queried());
		// Emptying the remote IP, which a UDP client needs, must give the toast that joins the
		// field label with the "cannot be empty" text.
		activity.edYuanIp.setText("");
		activity.btnCommit.performClick();
		assertEquals(activity.getString(R.string.remoteip) + activity.getString(R.string.buneng_weikong),
				ShadowToast.getTextOfLatestToast());
		assertNothingSet();
	}

	@Test
	public void commitListFollowsTheModeAndProtocol() throws Exception {
		start();
		activity.edBtl.setText("9600");
		activity.edSjw.setText("8");
		activity.edTzw.setText("1");
		activity.edJyw.setText("EVEN");
		// Choosing "none" as the protocol is expected to give UType=0 and, in the list below, no
		// port line.
		activity.edLei.setText(activity.getString(R.string.wu));
		activity.edApMingCheng.setText("ap");
		activity.edApMiMa.setText("appw");
		activity.rbMode1.setChecked(true);
		// The first commit's list is ignored; the empty AP channel stops it with a toast.
		commitList(activity.btnCommit);
		assertEquals(activity.getString(R.string.ap_xindao) + activity.getString(R.string.buneng_weikong),
				ShadowToast.getTextOfLatestToast());
		activity.edApXindao.setText("6");
		activity.edApIp.setText("192.168.16.254");
		// In AP mode the list holds the UART lines, the protocol, then only the AP fields, then
		// SAVE and Rb; EVEN parity is sent as Up=1.
		assertEquals(Arrays.asList("hlkATat+WA=1\r\n", "hlkATat+Ub=9600\r\n", "hlkATat+Ud=8\r\n", "hlkATat+Us=1\r\n",
				"hlkATat+Up=1\r\n", "hlkATat+UType=0\r\n", "hlkATat+Assid=ap\r\n", "hlkATat+Apw=appw\r\n",
				"hlkATat+Achan=6\r\n", "hlkATat+Aip=192.168.16.254\r\n", "hlkATat+SAVE=1\r\n", "hlkATat+Rb=1\r\n"),
				commitList(activity.btnCommit));

		activity.edLei.setText(activity.getString(R.string.tcpserver));
		activity.edBenDuan.setText("7001");
		activity.edStaMingCheng.setText("sta");
		activity.edStaMiMa.setText("stapw");
		activity.rbMode.setChecked(true);
		activity.tvJingIP.setChecked(true);
		activity.edWanIp.setText("10.0.0.9");
		activity.edWanZi.setText("255.0.0.0");
		activity.edWanWang.setText("10.0.0.1");
		// A TCP server in STA mode with static IP adds ULPort and the static address lines, with
		// dhcp=0, and adds no remote IP.
		assertEquals(Arrays.asList("hlkATat+WA=0\r\n", "hlkATat+Ub=9600\r\n", "hlkATat+Ud=8\r\n", "hlkATat+Us=1\r\n",
				"hlkATat+Up=1\r\n", "hlkATat+UType=1\r\n", "hlkATat+ULPort=7001\r\n", "hlkATat+Sssid=sta\r\n",
				"hlkATat+Spw=stapw\r\n", "hlkATat+dhcp=0\r\n", "hlkATat+ip=10.0.0.9\r\n", "hlkATat+mask=255.0.0.0\r\n",
				"hlkATat+gw=10.0.0.1\r\n", "hlkATat+SAVE=1\r\n", "hlkATat+Rb=1\r\n"), commitList(activity.btnCommit));
		// Runs the looper until two toasts have shown, for at most 10 s, before tearDown's
		// awaitSends.
		TestHost.runUntil(() -> ShadowToast.shownToastCount() == 2, 10000);
	}
}
