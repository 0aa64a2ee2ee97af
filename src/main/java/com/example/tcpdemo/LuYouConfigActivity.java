/*
 * Lets the user pick or type a Wi-Fi network name and password and, after a confirmation dialog,
 * start a configuration run that sends them out, with a log of sent and received text. Network
 * names come from the device's last scan results at start-up, or from a refresh through
 * FindWifiListByModel, which reports back to the handler while a runnable repeats the request
 * every two seconds. A connectivity receiver registered in onCreate shows the current Wi-Fi name
 * and can stop the run when the network changes. The activity also serves as the IAkeyConfigView,
 * so log lines from the run and from the handler land in the same TextView. onDestroy stops the
 * run, cancels the repeat and unregisters the receiver.
 */
package com.example.tcpdemo;

import android.app.AlertDialog;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

import mediatek.android.IoTManager.LoadingDialog;

public class LuYouConfigActivity extends BaseActivity implements IAkeyConfigView {
    private Spinner wps = null;
    /**
     * Starts at 9, the same value as AuthModeWPA1PSKWPA2PSK, so getAuthMode returns "9" until a
     * scan entry sets another mode.
     */
    private byte mAuthMode = 9;
    private String sAuthMode = "";
    private String custom = "";
    private String m_sOldID = "";
    private ListView m_lvWifi;
    RadioGroup rb_group;
    EditText m_etSSID, m_etPassWord;
    private ImageView m_imgSelect;
    private TextView tv_wifi, tv_updatewifi;
    private TextView m_tvLog;
    private LoadingDialog loadingDialog;
    private LinearLayout m_llSetPwd, m_llParent;
    private Button m_btnAdapter;

    /**
     * Codes that getAuthMode picks from when it reads a scan entry's capabilities; WEP is mapped
     * to AuthModeOpen (0).
     */
    private byte AuthModeOpen = 0, AuthModeWPA = 3, AuthModeWPAPSK = 4, AuthModeWPA2 = 6,
            AuthModeWPA2PSK = 7,
            AuthModeWPA1WPA2 = 8, AuthModeWPA1PSKWPA2PSK = 9;
    /**
     * The current configuration run: replaced on each confirmed start and stopped by handler
     * message 555, by the connectivity receiver and by onDestroy.
     */
    private AKeyConfiguration aKeym30;

