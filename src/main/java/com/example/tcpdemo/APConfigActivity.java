/*
 * Screen that takes a router SSID and password, offers SSIDs from the last Wi-Fi scan in a popup
 * list, and keeps a growing send/receive log in m_tvLog. The submit button is handled by
 * SubmitClickListener, which stores the chosen configuration run in aKeym30. Log lines arrive
 * either as handler messages or through the setSendText and setAcceptText callbacks. A
 * connectivity receiver, registered in onCreate and unregistered in onDestroy, shows the current
 * Wi-Fi SSID. Once isNetWork has been set, it stops the kept run on the next network change.
 * onDestroy also stops any run still kept.
 */
package com.example.tcpdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.udp_tcp_demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APConfigActivity extends BaseActivity implements IAkeyConfigView{

	private WifiManager mWifiManager;

	private LinearLayout m_llParent;

	private ImageView m_imgSelect;

	private ListView m_lvWifi;

	private PopupWindow m_pwWifiSelect;
	private PopupWindow m_pwWifiExcep;

	private View popupWindowWifi;

	private View viewWifiExcep;

	EditText m_etSSID;

	EditText m_etPassWord;

	private Button m_btnAdapter;
	
	private TextView m_tvLog;
	
	RadioGroup rb_group;
	private  LinearLayout m_llSetPwd;
	
	private Spinner wps = null;
	/**
	 * Starts at 9, the same value as AuthModeWPA1PSKWPA2PSK; getAuthMode leaves it unchanged when
	 * no scan entry matches, so 9 is what it reports in that case.
	 */
	private byte mAuthMode = 9;
	private String sAuthMode = "";
	
	private String custom = "";
	
	private String m_sOldID = "";

	/**
	 * Byte codes that getAuthMode writes into mAuthMode; a WEP network is given AuthModeOpen (0),
	 * not a separate code.
	 */
	private byte AuthModeOpen = 0;
	
	private byte AuthModeWPAPSK = 4;
	
	private byte AuthModeWPA2PSK = 7;
	
	private byte AuthModeWPA1PSKWPA2PSK = 9;
	
	private byte AuthModeWPA = 3;
	private byte AuthModeWPA2 = 6;
	private byte AuthModeWPA1WPA2 = 8;
	
	/**
	 * Built during construction on the thread creating the activity, so messages run there and may
	 * touch views. Code 555 stops the kept run before its toast. Codes 111 and 222 expect msg.obj
	 * to be a String and append it with a send or receive prefix, as setSendText and setAcceptText
	 * do. Code 666 only shows a toast, and any other code is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 666){
				Toast.makeText(APConfigActivity.this, mContext.getString(R.string.at_fawan), Toast.LENGTH_SHORT).show();
			}
			if(msg.what == 555){
				
				if(aKeym30 != null){
					aKeym30.stopSend();
				}
				Toast.makeText(APConfigActivity.this, mContext.getString(R.string.peizhi_jieshu), Toast.LENGTH_SHORT).show();
				
			}else if(msg.what == 111){
				String log = (String)msg.obj;
				String strContext = m_tvLog.getText().toString();
				m_tvLog.setText(strContext + "\n" + mContext.getString(R.string.fasong_log) + log);
			}else if(msg.what == 222){
				String log = (String)msg.obj;
				String strContext = m_tvLog.getText().toString();
				m_tvLog.setText(strContext + "\n" + mContext.getString(R.string.jieshou_log) + log);
			}
		}
	};
	
	/**
	 * Filled only by getWifiList, called once from initUi, so the popup always shows that one
	 * snapshot. Networks seen later appear only after the activity is created again.
	 */
	List<HashMap<String, Object>> list_arr = null;
	
	private View.OnClickListener netSelect = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup view and PopupWindow are built on the first click and reused; the title,
			// listeners and adapter are set again on every click.
			if (popupWindowWifi == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(APConfigActivity.this);
				popupWindowWifi = layoutInflater.inflate(R.layout.popup_window_wifi, null);
				m_lvWifi = (ListView)popupWindowWifi.findViewById(R.id.lvModer);
			}
			if (m_pwWifiSelect == null) {
				m_pwWifiSelect = new PopupWindow(popupWindowWifi, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			
			((TextView)popupWindowWifi.findViewById(R.id.titles)).setText(mContext.getString(R.string.xuanze_luyou));
			popupWindowWifi.findViewById(R.id.popup_parent_bg).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_pwWifiSelect.dismiss();
				}
			});
			// Turning Wi-Fi on here does not refresh the list; the adapter still uses list_arr.
			WifiManager wifi_service = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
			if (!wifi_service.isWifiEnabled()) {
				wifi_service.setWifiEnabled(true);
			}
			
			SimpleAdapter adapters = new SimpleAdapter(APConfigActivity.this, 
					list_arr, R.layout.dialog_list,
					new String[] { "ssid" }, new int[] { R.id.ssid });
			m_lvWifi.setAdapter(adapters);
			m_lvWifi.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each row is one of the HashMaps built in getWifiList; only its "ssid" value
					// is read and copied into the SSID field.
					Map<String, String> map = (Map<String, String>)parent.getItemAtPosition(position);
					m_etSSID.setText(map.get("ssid").toString());
					m_pwWifiSelect.dismiss();
					Toast.makeText(APConfigActivity.this, map.get("ssid").toString(), Toast.LENGTH_SHORT).show();
				}
			});
			
			// Focusable so the popup takes touches and the back key; tapping its background
			// dismisses it as well.
			m_pwWifiSelect.setFocusable(true);
			m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
		}
	};
	
	Bundle bundle = new Bundle();
	
	String ssid = "";
	String pwd = "";
	AKeyConfiguration aKeym30;
	
	private OnClickListener AKeyAdapter = new SubmitClickListener(this);
	
	/**
	 * Set by the receiver when Wi-Fi is active while the ssid field is still empty. Once set, the
	 * next other connectivity state, or loss of network, stops the kept run, shows a toast and
	 * clears the flag.
	 */
	private boolean isNetWork = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_seek_device);
		initUi();
		
		IntentFilter filter = new IntentFilter();   
	    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
	    // Registration here must stay paired with unregisterReceiver in onDestroy.
	    registerReceiver(mBroadcastReceiver, filter);
	}
	
	private void initUi(){
		
		findViewById(R.id.imgbtn_top_left).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.tvClear).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				m_tvLog.setText(mContext.getString(R.string.fasong_rizhi));
			}
		});
		findViewById(R.id.tvLuYou).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mContext, LuYouConfigActivity.class));
			}
		});
		rb_group = (RadioGroup)findViewById(R.id.rb_type);
		
		m_tvLog = (TextView)findViewById(R.id.tvLog);
		tv_wifi = (TextView)findViewById(R.id.tv_wifi);
		tv_updatewifi = (TextView)findViewById(R.id.tv_updatewifi);
		tv_updatewifi.setOnClickListener(view -> startActivity(
				new Intent(Settings.ACTION_WIFI_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));

		tv_updatewifi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		m_llSetPwd = (LinearLayout)findViewById(R.id.llSetPwd);
		
		wps = (Spinner)findViewById(R.id.wps);

		m_llParent = (LinearLayout) findViewById(R.id.llContext);
		m_llParent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { // 点击隐藏软键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		
		m_etSSID = (EditText) findViewById(R.id.tvSSID);
		m_etPassWord = (EditText) findViewById(R.id.etPWD);
		m_imgSelect = (ImageView) findViewById(R.id.imgSelectSSID);
		m_imgSelect.setOnClickListener(netSelect);
		m_btnAdapter = (Button) findViewById(R.id.submit);
		m_btnAdapter.setOnClickListener(AKeyAdapter);
		
		// Only logs the current connection; the result is not stored.
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Log.d("wifiInfo", wifi.getConnectionInfo().toString());
		
		getWifiList();
		
	}
	
	private void getWifiList(){
		WifiManager wifi_service = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		if (!wifi_service.isWifiEnabled()) {
			wifi_service.setWifiEnabled(true);
		}
		// Reads the cached results of the last scan without starting a new one, so the list can be
		// empty. Two scan entries give two maps, each with "ssid" and "capabilities", though the
		// popup shows only "ssid".
		List<ScanResult> scanResults = wifi_service.getScanResults();
		list_arr = new ArrayList<HashMap<String, Object>>();
		for (ScanResult scanResult : scanResults) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ssid", scanResult.SSID);
			map.put("capabilities", scanResult.capabilities);
			list_arr.add(map);
		}
		
	}

	
	public void hidePop(View v) {
		if (m_pwWifiSelect != null) {
			m_pwWifiSelect.dismiss();
		}
	}
	
	/**
	 * Finds the first scan entry whose SSID equals currentSSID and maps its capabilities text to a
	 * code in mAuthMode and a label in sAuthMode. If Wi-Fi is off, nothing matches, or no flag is
	 * present, both keep their previous values.
	 */
	private String getAuthMode(String currentSSID){
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(
				WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled()) {
			List<ScanResult> scanResults = mWifiManager.getScanResults();
			int size = scanResults.size();
			for (int i = 0; i < size; i++) {
				ScanResult scanResult = scanResults.get(i);
				if (scanResult.SSID.equals(currentSSID)) {
					boolean  isSupportWPA = scanResult.capabilities.contains("WPA-PSK");
					boolean  isSupportWPA2 = scanResult.capabilities.contains("WPA2-PSK");
					boolean  isSupportWPA_ = scanResult.capabilities.contains("WPA-EAP");
					boolean  isSupportWPA2_ = scanResult.capabilities.contains("WPA2-EAP");
					
					// WEP is tested first, so it wins even when WPA flags are also present.
					if(scanResult.capabilities.contains("WEP")){
						this.mAuthMode = this.AuthModeOpen;
						this.sAuthMode = "WEP";
						break;
					}
					// PSK flags win over EAP flags. For "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" both PSK
					// tests are true, giving code 9; "[WPA2-EAP-CCMP]" alone gives code 6.
					if (isSupportWPA && isSupportWPA2) {
						this.mAuthMode = this.AuthModeWPA1PSKWPA2PSK;
						this.sAuthMode = "WPA-PSK、WPA2-PSK";
						break;
					} else if (isSupportWPA2) {
						this.mAuthMode = this.AuthModeWPA2PSK;
						this.sAuthMode = "WPA2-PSK";
						break;
					} else if(isSupportWPA) {
						this.mAuthMode = this.AuthModeWPAPSK;
						this.sAuthMode = "WPA-PSK";
						break;
					} else if(isSupportWPA_ && isSupportWPA2_){
						this.mAuthMode = this.AuthModeWPA1WPA2;
						this.sAuthMode = "WPA-EAP、WPA2-EAP";
						break;
					} else if(isSupportWPA2_){
						this.mAuthMode = this.AuthModeWPA2;
						this.sAuthMode = "WPA2-EAP";
						break;
					} else if(isSupportWPA_){
						this.mAuthMode = this.AuthModeWPA;
						this.sAuthMode = "WPA-EAP";
						break;
					}
				
				}
			}
		}
	    // Returns the code as decimal text, for example "7" for WPA2-PSK.
	    return String.valueOf(mAuthMode);
	}
	
	private TextView tv_wifi;
	private TextView tv_updatewifi;
	
	/**
	 * Parses the SDK level from Build.VERSION.SDK and returns 0 if that text is not a number.
	 */
	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			
		}
		return version;
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();  
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				
				connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);     
				info = connectivityManager.getActiveNetworkInfo(); 
				if(info != null && info.isAvailable()) {
					if(info.getType() == ConnectivityManager.TYPE_WIFI) {
						WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifi.getConnectionInfo();  
						String ssid = wifiInfo.getSSID();
						// Above level 13 the SSID comes wrapped in double quotes, which are
						// removed, so "Home" in quotes becomes Home before it is shown in tv_wifi.
						if(APConfigActivity.this.getAndroidSDKVersion()>13)
							ssid = ssid.replaceAll("\"", "");
						Log.e("网络监测","当前网络为wifi，ssid="+ ssid);
						tv_wifi.setText(ssid);
					} else if(info.getType() == ConnectivityManager.TYPE_ETHERNET) {  
						Log.e("网络监测","当前网络2G");
					} else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
						Log.e("网络监测","当前网络3G");
					}
					
					// ssid here is the activity field set on submit, not the local declared in the
					// Wi-Fi branch above.
					if(info.getType() == ConnectivityManager.TYPE_WIFI 
							&& ssid.equals("")){
						isNetWork = true;
					}else {
						if(isNetWork){
							if(aKeym30 != null){
								aKeym30.stopSend();
							}
							Toast.makeText(APConfigActivity.this, mContext.getString(R.string.peizhi_jieshu), Toast.LENGTH_SHORT).show();
							isNetWork = false;
						}
					}
				} else {
                    // No active network: a set isNetWork ends the run the same way as a network
                    // change does.
                    if(isNetWork){
						if(aKeym30 != null){
							aKeym30.stopSend();
						}
						Toast.makeText(APConfigActivity.this, mContext.getString(R.string.peizhi_jieshu), Toast.LENGTH_SHORT).show();
						isNetWork = false;
					}
				}  
			}  
		}
	};
	
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the run kept in aKeym30, whichever model it is for.
		if(aKeym30 != null){
			aKeym30.stopSend();
		}
		unregisterReceiver(mBroadcastReceiver);
	}
	
	@Override
	public void setSendText(String log) {
		// Appends one prefixed line to the log; like the handler, this changes views, so callers
		// must be on the main thread.
		String strContext = m_tvLog.getText().toString();
		m_tvLog.setText(strContext + "\n" + mContext.getString(R.string.fasong_log) + log);
	}
	
	@Override
	public void setAcceptText(String log) {
		String strContext = m_tvLog.getText().toString();
		m_tvLog.setText(strContext + "\n" + mContext.getString(R.string.jieshou_log) + log);
	}
	
	

}
