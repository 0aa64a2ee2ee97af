package com.example.tcpdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mytt.dao.CommandInfoDao;
import com.example.tcpdemo.smartlink.DeviceInfoCache;
import com.example.udp_tcp_demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import module.ModuleStandIn;

public class ControlDeviceActivityTest extends TestHost<ControlDeviceActivity> {

	private static final String MAC = "AC:CF:23:00:00:01";
	/**
	 * Payload expected when the first built-in row is tapped.
	 */
	private static final String KAI_1 = "aa01000100ff0000ff0000ff0000ff000064f5bb";

	private void start(String name, boolean withModule) throws Exception {
		if (withModule) {
			// Without a module nothing listens, so the connect fails, which failedLinkShowsOffline
			// relies on.
			module = ModuleStandIn.start();
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlDeviceActivity.class)
				.putExtra("DEVICE", new DeviceInfoCache(name, "127.0.0.1")).putExtra("DEVICE_MAC", MAC);
		open(ControlDeviceActivity.class, intent);
	}

	private ListView list() {
		return activity.findViewById(R.id.cmd_list);
	}

	private String info() {
		return ((TextView) activity.findViewById(R.id.tvInfo)).getText().toString();
	}

	private String frame() throws InterruptedException {
		// Waits up to 3 s for the next received payload, giving null if none came.
		return module.frames.poll(3, TimeUnit.SECONDS);
	}

	@Test
	public void tappedCommandsReachTheDeviceAndTheLog() throws Exception {
		start("M30", true);
		list().performItemClick(null, 0, 0);
		TestHost.run(0);
		assertEquals(KAI_1, frame());
		list().performItemClick(null, 1, 1);
		assertEquals("aa01000101ff0000ff0000ff0000ff000064f4bb", frame());
		TestHost.run(0);
		// Two taps give two log lines split on \r\n; the first starts with a BaseVolume.getTime
		// timestamp, then the sent label and hex.
		String[] lines = info().split("\r\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d " + activity.getString(R.string.fasong_log) + KAI_1));
	}

	@Test
	public void receivedDataIsLoggedAndEchoedOnlyWithAutoReply() throws Exception {
		start("M30", true);
		list().performItemClick(null, 0, 0);
		frame();
		// Received data is logged followed by the device MAC; with auto-reply off, no echo may
		// arrive in 500 ms.
		module.sendHex("bb0102cc");
		assertTrue(TestHost.runUntil(() -> info().contains("bb0102cc\r\nMAC:" + MAC), 3000));
		assertNull(module.frames.poll(500, TimeUnit.MILLISECONDS));

		// Turning auto-reply on relabels the button zidong_kaiqi and echoes the next data back
		// unchanged.
		activity.findViewById(R.id.btnAutoReturn).performClick();
		assertEquals(activity.getString(R.string.zidong_kaiqi),
				((TextView) activity.findViewById(R.id.btnAutoReturn)).getText().toString());
		module.sendHex("dd03");
		TestHost.runUntil(() -> info().contains("dd03\r\nMAC:"), 3000);
		assertEquals("dd03", frame());
	}

	@Test
	public void addedCommandIsListedSentAndDeleted() throws Exception {
		start("M30", true);
		activity.findViewById(R.id.btn_cmd).performClick();
		Intent add = shadowOf(activity).getNextStartedActivity();
		CreateCommandActivity create = Robolectric.buildActivity(CreateCommandActivity.class, add).setup().get();
		((EditText) create.findViewById(R.id.etName)).setText("Lamp");
		((EditText) create.findViewById(R.id.etData)).setText("0a0b0c");
		create.findViewById(R.id.btnSave).performClick();
		assertTrue(create.isFinishing());
		TestHost.run(0);
		// Eight built-in rows plus the added one; saved commands come first, so Lamp is row 0 and
		// a built-in is last.
		assertEquals(9, list().getAdapter().getCount());
		assertEquals("Lamp", ((CommandInfoCache) list().getAdapter().getItem(0)).getName());
		assertEquals(activity.getString(R.string.moni_0_guan),
				((CommandInfoCache) list().getAdapter().getItem(8)).getName());
		list().performItemClick(null, 0, 0);
		assertEquals("0a0b0c", frame());

		// A long click asks to delete; confirming and idling removes the row.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, list().getAdapter().getCount());
		CommandInfoDao dao = new CommandInfoDao(activity);
		// featchDeviceByMac returns every saved row, so empty shows the row left the database too.
		assertTrue(dao.featchDeviceByMac().isEmpty());
		dao.closeDb();
	}

	@Test
	public void studyModeSendsThroughTheLink() throws Exception {
		start("HLK-M50", true);
		activity.findViewById(R.id.btn_study_model).performClick();
		Intent study = shadowOf(activity).getNextStartedActivity();
		assertEquals(MAC, study.getStringExtra("DEVICE_MAC"));
		ShowDemoActivity demo = Robolectric.buildActivity(ShowDemoActivity.class, study).setup().get();
		((EditText) demo.findViewById(R.id.etHex)).setText("ddee01");
		// The send goes out as broadcast SEND_DATA, and the control screen forwards it over its
		// link.
		demo.findViewById(R.id.btnSend).performClick();
		TestHost.run(0);
		assertEquals("ddee01", frame());
	}

	@Test
	public void failedLinkShowsOffline() throws Exception {
		start("M30", false);
		String offline = activity.getString(R.string.li_xian);
		// The failed connect's CONNECT_DEVICE_ERROR must set tvState to li_xian within 5 s.
		assertTrue(TestHost.runUntil(() -> offline.equals(((TextView) activity.findViewById(R.id.tvState)).getText()
				.toString()), 5000));
	}
}
