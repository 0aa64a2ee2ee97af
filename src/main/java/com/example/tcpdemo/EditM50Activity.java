/*
 * Lets the user read and change a networked device's settings as text commands of the form
 * "hlkATat+KEY=VALUE\r\n", aimed at the IP from the "Device" intent extra. On start and on each
 * tvQuery tap, sendQueryThread walks DataList and hands every query to MyThread together with its
 * position. The handler turns each 666888 message into a form update through setUdpData, where
 * DEVICE_NUMBER matches that DataList position. On btnCommit, iCommitData validates the form into
 * setDataList, and sendSetDataThread sends that list between messages 666 and 999, which open and
 * close a progress dialog. Picker popups fill fields from the fixed lists built by LoadData, and
 * NowSelectPort decides how a picked item is written back.
 */
package com.example.tcpdemo;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.smartlink_android.helper.ControlDeviceByATMethod;
import com.example.tcpdemo.adapter.SelectValueAdapter;
import com.example.tcpdemo.smartlink.DeviceInfoCache;
import com.example.udp_tcp_demo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mediatek.android.IoTManager.LoadingDialog;

public class EditM50Activity extends BaseActivity {

    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.tvQuery)
    TextView tvQuery;
    @BindView(R.id.rbMode)
    RadioButton rbMode;
    @BindView(R.id.edStaMingCheng)
    EditText edStaMingCheng;
    @BindView(R.id.edStaMiMa)
    EditText edStaMiMa;
    @BindView(R.id.tvJingIP)
    CheckBox tvJingIP;
    @BindView(R.id.edWanIp)
    EditText edWanIp;
    @BindView(R.id.rlWanIp)
    RelativeLayout rlWanIp;
    @BindView(R.id.edWanZi)
    EditText edWanZi;
    @BindView(R.id.rlWanZi)
    RelativeLayout rlWanZi;
    @BindView(R.id.edWanWang)
    EditText edWanWang;
    @BindView(R.id.rlWanWang)
    RelativeLayout rlWanWang;
    @BindView(R.id.rbMode1)
    RadioButton rbMode1;
    @BindView(R.id.edApMingCheng)
    EditText edApMingCheng;
    @BindView(R.id.edApXindao)
    EditText edApXindao;
    @BindView(R.id.imgApXindao)
    ImageView imgApXindao;
    @BindView(R.id.edApMiMa)
    EditText edApMiMa;
    @BindView(R.id.edApIp)
    EditText edApIp;
    @BindView(R.id.rlApIp)
    RelativeLayout rlApIp;
    @BindView(R.id.edBtl)
    EditText edBtl;
    @BindView(R.id.imgBtl)
    ImageView imgBtl;
    @BindView(R.id.edSjw)
    EditText edSjw;
    @BindView(R.id.imgSjw)
    ImageView imgSjw;
    @BindView(R.id.edJyw)
    EditText edJyw;
    @BindView(R.id.imgJyw)
    ImageView imgJyw;
    @BindView(R.id.edTzw)
    EditText edTzw;
    @BindView(R.id.imgTzw)
    ImageView imgTzw;
    @BindView(R.id.edLei)
    EditText edLei;
    @BindView(R.id.imgLei)
    ImageView imgLei;
    @BindView(R.id.edYuanIp)
    EditText edYuanIp;
    @BindView(R.id.rlYuanIp)
    RelativeLayout rlYuanIp;
    @BindView(R.id.edBenDuan)
    EditText edBenDuan;
    @BindView(R.id.rlBenDuan)
    RelativeLayout rlBenDuan;
    @BindView(R.id.llAP)
    LinearLayout llAP;
    @BindView(R.id.llSTA)
    LinearLayout llSTA;
    @BindView(R.id.edYuanDuan)
    EditText edYuanDuan;
    @BindView(R.id.rlYuanDuan)
    RelativeLayout rlYuanDuan;
    @BindView(R.id.rlParent)
    LinearLayout rlParent;
    @BindView(R.id.imgStaMing)
    ImageView imgStaMing;
    @BindView(R.id.btnCommit)
    Button btnCommit;
    @BindView(R.id.tvTitleName)
    TextView tvTitleName;
    @BindView(R.id.llYuanBenDuan)
    LinearLayout llYuanBenDuan;

    /**
     * Choices for the picker popups, filled once by LoadData. For listJyw and listLei the position
     * is the value sent to the device and parsed back from it (Up and UType), so their order must
     * not change. The other lists are only written into their fields as text.
     */
    private List<String> listBtl = new ArrayList<String>();
    private List<String> listSjw = new ArrayList<String>();
    private List<String> listJyw = new ArrayList<String>();
    private List<String> listTzw = new ArrayList<String>();
    private List<String> listLei = new ArrayList<String>();
    /**
     * SSIDs from the last scan results, cleared and refilled on each imgStaMing tap.
     */
    private List<String> listWifi = new ArrayList<String>();
    private List<String> listXindao = new ArrayList<String>();

    /**
     * Inflated once and reused by every picker, not only the Wi-Fi one; each SelectItemPopupWindow
     * call swaps its title, adapter and click listener.
     */
    private View popupWindowWifi;
    private PopupWindow m_pwWifiSelect;
    private ListView m_lvSelect;
    /**
     * Query commands whose positions are the DEVICE_NUMBER values setUdpData switches on: position
     * 0 is WA, 15 is UType and 18 is ULPort. A DEVICE_NUMBER of 19 to 21 falls through that switch
     * and changes nothing.
     */
    private List<String> DataList = new ArrayList<String>();
    /**
     * Read when a list item is clicked, not when the popup opens, so each OnClick case sets it
     * before opening its picker.
     */
    private int NowSelectPort = 1;//1串口3信道5网络名称
    private LoadingDialog loadingDialog;
    /**
     * Created on the first 666 message and reused afterwards; kept apart from loadingDialog, which
     * covers queries.
     */
    private LoadingDialog setloadingDialog;
    private DeviceInfoCache nowDeviceInfo;
    private ControlDeviceByATMethod controlDevice = new ControlDeviceByATMethod();

    private void setUdpData(int DEVICE_NUMBER, String allStr) {
        // Keeps everything from the first line break on and strips every "\r\n": for
        // "abc\r\n1\r\n" the substring is "\r\n1\r\n" and strNumber becomes "1".
        String strNumber = allStr.substring(allStr.indexOf("\r\n")).replace("\r\n", "");
        switch (DEVICE_NUMBER) {
            // A value of "1" checks rbMode1; any other value checks rbMode.
            case 0:
                //工作模式
                if (strNumber.equals("1")) {
                    rbMode1.setChecked(true);
                } else {
                    rbMode.setChecked(true);
                }
                break;
            case 1:
                //客户端网络名称
                if (rbMode.isChecked()) {
                    edStaMingCheng.setText(strNumber);
                }
                break;
            case 2:
                //客户端网络密码
                if (rbMode.isChecked()) {
                    edStaMiMa.setText(strNumber);
                }
                break;
            case 3:
                //客户端静态IP   动态IP=1
                tvJingIP.setChecked(strNumber.equals("0"));
                break;

            case 4:
                //IP地址
                edWanIp.setText(strNumber);
                break;
            case 5:
                //子网掩码
                edWanZi.setText(strNumber);
                break;
            case 6:
                //网关
                edWanWang.setText(strNumber);
                break;
            case 7:
                //网络名称(AP)
                edApMingCheng.setText(strNumber);
                break;
            case 8:
                //网络信道(AP)
                edApXindao.setText(strNumber);
                break;
            case 9:
                //网络密码(AP)
                edApMiMa.setText(strNumber);
                break;
            case 10:
                //IP地址(AP)
                edApIp.setText(strNumber);
                break;
            case 11:
                //波特率
                edBtl.setText(strNumber);
                break;
            case 12:
                //数据位
                edSjw.setText(strNumber);
                break;
            case 13:
                //校验位
                for (int i = 0; i < listJyw.size(); i++) {
                    if (i == (Integer.parseInt(strNumber))) {
                        edJyw.setText(listJyw.get(i));
                        break;
                    }
                }
                break;
            case 14:
                //停止位
                edTzw.setText(strNumber);
                break;
            case 15:
                //网络协议
                for (int i = 0; i < listLei.size(); i++) {
                    if (i == (Integer.parseInt(strNumber))) {
                        edLei.setText(listLei.get(i));
                        SelectNetWorkForChange(1, i);
                        break;
                    }
                }
                break;
            case 16:
                //远端IP地址
                edYuanIp.setText(strNumber);
                break;
            case 17:
                //远端端口
                edYuanDuan.setText(strNumber);
                break;
            case 18:
                //本地端口
                edBenDuan.setText(strNumber);
                break;
        }
    }

    /**
     * Created without a Looper argument while the activity is being built on the main thread, so
     * its messages run there. The worker threads post to it rather than touching views themselves.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 666888) {
                // A 666888 message carries a Bundle: DEVICE_NUMBER picks the field, and
                // DEVICE_DATA is the raw text that setUdpData parses.
                Bundle bundle = (Bundle) msg.obj;
                int DEVICE_NUMBER = bundle.getInt("DEVICE_NUMBER");
                String DEVICE_DATA = bundle.getString("DEVICE_DATA");
                setUdpData(DEVICE_NUMBER, DEVICE_DATA);
            } else if (msg.what == 888999) {
            } else if (msg.what == 111444) {
            } else if (msg.what == 666) {
                // sendSetDataThread posts 666 when it starts and 999 when it ends, so the
                // configuring dialog covers a whole send.
                if (setloadingDialog == null) {
                    setloadingDialog = new LoadingDialog(EditM50Activity.this, R.style.LoadingDialogStyle);
                    setloadingDialog.updateStatusText(mContext.getString(R.string.zhengzai_peizhi));
                }
                setloadingDialog.show();
            } else if (msg.what == 999) {
                Toast.makeText(EditM50Activity.this, mContext.getString(R.string.fasong_wancheng), Toast.LENGTH_SHORT).show();
                setloadingDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m50atcontrol);
        ButterKnife.bind(this);
        // Both sender threads read its getIp() for every command they pass on.
        nowDeviceInfo = (DeviceInfoCache) getIntent().getSerializableExtra("Device");

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.LoadingDialogStyle);
        }

        // LoadData must run before the query thread starts, because the thread reads DataList and
        // setUdpData looks up listJyw and listLei.
        LoadData();

        initListener();

        // The 5000 ms dialog outlasts one query pass: 22 commands at 200 ms each take about 4400
        // ms.
        loadDialog(mContext.getString(R.string.zhengzai_chaxun));
        sendQueryThread queryThread = new sendQueryThread();
        queryThread.start();
    }

    private void initListener() {
        // Only rbMode has a listener; whenever it becomes unchecked, the AP section is shown in
        // place of the STA one.
        rbMode.setOnCheckedChangeListener((buttonView, isChecked) -> {//作为STA
            if (isChecked) {
                llSTA.setVisibility(View.VISIBLE);
                llAP.setVisibility(View.GONE);
            } else {
                llAP.setVisibility(View.VISIBLE);
                llSTA.setVisibility(View.GONE);
            }
        });

        tvJingIP.setOnCheckedChangeListener((buttonView, isChecked) -> {//动态IP=1
            //设置为静态IP时显示IP地址、子网掩码和网关
            if (isChecked) {
                rlWanIp.setVisibility(View.VISIBLE);
                rlWanZi.setVisibility(View.VISIBLE);
                rlWanWang.setVisibility(View.VISIBLE);
            } else {
                rlWanIp.setVisibility(View.GONE);
                rlWanZi.setVisibility(View.GONE);
                rlWanWang.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 下拉框数据
     */
    private void LoadData() {
        listBtl.add("1200");
        listBtl.add("2400");
        listBtl.add("4800");
        listBtl.add("9600");
        listBtl.add("19200");
        listBtl.add("38400");
        listBtl.add("57600");
        listBtl.add("115200");
        listBtl.add("230400");

        listSjw.add("5");
        listSjw.add("6");
        listSjw.add("7");
        listSjw.add("8");

        // The position is the Up value: NONE is 0, EVEN is 1 and ODD is 2.
        listJyw.add("NONE");
        listJyw.add("EVEN");
        listJyw.add("ODD");

        listTzw.add("1");
        listTzw.add("2");

        // The position is the UType value. SelectNetWorkForChange and iCommitData treat 1 and 3 as
        // servers and 2 and 4 as clients.
        listLei.add(mContext.getString(R.string.wu));
        listLei.add(mContext.getString(R.string.tcpserver));
        listLei.add(mContext.getString(R.string.tcpclient));
        listLei.add(mContext.getString(R.string.udpserver));
        listLei.add(mContext.getString(R.string.udpclient));

        listXindao.add("1");
        listXindao.add("2");
        listXindao.add("3");
        listXindao.add("4");
        listXindao.add("5");
        listXindao.add("6");
        listXindao.add("7");
        listXindao.add("8");
        listXindao.add("9");
        listXindao.add("10");
        listXindao.add("11");
        listXindao.add("12");
        listXindao.add("13");


        // This order fixes the position passed with each query, which setUdpData switches on.
        // Inserting or moving an entry shifts every later case there.
        DataList.add("hlkATat+WA=?\r\n");
        DataList.add("hlkATat+Sssid=?\r\n");
        DataList.add("hlkATat+Spw=?\r\n");
        DataList.add("hlkATat+dhcp=?\r\n");
        DataList.add("hlkATat+ip=?\r\n");
        DataList.add("hlkATat+mask=?\r\n");
        DataList.add("hlkATat+gw=?\r\n");
        DataList.add("hlkATat+Assid=?\r\n");
        DataList.add("hlkATat+Achan=?\r\n");
        DataList.add("hlkATat+Apw=?\r\n");
        DataList.add("hlkATat+Aip=?\r\n");
        DataList.add("hlkATat+Ub=?\r\n");
        DataList.add("hlkATat+Ud=?\r\n");
        DataList.add("hlkATat+Up=?\r\n");
        DataList.add("hlkATat+Us=?\r\n");
        DataList.add("hlkATat+UType=?\r\n");
        DataList.add("hlkATat+UIp=?\r\n");
        DataList.add("hlkATat+URPort=?\r\n");
        DataList.add("hlkATat+ULPort=?\r\n");
        DataList.add("hlkATat+UPL=?\r\n");
        DataList.add("hlkATat+UPT=?\r\n");
        DataList.add("hlkATat+UPT2=?\r\n");
    }

    private void loadDialog(String strReason) {
        loadingDialog.updateStatusText(strReason);
        loadingDialog.show();
        // Dismisses after 5000 ms whether or not replies have arrived. Each call starts its own
        // Timer, which ends once it has run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                timer.cancel();
            }
        }, 5000);
    }

    /**
     * 隐藏输入法
     */
    private void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private class sendQueryThread extends Thread {
        @Override
        public void run() {
            // Each query goes to five MyThread instances in a row together with its position i,
            // and then the loop waits 200 ms before the next query. An interrupt during the wait
            // is printed and the loop carries on. Every tvQuery tap starts another pass, which can
            // run alongside an earlier one.
            for (int i = 0; i < DataList.size(); i++) {
                //每条数据发5次
                for (int j = 0; j < 5; j++) {
                    new MyThread(i, DataList.get(i), handler, nowDeviceInfo.getIp());
                }
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void SelectItemPopupWindow(final int viewID, String strTitle, final List<String> getData) {
        // The view and the PopupWindow are built only on the first call and kept in fields;
        // tapping rl_outside dismisses whichever picker is showing.
        if (popupWindowWifi == null) {
            popupWindowWifi = LayoutInflater.from(this).inflate(R.layout.select_popupwindow, null);
            m_lvSelect = popupWindowWifi.findViewById(R.id.lvSelect);
            popupWindowWifi.findViewById(R.id.rl_outside).setOnClickListener(view -> m_pwWifiSelect.dismiss());
        }

        if (m_pwWifiSelect == null) {
            m_pwWifiSelect = new PopupWindow(popupWindowWifi,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        TextView tvTitle = popupWindowWifi.findViewById(R.id.tvTitle);
        tvTitle.setText(strTitle);

        // A new adapter and a new listener are set on every call, so the captured viewID and
        // getData always belong to the picker now open.
        SelectValueAdapter adapter = new SelectValueAdapter(this, getData);
        m_lvSelect.setAdapter(adapter);

        m_lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {//1串口类,3信道,5网络列表

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                String strGet = getData.get(position);
                // Mode 1 writes the text. For edJyw and edLei it also stores the position as a
                // tag, and for edLei it updates the protocol rows. iCommitData takes the parity
                // index from the text, not from the tag. Modes 3 and 4 store text and position,
                // while mode 5, the Wi-Fi list, stores text only. Any other mode just closes the
                // popup.
                if (NowSelectPort == 1) {
                    ((EditText) findViewById(viewID)).setText(strGet);
                    if (viewID == R.id.edJyw) {
                        ((EditText) findViewById(viewID)).setTag(position);
                    }
                    if (viewID == R.id.edLei) {
                        ((EditText) findViewById(viewID)).setTag(position);
                        SelectNetWorkForChange(NowSelectPort, position);
                    }
                } else if (NowSelectPort == 3 || NowSelectPort == 4) {
                    ((EditText) findViewById(viewID)).setText(strGet);
                    ((EditText) findViewById(viewID)).setTag(position);
                } else if (NowSelectPort == 5) {//网络列表
                    ((EditText) findViewById(viewID)).setText(strGet);
                }
                m_pwWifiSelect.dismiss();
            }
        });

        // Focusable in touch mode so that the key listener receives the back key, which closes the
        // popup while it is showing.
        popupWindowWifi.setFocusableInTouchMode(true);
        popupWindowWifi.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (m_pwWifiSelect != null && m_pwWifiSelect.isShowing()) {
                        m_pwWifiSelect.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });

        m_pwWifiSelect.setFocusable(true);
        m_pwWifiSelect.showAtLocation(rlParent, Gravity.CENTER, 0, 0);
    }

    @OnClick({R.id.tvBack, R.id.tvQuery, R.id.imgBtl, R.id.imgSjw, R.id.imgJyw, R.id.imgTzw,
            R.id.imgLei, R.id.imgApXindao, R.id.btnCommit, R.id.imgStaMing})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvQuery:
                loadDialog(mContext.getString(R.string.zhengzai_chaxun));
                sendQueryThread queryThread = new sendQueryThread();
                queryThread.start();
                break;
            case R.id.imgStaMing:
                hideInputMethod(view);
                // getScanResults returns the results of the last scan the system made and does not
                // start a new one. Duplicate or empty SSIDs are listed just as reported.
                WifiManager wifiMg = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                List<ScanResult> wifiList = wifiMg.getScanResults();  //取得扫描结果列表
                // A null result shows a toast and opens no popup.
                if (wifiList == null) {
                    Toast.makeText(this, mContext.getString(R.string.kaiqi_wifi), Toast.LENGTH_LONG).show();
                } else {
                    listWifi.clear();
                    for (ScanResult result : wifiList) {
                        listWifi.add(result.SSID);
                    }
                    NowSelectPort = 5;
                    SelectItemPopupWindow(R.id.edStaMingCheng, mContext.getString(R.string.wifi_mingcheng), listWifi);//Wifi名称
                }
                break;
            case R.id.imgBtl:
                hideInputMethod(view);
                // The serial pickers and imgLei share mode 1; the position picked through imgLei
                // also drives the protocol rows.
                NowSelectPort = 1;
                SelectItemPopupWindow(R.id.edBtl, mContext.getString(R.string.botelv), listBtl);
                break;
            case R.id.imgSjw:
                hideInputMethod(view);
                NowSelectPort = 1;
                SelectItemPopupWindow(R.id.edSjw, mContext.getString(R.string.shujuwei), listSjw);
                break;
            case R.id.imgJyw://校验位
                hideInputMethod(view);
                NowSelectPort = 1;
                SelectItemPopupWindow(R.id.edJyw, mContext.getString(R.string.jiaoyanwei), listJyw);
                break;
            case R.id.imgTzw:
                hideInputMethod(view);
                NowSelectPort = 1;
                SelectItemPopupWindow(R.id.edTzw, mContext.getString(R.string.tingzhiwei), listTzw);
                break;
            case R.id.imgLei:
                hideInputMethod(view);
                NowSelectPort = 1;
                SelectItemPopupWindow(R.id.edLei, mContext.getString(R.string.wangluoxieyi), listLei);
                break;
            case R.id.imgApXindao:
                hideInputMethod(view);
                NowSelectPort = 3;
                SelectItemPopupWindow(R.id.edApXindao, mContext.getString(R.string.ap_xindao), listXindao);
                break;
            case R.id.btnCommit:
                iCommitData();
                break;
        }
    }

    class sendSetDataThread extends Thread {
        // The list of the commit that started this thread; a later commit builds a new one.
        private final List<String> setDataList = EditM50Activity.this.setDataList;

        @Override
        public void run() {
            handler.sendEmptyMessage(666);
            // Each command goes to five MyThread instances, and the loop waits 200 ms before the
            // next command. With STA mode, a static IP and a TCP client, 17 commands take about
            // 3400 ms before 999 is posted.
            for (int i = 0; i < setDataList.size(); i++) {
                //每条数据发5次
                for (int j = 0; j < 5; j++) {
                    new MyThread(999, setDataList.get(i), handler, nowDeviceInfo.getIp());
                }
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.sendEmptyMessage(999);
        }
    }

    /**
     * Rebuilt on every commit; each sendSetDataThread keeps the list it was started with.
     */
    private List<String> setDataList;

    /**
     * Builds the commands in a fixed order: work mode, serial settings, protocol and ports, then
     * AP or STA settings, then SAVE and Rb. The first empty required field shows a toast and
     * returns before any thread starts, so nothing is sent.
     */
    private void iCommitData() {
        setDataList = new ArrayList<>();
        // 0 when rbMode is checked and 1 otherwise, which mirrors setUdpData case 0.
        setDataList.add("hlkATat+WA=" + (rbMode.isChecked() ? 0 : 1) + "\r\n");
        if (!setEdValue(edBtl, "Ub", mContext.getString(R.string.botelv)))
            return;
        if (!setEdValue(edSjw, "Ud", mContext.getString(R.string.shujuwei)))
            return;
        if (!setEdValue(edTzw, "Us", mContext.getString(R.string.tingzhiwei)))
            return;
        if (edJyw.getText().toString().equals("")) {
            Toast.makeText(this, mContext.getString(R.string.jiaoyanwei) + mContext.getString(R.string.buneng_weikong), Toast.LENGTH_SHORT).show();//校验位
            return;
        } else {
            // The Up value is the text's position in listJyw; text that matches no entry adds no
            // Up command.
            for (int i = 0; i < listJyw.size(); i++) {
                if (edJyw.getText().toString().equals(listJyw.get(i))) {
                    setDataList.add("hlkATat+Up=" + i + "\r\n");
                    break;
                }
            }
        }
        // UType is the matched position in listLei. Index 0 needs no port, 1 and 3 need the local
        // port, and 2 and 4 need remote IP, remote port and local port, the same rows
        // SelectNetWorkForChange shows. If edLei matches no entry, no UType or port command is
        // added.
        for (int i = 0; i < listLei.size(); i++) {
            if (edLei.getText().toString().equals(listLei.get(i))) {
                switch (i) {
                    case 0:
                        setDataList.add("hlkATat+UType=" + i + "\r\n");
                        break;
                    case 1://tcp server
                        setDataList.add("hlkATat+UType=" + i + "\r\n");
                        if (!setEdValue(edBenDuan, "ULPort", mContext.getString(R.string.localport)))
                            return;
                        break;
                    case 2://tcp client
                        setDataList.add("hlkATat+UType=" + i + "\r\n");
                        if (!setEdValue(edYuanIp, "UIp", mContext.getString(R.string.remoteip)))
                            return;
                        if (!setEdValue(edYuanDuan, "URPort", mContext.getString(R.string.remoteport)))
                            return;
                        if (!setEdValue(edBenDuan, "ULPort", mContext.getString(R.string.localport)))
                            return;
                        break;
                    case 3:
                        setDataList.add("hlkATat+UType=" + i + "\r\n");
                        if (!setEdValue(edBenDuan, "ULPort", mContext.getString(R.string.localport)))
                            return;
                        break;
                    case 4:
                        setDataList.add("hlkATat+UType=" + i + "\r\n");
                        if (!setEdValue(edYuanIp, "UIp", mContext.getString(R.string.remoteip)))
                            return;
                        if (!setEdValue(edYuanDuan, "URPort", mContext.getString(R.string.remoteport)))
                            return;
                        if (!setEdValue(edBenDuan, "ULPort", mContext.getString(R.string.localport)))
                            return;
                        break;
                }
                break;
            }
        }

        // rbMode1 selects the AP settings. Otherwise the STA settings are sent, with the static
        // address fields included only when tvJingIP is checked.
        if (rbMode1.isChecked()) {
            if (!setEdValue(edApMingCheng, "Assid", mContext.getString(R.string.wangluo_mingcheng)))//网络名称
                return;
            if (!setEdValue(edApMiMa, "Apw", mContext.getString(R.string.mi_ma)))//密码
                return;
            if (!setEdValue(edApXindao, "Achan", mContext.getString(R.string.ap_xindao)))
                return;
            if (!setEdValue(edApIp, "Aip", "IP"))
                return;
        } else {
            if (!setEdValue(edStaMingCheng, "Sssid", mContext.getString(R.string.wangluo_mingcheng)))//网络名称
                return;
            if (!setEdValue(edStaMiMa, "Spw", mContext.getString(R.string.mi_ma)))//密码
                return;
            //dhcp为1时使用动态IP，为0时使用静态IP
            setDataList.add("hlkATat+dhcp=" + (tvJingIP.isChecked() ? 0 : 1) + "\r\n");
            if (tvJingIP.isChecked()) {
                //设置静态IP
                if (!setEdValue(edWanIp, "ip", "IP"))
                    return;
                if (!setEdValue(edWanZi, "mask", mContext.getString(R.string.ziwang_yanma)))//子网掩码
                    return;
                if (!setEdValue(edWanWang, "gw", mContext.getString(R.string.wang_guan)))//网关
                    return;
            }
        }
        // SAVE and Rb are appended last, so they follow every setting in the list.
        setDataList.add("hlkATat+SAVE=1\r\n");
        setDataList.add("hlkATat+Rb=1\r\n");
        sendSetDataThread queryThread = new sendSetDataThread();
        queryThread.start();
    }

    /**
     * Appends the field's text as typed, in the form "hlkATat+KEY=VALUE\r\n": edBtl holding "9600"
     * gives "hlkATat+Ub=9600\r\n". It writes to the setDataList field, so it only works after
     * iCommitData has made a new list. An empty field shows strError plus a fixed suffix and
     * returns false.
     */
    private boolean setEdValue(EditText ed, String strKey, String strError) {
        String setValue = ed.getText().toString();
        if (setValue.equals("")) {
            Toast.makeText(this, strError + mContext.getString(R.string.buneng_weikong), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            setDataList.add("hlkATat+" + strKey + "=" + setValue + "\r\n");
        }
        return true;
    }

    /**
     * 通过客户端或服务器为下拉列表的改变了，关联控件显示或隐藏的变化
     *
     * @param port 哪个确定下拉框
     * @param i    下拉时选择的位置
     */
    private void SelectNetWorkForChange(int port, int i) {
        // Only port 1 changes anything. All three rows are hidden first; then index 1 or 3 shows
        // the local port, and 2 or 4 shows remote IP, remote port and local port. Index 0, or any
        // other index, leaves them all hidden.
        if (port == 1) {
            rlYuanIp.setVisibility(View.GONE);
            rlYuanDuan.setVisibility(View.GONE);
            rlBenDuan.setVisibility(View.GONE);
            if (i == 1 || i == 3) {//服务器
                rlBenDuan.setVisibility(View.VISIBLE);
            } else if (i == 2 || i == 4) {//客户端
                rlYuanIp.setVisibility(View.VISIBLE);
                rlYuanDuan.setVisibility(View.VISIBLE);
                rlBenDuan.setVisibility(View.VISIBLE);
            }
        }
    }

}
