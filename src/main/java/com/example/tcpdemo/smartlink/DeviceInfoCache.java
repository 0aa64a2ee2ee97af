package com.example.tcpdemo.smartlink;

import java.io.Serializable;

/**
 * A module found on the network, handed to the control and parameter screens in their intent.
 */
public class DeviceInfoCache implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String ip;

	public DeviceInfoCache(String name, String ip) {
		this.name = name;
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}
}
