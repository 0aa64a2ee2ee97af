package com.example.tcpdemo;

/**
 * A command of the control screen: its name in the list and the hex data sent to the device with
 * that MAC. id is the database row, -1 for the built-in commands.
 */
public class CommandInfoCache {

	private final int id;
	private final String name;
	private final String mac;
	private final String data;

	public CommandInfoCache(int id, String name, String mac, String data) {
		this.id = id;
		this.name = name;
		this.mac = mac;
		this.data = data;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMac() {
		return mac;
	}

	public String getData() {
		return data;
	}
}
