/*
 * Checks helpers without opening a screen: the command lists of the two one-key configurations,
 * how a scan reply splits into network names, and how the module address is read from the Wi-Fi
 * DHCP gateway.
 */
package com.example.tcpdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;

import java.util.Arrays;

/** The rules the configuration runs and the Wi-Fi search rest on. */
public class ModuleCommandsTest extends TestHost<Activity> {

	@Test
	public void eachModelSendsItsCommandList() {
		// The plain configuration also sends WM=0 and lengths, where Sssidl=7 is the length of
		// "Home 5G" and Spwl=3 that of "abc", and it has no SAVE; the 08k list has no lengths and
		// saves before Rb.
		assertEquals(Arrays.asList("hlkATat+WM=0\r\n", "hlkATat+WA=0\r\n", "hlkATat+Sssid=Home 5G\r\n",
				"hlkATat+Sssidl=7\r\n", "hlkATat+Spw=abc\r\n", "hlkATat+Spwl=3\r\n", "hlkATat+dhcp=1\r\n",
				"hlkATat+Rb=1\r\n"), AKeyConfiguration.commands("Home 5G", "abc"));
		assertEquals(Arrays.asList("hlkATat+WA=0\r\n", "hlkATat+Sssid=Home 5G\r\n", "hlkATat+Spw=abc\r\n",
				"hlkATat+dhcp=1\r\n", "hlkATat+SAVE=1\r\n", "hlkATat+Rb=1\r\n"),
				new AKey08kConfiguration("Home 5G", "abc", TestHost.wifi(), null, null).commands());
	}

	@Test
	public void replySplitsIntoNames() {
		assertEquals(Arrays.asList("TP-Link_01", "Office 5G", "Guest"),
				FindWifiListByModel.parseNames("TP-Link_01\r\nOffice 5G\r\nGuest"));
		// The echoed command line and blank lines are dropped, and a bare "\n" ends a name as
		// "\r\n" does.
		assertEquals(Arrays.asList("A", "B"), FindWifiListByModel.parseNames("hlkATat+Sscan=?\r\nA\r\n\r\nB\n"));
		assertEquals(Arrays.asList(), FindWifiListByModel.parseNames(""));
	}

	@Test
	public void moduleAddressIsTheWifiGateway() {
		// Read low byte first, 0x0110a8c0 gives c0, a8, 10, 01, which is 192.168.16.1.
		TestHost.gateway(0x0110a8c0);
		assertEquals("192.168.16.1", MyThread.gatewayIp(TestHost.wifi()));
		TestHost.gateway(0);
		assertNull(MyThread.gatewayIp(TestHost.wifi()));
	}
}
