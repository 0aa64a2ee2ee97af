package com.example.tcpdemo;

/**
 * The log of a configuration run: a line sent to the module and a line it answered. Called on the
 * main thread.
 */
public interface IAkeyConfigView {

	void setSendText(String log);

	void setAcceptText(String log);
}
