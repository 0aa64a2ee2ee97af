/*
 * Submit handler that asks for confirmation in a dialog. On confirm, it reads the SSID and
 * password from the activity and starts the configuration run picked by the radio group. It stores
 * that run in the activity's aKeym30, where the activity's handler, receiver and onDestroy can
 * stop it.
 */
package com.example.tcpdemo;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.example.udp_tcp_demo.R;

class SubmitClickListener implements OnClickListener{
	
	private final APConfigActivity activity;
	
	SubmitClickListener(APConfigActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		final AlertDialog.Builder builder = new AlertDialog.Builder (activity);  
		builder.setTitle(activity.mContext.getString(R.string.xitong_tishi));  
		builder.setMessage(activity.mContext.getString(R.string.quebao_redian));  
		// A null listener means the cancel button only dismisses the dialog.
		builder.setNegativeButton(activity.mContext.getString(R.string.qu_xiao), null);

		builder.setPositiveButton(activity.mContext.getString(R.string.que_ding),
				(di,i) -> {

					activity.ssid = activity.m_etSSID.getText().toString();
					activity.pwd = activity.m_etPassWord.getText().toString();
					// Only the SSID is required; an empty or blank password passes through.
					if(activity.ssid.trim().equals("")){
						Toast.makeText(activity, activity.mContext.getString(R.string.xuanze_luyou), Toast.LENGTH_SHORT).show();
						return;
					}

					// Both values are trimmed before use, while activity.ssid and activity.pwd
					// keep the raw text.
					String strSSID = activity.ssid.trim();//WIFI名称
					String strPass = activity.pwd.trim();//获取WIFI的密码
					WifiManager mLocalWifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					// The checked radio button picks which configuration runs. Each run is kept on
					// the activity, which stops it when it closes; a run still sending is stopped
					// first. Only the m30 run is given the handler. The other two receive the
					// activity itself.
					if(activity.aKeym30 != null){
						activity.aKeym30.stopSend();
					}
					switch(activity.rb_group.getCheckedRadioButtonId()){
						case R.id.rb_08k:
							activity.aKeym30 = new AKey08kConfiguration(strSSID, strPass, mLocalWifiManager,activity,activity);
							activity.aKeym30.startConfiguration();
							break;
						case R.id.rb_m30:
							activity.aKeym30 = new AKeyConfiguration(strSSID, strPass, mLocalWifiManager,activity);
							activity.aKeym30.setHandler(activity.handler);
							activity.aKeym30.startConfiguration();
							break;
						case R.id.rb_m50:
							activity.aKeym30 = new AKeym50Configuration(strSSID, strPass, mLocalWifiManager,activity,activity);
							activity.aKeym30.startConfiguration();
							break;
						// Reached for any other checked id, including -1 when no button is
						// checked. The earlier run was already stopped above and stays in aKeym30.
						default:
							Toast.makeText(activity, activity.mContext.getString(R.string.xuanze_xinghao), Toast.LENGTH_SHORT).show();
							return;
					}
				});

		builder.create().show();  
	}
	
	
}
