package com.example.tcpdemo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.example.mytt.dao.CommandInfoDao;
import com.example.udp_tcp_demo.R;

/**
 * Adds a command for the device in extra DEVICE_MAC: a name and its hex data, saved, then
 * broadcast UPDATE_CMD so the control screen reloads its list.
 */
public class CreateCommandActivity extends BaseActivity {

	private EditText m_etName;
	private EditText m_etData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_command);
		final String mac = getIntent().getStringExtra("DEVICE_MAC");
		m_etName = (EditText) findViewById(R.id.etName);
		m_etData = (EditText) findViewById(R.id.etData);
		findViewById(R.id.btnSave).setOnClickListener(v -> {
			String name = m_etName.getText().toString().trim();
			String data = m_etData.getText().toString().replace(" ", "");
			if (name.equals("") || data.equals("")) {
				Toast.makeText(this, mContext.getString(R.string.buneng_weikong), Toast.LENGTH_SHORT).show();
				return;
			}
			CommandInfoDao dao = new CommandInfoDao(this);
			dao.insertData(new CommandInfoCache(-1, name, mac, data));
			dao.closeDb();
			sendBroadcast(new Intent("UPDATE_CMD").setPackage(getPackageName()));
			finish();
		});
	}
}
