package com.example.tcpdemo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.example.udp_tcp_demo.R;

/**
 * Study mode: sends the typed hex to the device through the control screen, as broadcast
 * SEND_DATA with SEND_DATA_MSG.
 */
public class ShowDemoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_demo);
		final EditText etHex = (EditText) findViewById(R.id.etHex);
		findViewById(R.id.btnSend).setOnClickListener(v -> sendBroadcast(new Intent("SEND_DATA")
				.setPackage(getPackageName())
				.putExtra("SEND_DATA_MSG", etHex.getText().toString())));
	}
}