    private FindWifiListByModel findWifiListByModel = new FindWifiListByModel();
    /**
     * Built with the activity, so it runs on the thread that created it; message codes are 666,
     * 555, 111, 222, 1 and -1.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Tested on its own, outside the else-if chain below, so a 666 message only shows this
            // toast.
            if (msg.what == 666) {
                Toast.makeText(LuYouConfigActivity.this, mContext.getString(R.string.at_fawan), Toast.LENGTH_SHORT).show();
            }

            if (msg.what == 555) {
                // A failure report stops any run still sending before the toast is shown.
                if (aKeym30 != null) {
                    aKeym30.stopSend();
                }

                Toast.makeText(LuYouConfigActivity.this, mContext.getString(R.string.peizhi_shibai), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 111) {
                String str = (String) msg.obj;
                String pre = m_tvLog.getText().toString();
                m_tvLog.setText(pre + "\n" + mContext.getString(R.string.fasong_log) + str);
            } else if (msg.what == 222) {
                String str = (String) msg.obj;
                String pre = m_tvLog.getText().toString();
                m_tvLog.setText(pre + "\n" + mContext.getString(R.string.jieshou_log) + str);
            } else if (msg.what == 1) {
                // A list is used only while the loading dialog is still up; a list arriving after
                // the dialog has closed is ignored.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    handler.removeCallbacks(findRunnable);
                    // updateWifiList refills list_arr in place, and the popup builds a new adapter
                    // from list_arr each time it opens, so the new names appear on the next open.
                    List<String> wifiList = (List<String>) msg.obj;
                    Toast.makeText(LuYouConfigActivity.this, mContext.getString(R.string.sousuo_dao) + wifiList.size() + mContext.getString(R.string.re_dian), Toast.LENGTH_SHORT).show();
                    updateWifiList(wifiList);
                }
            } else if (msg.what == -1) {
                // An error closes the dialog and cancels the repeat whether or not the dialog is
                // showing; obj carries the text for the toast.
                loadingDialog.dismiss();
                handler.removeCallbacks(findRunnable);
                String errorMsg = (String) msg.obj;
                Toast.makeText(LuYouConfigActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Posts itself again 2000 ms after each send, so the search command repeats until message 1
     * (with the dialog showing), message -1 or onDestroy removes it.
     */
    Runnable findRunnable = new Runnable() {

        @Override
        public void run() {
            findWifiListByModel.startFindCommand(mContext, handler);
            handler.postDelayed(this, 2000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luyou_config);
        initUi();
        // Pairs with unregisterReceiver in onDestroy; the receiver updates tv_wifi and may stop
        // the run on network changes.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mBroadcastReceiver, mFilter);

    }


    /**
     * Keeps only the "ssid" key for each name, unlike getWifiList, which also stores
     * "capabilities"; an empty list leaves list_arr empty.
     */
    private void updateWifiList(List<String> wifiList) {
        list_arr.clear();
        for (String name : wifiList) {
            HashMap<String, Object> map_item = new HashMap<String, Object>();
            map_item.put("ssid", name);
            list_arr.add(map_item);
        }
    }

    /**
     * Rows for the network popup; each map's "ssid" value is bound to R.id.ssid in dialog_list.
     */
    List<HashMap<String, Object>> list_arr = new ArrayList<HashMap<String, Object>>();

    private void initUi() {

        // Shown by the refresh button and dismissed by the handler on message 1 or -1.
        loadingDialog = new LoadingDialog(mContext, R.style.dialog_style);
        findViewById(R.id.imgbtn_top_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        findViewById(R.id.tvClear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_tvLog.setText(mContext.getString(R.string.fasong_rizhi));
            }
        });
        findViewById(R.id.tvRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // Runs the first search at once on the handler and starts the two-second cycle.
                handler.post(findRunnable);
            }
        });
        rb_group = (RadioGroup) findViewById(R.id.rb_type);
        m_tvLog = (TextView) findViewById(R.id.tvLog);
        tv_wifi = (TextView) findViewById(R.id.tv_wifi);

        tv_updatewifi = (TextView) findViewById(R.id.tv_updatewifi);
        tv_updatewifi.setOnClickListener(v -> {
            // Opens the system Wi-Fi settings screen; FLAG_ACTIVITY_NEW_TASK starts it in a new
            // task.
            Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
            wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(wifiSettingsIntent);
        });
        tv_updatewifi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        m_llSetPwd = (LinearLayout) findViewById(R.id.llSetPwd);
        wps = (Spinner) findViewById(R.id.wps);
        m_llParent = (LinearLayout) findViewById(R.id.llContext);
        // A tap on the background hides the soft keyboard through the window token of the tapped
        // view.
        m_llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        m_etSSID = (EditText) findViewById(R.id.tvSSID);
        m_etPassWord = (EditText) findViewById(R.id.etPWD);
        m_imgSelect = (ImageView) findViewById(R.id.imgSelectSSID);
        m_imgSelect.setOnClickListener(netSelect);
        m_btnAdapter = (Button) findViewById(R.id.submit);
        m_btnAdapter.setOnClickListener(AKeyAdapter);

        // The connection info is only logged here; the shown name comes from the broadcast
        // receiver.
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.d("wifiInfo", wifiInfo.toString());
        getWifiList();
    }

    /**
     * Turns Wi-Fi on if it is off, then builds a new list_arr from the most recent scan results,
     * which getScanResults returns without waiting for a new scan. Names are not filtered, so
     * empty or repeated SSIDs appear as separate rows.
     */
    private void getWifiList() {
        WifiManager wifiMgr = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiMgr.isWifiEnabled()) {
            wifiMgr.setWifiEnabled(true);
        }
        List<ScanResult> wifiList;
        wifiList = wifiMgr.getScanResults();
        list_arr = new ArrayList<HashMap<String, Object>>();
        for (ScanResult result : wifiList) {
            HashMap<String, Object> map_item = new HashMap<String, Object>();
            map_item.put("ssid", result.SSID);
            map_item.put("capabilities", result.capabilities);
            list_arr.add(map_item);
        }
    }

    private PopupWindow m_pwWifiSelect;
    private View popupWindowWifi;
    private PopupWindow m_pwWifiExcep;
    private View viewWifiExcep;

    /**
     * Inflates the popup view and creates the PopupWindow only on the first tap and reuses both
     * afterwards; the title, handlers and adapter are set again on every open.
     */
    private View.OnClickListener netSelect = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (popupWindowWifi == null) {
                LayoutInflater inflater = LayoutInflater.from(LuYouConfigActivity.this);
                popupWindowWifi = inflater.inflate(R.layout.popup_window_wifi, null);
                m_lvWifi = (ListView) popupWindowWifi.findViewById(R.id.lvModer);
            }

            if (m_pwWifiSelect == null) {
                m_pwWifiSelect = new PopupWindow(popupWindowWifi, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            TextView tvTitle = (TextView) popupWindowWifi.findViewById(R.id.titles);
            tvTitle.setText(mContext.getString(R.string.xuanze_luyou));
            // A tap on the popup background closes it without a selection.
            popupWindowWifi.findViewById(R.id.popup_parent_bg).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_pwWifiSelect.dismiss();
                }
            });

            SimpleAdapter adapter = new SimpleAdapter(LuYouConfigActivity.this, list_arr,
                    R.layout.dialog_list, new String[]{"ssid"},
                    new int[]{R.id.ssid});
            m_lvWifi.setAdapter(adapter);
            m_lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each row is one of the HashMaps in list_arr, whose "ssid" value is a String,
                    // so the cast only reads that value.
                    Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
                    m_etSSID.setText(map.get("ssid").toString());
                    m_pwWifiSelect.dismiss();
                    Toast.makeText(LuYouConfigActivity.this, map.get("ssid").toString(), Toast.LENGTH_SHORT).show();
                }
            });

            // Focusable so the popup takes input while it is shown over m_llParent.
            m_pwWifiSelect.setFocusable(true);
            m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER,
                    0, 0);
        }
    };



    Bundle b = new Bundle();
    /**
     * Raw text from the last confirmation; the connectivity receiver's empty-name check also reads
     * this ssid field.
     */
    String ssid = "";
    String pwd = "";

    /**
     * Asks for confirmation first; only the positive button reads the fields and may start a run,
     * and the negative button just closes the dialog.
     */
    private View.OnClickListener AKeyAdapter = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LuYouConfigActivity.this);
            builder.setTitle(mContext.getString(R.string.xitong_tishi));
            builder.setMessage(mContext.getString(R.string.quebao_redian));
            builder.setNegativeButton(mContext.getString(R.string.qu_xiao), null);
            builder.setPositiveButton(mContext.getString(R.string.que_ding), (dialog, which) -> {
                ssid = m_etSSID.getText().toString();
                pwd = m_etPassWord.getText().toString();
                // A name of only spaces counts as empty: "   " trims to "" and the dialog ends
                // with a toast, so no run starts.
                if (ssid.trim().equals("")) {
                    Toast.makeText(LuYouConfigActivity.this, mContext.getString(R.string.xuanze_wangluo), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both values are trimmed before sending; for example " Home " becomes "Home", and
                // spaces at the ends of a password are dropped as well.
                String trimmedSsid = ssid.trim();
                String trimmedPwd = pwd.trim();
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                // Only the 08k mode starts a configuration
                if (rb_group.getCheckedRadioButtonId() == R.id.rb_08k) {
                    // The activity is passed twice; it also implements IAkeyConfigView, whose
                    // setSendText and setAcceptText append to the log.
                    // A run still sending is stopped first; the new one is kept, so that it is
                    // stopped too when the screen closes or the session ends.
                    if (aKeym30 != null) {
                        aKeym30.stopSend();
                    }
                    aKeym30 = new AKey08kConfiguration(trimmedSsid, trimmedPwd, wifiManager,
                            LuYouConfigActivity.this, LuYouConfigActivity.this);
                    aKeym30.startConfiguration();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    };
    /**
     * Set when the active network is Wi-Fi while the ssid field is empty; the next connectivity
     * event that does not match that case stops the run, shows the end toast and clears the flag.
     */
    private boolean isNetWork = false;
    private ConnectivityManager connectivityManager;      //网络管理者
    private NetworkInfo info;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();    //获取活动网络连接信息

                // A null or unavailable network goes to the else branch below.
                if (info != null && info.isAvailable()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String ssid = wifiInfo.getSSID();
                        // On SDK versions above 13 the quotes around the name are removed, so
                        // "\"Home\"" is shown as Home; getAndroidSDKVersion returns 0 if the SDK
                        // string does not parse, and the quotes then stay.
                        if (getAndroidSDKVersion() > 13) {
                            ssid = ssid.replaceAll("\"", "");
                        }
                        Log.e("网络监测", "当前网络为wifi，ssid=" + ssid);
                        tv_wifi.setText(ssid);
                    } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        Log.e("网络监测", "当前网络2G");
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.e("网络监测", "当前网络3G");
                    }
                    // Here ssid is the activity's field, the text from the last confirmation and
                    // empty until then, not the local name read above, which is out of scope at
                    // this point.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI && ssid.equals("")) {
                        isNetWork = true;
                    } else {
                        if (isNetWork) {
                            if (aKeym30 != null) {
                                aKeym30.stopSend();
                            }
                            Toast.makeText(LuYouConfigActivity.this, mContext.getString(R.string.peizhi_jieshu), Toast.LENGTH_SHORT).show();
                            isNetWork = false;
                        }
                    }
                } else {
                    // Losing the network ends a run in the same way as a change away from the
                    // flagged Wi-Fi state.
                    if (isNetWork) {
                        if (aKeym30 != null) {
                            aKeym30.stopSend();
                        }
                        Toast.makeText(LuYouConfigActivity.this, mContext.getString(R.string.peizhi_jieshu), Toast.LENGTH_SHORT).show();
                        isNetWork = false;
                    }
                }
            }
        }
    };

    /**
     * Does nothing if the popup has never been opened.
     */
    public void hidePop(View v) {
        if (m_pwWifiSelect != null) {
            m_pwWifiSelect.dismiss();
        }
    }

    /**
     * Checks scan results for entries whose SSID equals the given one exactly, stops at the first
     * whose capabilities contain a known marker, and returns the mode as a decimal string. WEP is
     * tested first, and PSK pairs come before single markers: "[WPA-PSK-CCMP][WPA2-PSK-CCMP]"
     * gives 9, while "[WPA2-PSK-CCMP]" gives 7 because "WPA2-PSK" does not contain "WPA-PSK".
     */
    private String getAuthMode(String SSID) {
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // With Wi-Fi off, or with no entry that matches or carries a marker, mAuthMode and
        // sAuthMode keep their earlier values, which are 9 and "" before any match.
        if (mWifiManager.isWifiEnabled()) {
            List<ScanResult> wifiList;
            wifiList = mWifiManager.getScanResults();
            int size = wifiList.size();

            for (int i = 0; i < size; i++) {
                ScanResult scanResult = wifiList.get(i);
                String ssid = scanResult.SSID;
                if (ssid.equals(SSID)) {
                    boolean wpapsk = scanResult.capabilities.contains("WPA-PSK");
                    boolean wpa2psk = scanResult.capabilities.contains("WPA2-PSK");
                    boolean wpa = scanResult.capabilities.contains("WPA-EAP");
                    boolean wpa2 = scanResult.capabilities.contains("WPA2-EAP");
                    boolean wep = scanResult.capabilities.contains("WEP");

                    // sAuthMode gets a readable label that matches the chosen code.
                    if (wep) {
                        mAuthMode = AuthModeOpen;
                        sAuthMode = "WEP";
                        break;
                    } else {
                        if (wpapsk && wpa2psk) {
                            mAuthMode = AuthModeWPA1PSKWPA2PSK;
                            sAuthMode = "WPA-PSK、WPA2-PSK";
                            break;
                        } else if (wpa2psk) {
                            mAuthMode = AuthModeWPA2PSK;
                            sAuthMode = "WPA2-PSK";
                            break;
                        } else if (wpapsk) {
                            mAuthMode = AuthModeWPAPSK;
                            sAuthMode = "WPA-PSK";
                            break;
                        } else if (wpa && wpa2) {
                            mAuthMode = AuthModeWPA1WPA2;
                            sAuthMode = "WPA-EAP、WPA2-EAP";
                            break;
                        } else if (wpa2) {
                            mAuthMode = AuthModeWPA2;
                            sAuthMode = "WPA2-EAP";
                            break;
                        } else if (wpa) {
                            mAuthMode = AuthModeWPA;
                            sAuthMode = "WPA-EAP";
                            break;
                        }
                    }
                }
            }
        }
        return String.valueOf(mAuthMode);
    }

    /**
     * Parses the string form Build.VERSION.SDK and falls back to 0 if it is not a number.
     */
    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    private WifiManager mWifiManager;

    /**
     * Stops the run, cancels the search repeat and removes the receiver registered in onCreate, so
     * no callbacks reach the activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (aKeym30 != null) {
            aKeym30.stopSend();
        }
        handler.removeCallbacks(findRunnable);
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Called through IAkeyConfigView; each call rebuilds the whole log as the old text plus a new
     * line with the send prefix, the same format as handler message 111.
     */
    @Override
    public void setSendText(String str) {
        String pre = m_tvLog.getText().toString();
        m_tvLog.setText(pre + "\n" + mContext.getString(R.string.fasong_log) + str);

    }

    @Override
    public void setAcceptText(String str) {
        String pre = m_tvLog.getText().toString();
        m_tvLog.setText(pre + "\n" + mContext.getString(R.string.jieshou_log) + str);

    }
}
