/*
 * Lets the user read and change the settings of one networked device at its IP, using text
 * commands of the form "hlkATat+NAME=...". On creation, and on each query tap, a background thread
 * walks the fixed query list. It hands every command, with its list index and the main-thread
 * handler, to MyThread; replies come back as handler messages, and setUdpData routes each one into
 * the form by that index. The pickers reuse one popup whose title, list and target field change
 * with each tap, and NowSelectPort decides how a chosen item is written back. Commit checks the
 * form and builds a fresh list of set commands, which a second thread hands out 200 ms apart
 * between the 666 and 999 messages that open and close the configuring dialog.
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

import com.example.tcpdemo.adapter.SelectValueAdapter;
import com.example.tcpdemo.smartlink.DeviceInfoCache;
import com.example.udp_tcp_demo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mediatek.android.IoTManager.LoadingDialog;

public class EditM30Paramter extends BaseActivity {

    /**
     * ButterKnife.bind in onCreate fills the views below, so they are null until setContentView
     * and bind have run.
     */
    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.tvTitleName)
    TextView tvTitleName;
    @BindView(R.id.rbMode2)
    RadioButton rbMode2;
    @BindView(R.id.edStaMingCheng)
    EditText edStaMingCheng;
    @BindView(R.id.imgStaMing)
    ImageView imgStaMing;
    @BindView(R.id.llSTA)
    LinearLayout llSTA;
    @BindView(R.id.edStaMiMa)
    EditText edStaMiMa;
    @BindView(R.id.edStaJiaMi)
    EditText edStaJiaMi;
    @BindView(R.id.imgStaJiaMi)
    ImageView imgStaJiaMi;
    @BindView(R.id.rbMode)
    RadioButton rbMode;
    @BindView(R.id.rbMode1)
    RadioButton rbMode1;
    @BindView(R.id.edWanIp)
    EditText edWanIp;
    @BindView(R.id.edWanZi)
    EditText edWanZi;
    @BindView(R.id.edWanWang)
    EditText edWanWang;
    @BindView(R.id.edWanDNS)
    EditText edWanDNS;
    @BindView(R.id.edLei)
    EditText edLei;
    @BindView(R.id.imgLei)
    ImageView imgLei;
    @BindView(R.id.edYuanDuan)
    EditText edYuanDuan;
    @BindView(R.id.edBenDuan)
    EditText edBenDuan;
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
    @BindView(R.id.tvQuery)
    TextView tvQuery;
    @BindView(R.id.btnCommit)
    Button btnCommit;
    @BindView(R.id.rlParent)
    LinearLayout rlParent;
    @BindView(R.id.rlWanIp)
    RelativeLayout rlWanIp;
    @BindView(R.id.rlWanZi)
    RelativeLayout rlWanZi;
    @BindView(R.id.rlWanWang)
    RelativeLayout rlWanWang;
    @BindView(R.id.rlWanDNS)
    RelativeLayout rlWanDNS;
    @BindView(R.id.llYuanBenDuan)
    LinearLayout llYuanBenDuan;
    @BindView(R.id.tvJingIP)
    CheckBox tvJingIP;
    @BindView(R.id.rlYuanIp)
    RelativeLayout rlYuanIp;
    @BindView(R.id.edYuanIp)
    EditText edYuanIp;
    @BindView(R.id.rlYuanDuan)
    RelativeLayout rlYuanDuan;
    @BindView(R.id.rlBenDuan)
    RelativeLayout rlBenDuan;

    /**
     * Popup content view, inflated the first time any picker opens and reused by every later
     * picker.
     */
    private View popupWindowWifi;
    /**
     * Created once around popupWindowWifi; each picker call only swaps its title, adapter and item
     * listener before showing it.
     */
    private PopupWindow m_pwWifiSelect;

    private ListView m_lvSelect;
    /**
     * Choice lists for the pickers, filled by LoadData. listLei and listJyw are also read by
     * position, because a list index is the value sent for UType and Up and the value expected
     * back in replies.
     */
    private List<String> listBtl=new ArrayList<String>();
    private List<String> listSjw=new ArrayList<String>();
    private List<String> listJyw=new ArrayList<String>();
    private List<String> listTzw=new ArrayList<String>();
    private List<String> listLei=new ArrayList<String>();
    private List<String> listJiaMi=new ArrayList<String>();
    /**
     * Rebuilt from the current Wi-Fi scan each time the SSID picker opens.
     */
    private List<String> listWifi=new ArrayList<String>();

    /**
     * Set commands of the latest commit. Each iCommitData call replaces it with a new list, even a
     * call that stops on a validation error.
     */
    private List<String> setDataList;
    /**
     * Query commands. A command's position here is the index handed to MyThread and the number
     * setUdpData switches on, so inserting or reordering entries shifts every case there.
     */
    private List<String> DataList=new ArrayList<>();


    private int NowSelectPort=1;//1:串口/网络协议  3:WiFi加密  5:WiFi名称
    /**
     * Device passed in as the "Device" extra. Both worker threads read its IP for every command,
     * so if the extra is missing this is null and their getIp call throws.
     */
    private DeviceInfoCache nowDeviceInfo;
    /**
     * Dialog shown while settings are sent, created on the first 666 message and kept afterwards.
     */
    LoadingDialog setloadingDialog;
    /**
     * Dialog shown while querying, created once in onCreate and reused by every loadDialog call.
     */
    LoadingDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m30atcontrol);
        ButterKnife.bind(this);
        nowDeviceInfo= (DeviceInfoCache) this.getIntent().getSerializableExtra("Device");
        // LoadData fills DataList, so it has to run before the query thread below reads its size.
        LoadData();
        if(dialog == null) {
            dialog = new LoadingDialog(EditM30Paramter.this, R.style.LoadingDialogStyle);
        }
        initListener();
        // The dialog closes itself after 6 s, about what the query thread needs for 30 commands at
        // 200 ms each.
        loadDialog(mContext.getString(R.string.zhengzai_chaxun));
        new sendQueryThread().start();


    }

    /**
     * Shows the shared dialog with msg and closes it after 6000 ms, whatever replies arrive. The
     * Timer is cancelled inside its own task, so each call's timer thread ends after firing once.
     * A second call while the dialog is up starts another, independent timer.
     */
    private void loadDialog(String msg){
        dialog.updateStatusText(msg);
        dialog.show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                timer.cancel();
            }
        }, 6000);
    }



    private void initListener(){
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditM30Paramter.this.finish();
            }
        });

        // When checked, the IP, mask, gateway and DNS rows are hidden, and the commit sends
        // dhcp=1. Commit requires those fields only while their rows are shown.
        tvJingIP.setOnCheckedChangeListener(
                (buttonView,  isChecked)->{
                    if(isChecked)
                    {
                        rlWanIp.setVisibility(View.GONE);
                        rlWanZi.setVisibility(View.GONE);
                        rlWanWang.setVisibility(View.GONE);
                        rlWanDNS.setVisibility(View.GONE);
                    }
                    else
                    {
                        rlWanIp.setVisibility(View.VISIBLE);
                        rlWanZi.setVisibility(View.VISIBLE);
                        rlWanWang.setVisibility(View.VISIBLE);
                        rlWanDNS.setVisibility(View.VISIBLE);
                    }
                }
        );

        // Selecting rbMode2 forces tvJingIP off before hiding it. If it was checked,
        // setChecked(false) fires tvJingIP's listener, which makes the WAN rows visible again, so
        // a commit then requires mask, gateway and DNS and sends dhcp=0.
        rbMode2.setOnCheckedChangeListener(
                (buttonView,  isChecked)->{
                    if(isChecked)
                    {
                        tvJingIP.setChecked(false);
                        tvJingIP.setVisibility(View.GONE);
                    }else{
                        tvJingIP.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    /**
     * Fills the picker lists and the 30 query commands. For listLei and listJyw the position of an
     * entry is the code sent on commit and read back from replies, so their order must not change.
     */
    private void LoadData()
    {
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

        listJyw.add("NONE");
        listJyw.add("EVEN");
        listJyw.add("ODD");

        listTzw.add("1");
        listTzw.add("2");

        // Position here is the protocol code: index 0 is R.string.wu and 1 to 4 are the four
        // socket types, the same codes SelectNetWorkForChange and the UType reply use.
        listLei.add(mContext.getString(R.string.wu));
        listLei.add(mContext.getString(R.string.tcpserver));
        listLei.add(mContext.getString(R.string.tcpclient));
        listLei.add(mContext.getString(R.string.udpserver));
        listLei.add(mContext.getString(R.string.udpclient));

        // These names must match the cases in getJiamiindex to get a code. "None" here and "NONE"
        // from a reply both map to 0.
        listJiaMi.add("None");
        listJiaMi.add("WEP_SHARE");
        listJiaMi.add("WEP_OPEN");
        listJiaMi.add("WPA_AES/WPA_TKIP");
        listJiaMi.add("WPA2_AES/WPA2_TKIP");
        listJiaMi.add("WPA/WPA2_AES");

        // Indexes 0 to 10 hold the A-prefixed queries and WA, 11 is WM, and 12 to 29 follow in
        // order. setUdpData uses the same numbers, so 17 is dhcp and 22 is UType.
        DataList.add("hlkATat+WA=?\r\n");
        DataList.add("hlkATat+AS=?\r\n");
        DataList.add("hlkATat+Assid=?\r\n");
        DataList.add("hlkATat+Assidl=?\r\n");
        DataList.add("hlkATat+Achan=?\r\n");
        DataList.add("hlkATat+Aam=?\r\n");
        DataList.add("hlkATat+Apw=?\r\n");
        DataList.add("hlkATat+Apwl=?\r\n");
        DataList.add("hlkATat+Ahid=?\r\n");
        DataList.add("hlkATat+Adtim=?\r\n");
        DataList.add("hlkATat+Aip=?\r\n");

        DataList.add("hlkATat+WM=?\r\n");

        DataList.add("hlkATat+Sssid=?\r\n");
        DataList.add("hlkATat+Sssidl=?\r\n");
        DataList.add("hlkATat+Sam=?\r\n");
        DataList.add("hlkATat+Spw=?\r\n");
        DataList.add("hlkATat+Spwl=?\r\n");
        DataList.add("hlkATat+dhcp=?\r\n");
        DataList.add("hlkATat+ip=?\r\n");
        DataList.add("hlkATat+mask=?\r\n");
        DataList.add("hlkATat+gw=?\r\n");
        DataList.add("hlkATat+dns=?\r\n");
        DataList.add("hlkATat+UType=?\r\n");
        DataList.add("hlkATat+UIp=?\r\n");
        DataList.add("hlkATat+URPort=?\r\n");
        DataList.add("hlkATat+ULPort=?\r\n");
        DataList.add("hlkATat+Ub=?\r\n");
        DataList.add("hlkATat+Ud=?\r\n");
        DataList.add("hlkATat+Up=?\r\n");
        DataList.add("hlkATat+Us=?\r\n");
    }


    /**
     * Closes the soft keyboard on the window of view so it does not stay over the picker that
     * opens next.
     */
    private void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    /***************************************选择项弹出PopupWindow******************************************/
    private void SelectItemPopupWindow(final int viewID, String title, final List<String> getData) {
        // Inflated once. The outside-tap listener refers to m_pwWifiSelect, which the next block
        // creates before the window can be shown.
        if(popupWindowWifi == null) {
            popupWindowWifi = LayoutInflater.from(this).inflate(R.layout.select_popupwindow, null);
            m_lvSelect=(ListView)popupWindowWifi. findViewById(R.id.lvSelect);
            //点击区域外的部分让Window消失
            popupWindowWifi. findViewById(R.id.rl_outside).setOnClickListener(view -> m_pwWifiSelect.dismiss());
        }
        if(m_pwWifiSelect == null){
            m_pwWifiSelect = new PopupWindow(popupWindowWifi,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ((TextView)popupWindowWifi.findViewById(R.id.tvTitle)).setText(title);
        // A new adapter and listener are set on each call, capturing this call's getData and
        // viewID, so the reused list never keeps entries or targets from an earlier picker.
        SelectValueAdapter adapter=new SelectValueAdapter(EditM30Paramter.this,getData);
        m_lvSelect.setAdapter(adapter);
        m_lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String strGet=getData.get(position);

                if(NowSelectPort==1)
                {
                    ((EditText)findViewById(viewID)).setText(strGet);
                    if(viewID==R.id.edJyw)
                    {
                        ((EditText)findViewById(viewID)).setTag(position);
                    }
                    if(viewID==R.id.edLei)
                    {
                        ((EditText)findViewById(viewID)).setTag(position);
                        // Position equals the protocol code. Picking index 2, for example, shows
                        // the remote IP, remote port and local port rows.
                        SelectNetWorkForChange(NowSelectPort,position);
                    }
                }
                else if(NowSelectPort==3 ||NowSelectPort==4 )
                {
                    ((EditText)findViewById(viewID)).setText(strGet);
                    ((EditText)findViewById(viewID)).setTag(position);
                }
                else if(NowSelectPort==5 )
                {
                    ((EditText)findViewById(viewID)).setText(strGet);
                }
                m_pwWifiSelect.dismiss();

            }
        });



        //PopupWindow获取焦点
        popupWindowWifi.setFocusableInTouchMode(true);
        // The Back key closes the popup and is consumed. Other keys, and Back while the popup is
        // not showing, are passed on.
        popupWindowWifi.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if(i==KeyEvent.KEYCODE_BACK)
                {
                    if(m_pwWifiSelect!=null && m_pwWifiSelect.isShowing())
                    {
                        m_pwWifiSelect.dismiss();
                        return true;
                    }
                    else
                        return false;
                }
                return false;
            }
        });
        // Focusable so that the popup receives the Back key handled above.
        m_pwWifiSelect.setFocusable(true);
        m_pwWifiSelect.showAtLocation(rlParent, Gravity.CENTER, 0, 0);
    }


    // 0:关 1:TCPS 2:TCPC 3:UDPS 4:UDPC
    private void SelectNetWorkForChange(int ChangeType,int change)
    {
        // Only ChangeType 1 changes anything. All three socket rows are hidden first; 1 or 3 then
        // show only the local port, and 2 or 4 show remote IP, remote port and local port. 0 or
        // any other value leaves all three hidden, which also drops their required checks in
        // iCommitData.
        if(ChangeType ==1)
        {
            rlYuanIp.setVisibility(View.GONE);
            rlYuanDuan.setVisibility(View.GONE);
            rlBenDuan.setVisibility(View.GONE);
            if(change ==1 || change==3)
            {
                rlBenDuan.setVisibility(View.VISIBLE);
            }
            else if(change ==2 || change==4)
            {
                rlYuanIp.setVisibility(View.VISIBLE);
                rlYuanDuan.setVisibility(View.VISIBLE);
                rlBenDuan.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Built during activity construction on the main thread with that thread's Looper, so
     * handleMessage runs there and may touch views. 666888 carries a query reply as a Bundle
     * holding DEVICE_NUMBER and DEVICE_DATA. 666 and 999 open and close the configuring dialog
     * around a commit, 888999 shows a success toast, and 111444 is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 666888) {
                Bundle bundle = (Bundle) msg.obj;
                int nowNumber=bundle.getInt("DEVICE_NUMBER");
                String rcvMessage = bundle.getString("DEVICE_DATA");

                setUdpData(nowNumber,rcvMessage);
            }
            else if(msg.what == 888999)
            {
                Toast.makeText(EditM30Paramter.this, mContext.getString(R.string.caozuo_chenggong),
                Toast.LENGTH_SHORT).show();
            }
            else if (msg.what == 111444)
            {
                // 无需处理
            }
            else if (msg.what == 666) {
                if (setloadingDialog == null) {
                    setloadingDialog = new LoadingDialog(EditM30Paramter.this, R.style.LoadingDialogStyle);
                    setloadingDialog.updateStatusText(mContext.getString(R.string.zhengzai_peizhi));
                }
                setloadingDialog.show();
            }
            else if (msg.what == 999) {
                Toast.makeText(EditM30Paramter.this, mContext.getString(R.string.fasong_wancheng),
                Toast.LENGTH_SHORT).show();
                // setloadingDialog exists by now because sendSetDataThread posts 666 before 999,
                // and the handler takes its messages in that order.
                setloadingDialog.dismiss();
            }
        }
    };

    /**
     * Writes one query reply into the form: numberIndex is a DataList position and data is the
     * reply text. Indexes without a case, such as 1 or 13, are dropped. Cases 2, 5, 6 and 10 fill
     * the shared SSID, encryption, password and IP fields only when rbMode2 is checked, and 12,
     * 14, 15 and 18 only when it is not. The result therefore depends on the index 0 reply being
     * applied first; the query thread hands index 0 to MyThread before any other.
     */
    private void setUdpData(int numberIndex, String data )
    {
        switch (numberIndex)
        {
            case 0 :
                // Any reply other than exactly "1", including one with trailing whitespace,
                // unchecks rbMode2.
                if(data.equals("1"))
                {
                    rbMode2.setChecked(true);
                }
                else
                    rbMode2.setChecked(false);
                break;

            case 2 :
                if(rbMode2.isChecked())
                {
                    edStaMingCheng.setText(data);
                }
                break;

            case 5 :
                if(rbMode2.isChecked())
                {
                    String encryptionName="";
                    // A code with no case, such as "3", leaves encryptionName empty and clears the
                    // field. On commit, getJiamiindex maps the same names back to these codes.
                    switch(data)
                    {
                        case "0":
                            encryptionName="NONE";
                            break;
                        case "1":
                            encryptionName="WEP_SHARE";
                            break;
                        case "2":
                            encryptionName="WEP_OPEN";
                            break;
                        case "4":
                            encryptionName="WPA_AES/WPA_TKIP";
                            break;
                        case "7":
                            encryptionName="WPA2_AES/WPA2_TKIP";
                            break;
                        case "9":
                            encryptionName="WPA/WPA2_AES";
                            break;
                    }
                    edStaJiaMi.setText(encryptionName);
                }
                break;


            case 6 :
                if(rbMode2.isChecked())
                {
                    edStaMiMa.setText(data);
                }
                break;

            case 10 :
                if(rbMode2.isChecked())
                {
                    edWanIp.setText(data);
                }
                break;

            // Applied only when rbMode2 is not checked: "0" checks rbMode and any other text
            // checks rbMode1.
            case 11 :
                if(!rbMode2.isChecked())
                {
                    if (data.equals("0"))
                        rbMode.setChecked(true);
                    else
                        rbMode1.setChecked(true);
                }

                break;

            case 12 : if(!rbMode2.isChecked())
            {
                edStaMingCheng.setText(data);
            }
                break;

            case 14 : if(!rbMode2.isChecked())
            {
                String encryptionName="";
                switch(data)
                {
                    case "0":
                        encryptionName="NONE";
                        break;
                    case "1":
                        encryptionName="WEP_SHARE";
                        break;
                    case "2":
                        encryptionName="WEP_OPEN";
                        break;
                    case "4":
                        encryptionName="WPA_AES/WPA_TKIP";
                        break;
                    case "7":
                        encryptionName="WPA2_AES/WPA2_TKIP";
                        break;
                    case "9":
                        encryptionName="WPA/WPA2_AES";
                        break;
                }
                edStaJiaMi.setText(encryptionName);
            }
                break;
            case 15 : if(!rbMode2.isChecked())
            {
                edStaMiMa.setText(data);
            }
                break;

            // Exactly "0" clears tvJingIP and any other value checks it. The checkbox's listener
            // then hides or shows the WAN rows to match.
            case 17 : if (data.equals("0"))
                tvJingIP.setChecked(false);
            else
                tvJingIP.setChecked(true);
                break;

            case 18 :
                if(!rbMode2.isChecked())
                {
                    edWanIp.setText(data);
                }

                break;

            // Mask, gateway and DNS are filled whatever the mode, even while their rows are
            // hidden.
            case 19 :edWanZi.setText(data);
                break;

            case 20 :edWanWang.setText(data);
                break;

            case 21 :edWanDNS.setText(data);
                break;

            // Picks the listLei entry whose index equals the numeric reply; "3" gives
            // listLei.get(3) and shows only the local port row. A number outside 0 to 4 changes
            // nothing, and non-numeric text makes Integer.parseInt throw NumberFormatException.
            case 22 :
                int lenLei=listLei.size();
                for(int i=0;i<lenLei;i++)
                {
                    if(i==Integer.parseInt(data))
                    {
                        edLei.setText(listLei.get(i));
                        SelectNetWorkForChange(1,i);
                        break;
                    }
                }
                break;

            // Remote IP and both ports are filled even while their rows are hidden, and commit
            // sends them either way.
            case 23 :edYuanIp.setText(data);
                break;

            case 24 :edYuanDuan.setText(data);
                break;

            case 25 :edBenDuan.setText(data);
                break;


            case 26 :edBtl.setText(data);
                break;

            case 27 :edSjw.setText(data);
                break;

            // Same index lookup for parity: "1" shows EVEN, and commit turns that text back into
            // index 1 for Up.
            case 28 :
                int length=listJyw.size();
                for(int i=0;i<length;i++)
                {
                    if(i==Integer.parseInt(data))
                    {
                        edJyw.setText(listJyw.get(i));
                        break;
                    }
                }
                break;

            case 29 :edTzw.setText(data);
                break;
        }
    }

    /**
     * Hands all 30 queries to MyThread in DataList order, each with its index so setUdpData can
     * match the replies. Five MyThread objects are constructed per command before a 200 ms pause,
     * so a full run takes about 6 s. An interrupt is printed and the loop goes on.
     */
    private class sendQueryThread extends Thread{
        @Override
        public void run()
        {
            int length=DataList.size();
            for(int i=0;i<length;i++)
            {
                for(int j=0;j<5;j++)
                {
                    new MyThread(i,DataList.get(i),handler,nowDeviceInfo.getIp());
                }
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class sendSetDataThread extends Thread{
        // The list of the commit that started this thread; a later commit builds a new one.
        private final List<String> setDataList=EditM30Paramter.this.setDataList;

        @Override
        public void run()
        {
            // 666 is posted first so the configuring dialog is up before any command. Each command
            // is tagged 999 instead of a list position, and the 999 message is posted after the
            // last one and its 200 ms pause.
            handler.sendEmptyMessage(666);
            int length=setDataList.size();
            for(int i=0;i<length;i++)
            {
                new MyThread(999,setDataList.get(i),handler,nowDeviceInfo.getIp());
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
     * Dispatches the picker icons, query and commit. Each picker sets NowSelectPort before opening
     * SelectItemPopupWindow, since the popup's item listener reads it when an item is tapped.
     */
    @OnClick({R.id.imgStaMing,R.id.imgStaJiaMi,R.id.imgLei,R.id.imgBtl,
            R.id.imgSjw,R.id.imgJyw,R.id.imgTzw,R.id.tvQuery,R.id.btnCommit})
    public void OnClick(View view)
    {
        switch (view.getId())
        {
            case R.id.imgStaMing:
                hideInputMethod(view);
                WifiManager mWifiManager =(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE); //通过WifiManager 获取WIFI管理器
                // A null scan list shows a toast and opens no picker. Otherwise listWifi is
                // rebuilt with each result's SSID in scan order, with no de-duplication, and an
                // empty scan opens an empty picker.
                List<ScanResult> mWifiList = mWifiManager.getScanResults();
                if(mWifiList== null){
                    Toast.makeText(this, mContext.getString(R.string.kaiqi_wifi), Toast.LENGTH_LONG).show();
                    return;
                }
                else
                {
                    listWifi.clear();
                    for (ScanResult scanResult : mWifiList) {
                        listWifi.add(scanResult.SSID);
                    }
                }
                NowSelectPort=5;
                SelectItemPopupWindow(R.id.edStaMingCheng, mContext.getString(R.string.wifi_mingcheng), listWifi);
                break;
            case R.id.imgStaJiaMi:
                hideInputMethod(view);
                NowSelectPort=3;
                SelectItemPopupWindow(R.id.edStaJiaMi, mContext.getString(R.string.jia_mi), listJiaMi);
                break;
            case R.id.imgLei:
                hideInputMethod(view);
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edLei, mContext.getString(R.string.wangluoxieyi), listLei);
                break;
            case R.id.imgBtl:
                hideInputMethod(view);
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edBtl, mContext.getString(R.string.botelv), listBtl);
                break;
            case R.id.imgSjw:
                hideInputMethod(view);
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edSjw, mContext.getString(R.string.shujuwei), listSjw);
                break;
            case R.id.imgJyw:
                hideInputMethod(view);
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edJyw, mContext.getString(R.string.jiaoyanwei), listJyw);
                break;
            case R.id.imgTzw:
                hideInputMethod(view);
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edTzw, mContext.getString(R.string.tingzhiwei), listTzw);
                break;

            case R.id.tvQuery:
                // Re-runs the whole query. A tap while a query is still running starts a second
                // thread beside the first.
                loadDialog(mContext.getString(R.string.zhengzai_chaxun));
                new sendQueryThread().start();
                break;

            case R.id.btnCommit:
                iCommitData();
                break;
        }
    }

    /**
     * Builds setDataList in a fixed order and starts sendSetDataThread only if every check passes.
     * An empty required field shows a toast and returns, so nothing is sent. Checks on the WAN,
     * remote and local fields apply only while their rows are visible. The empty test reads the
     * untrimmed text, while the value sent is trimmed.
     */
    private void iCommitData()
    {
        setDataList=new ArrayList<>();
        // No WM command is added when neither rbMode nor rbMode1 is checked. WA is always added,
        // as 1 with rbMode2 and as 0 otherwise.
        if(rbMode.isChecked())
        {
            setDataList.add("hlkATat+WM=0\r\n");
        }
        if(rbMode1.isChecked())
        {
            setDataList.add("hlkATat+WM=2\r\n");
        }
        if(rbMode2.isChecked())
        {
            setDataList.add("hlkATat+WA=1\r\n");
        }
        else
        {
            setDataList.add("hlkATat+WA=0\r\n");
        }

        // With rbMode2 the shared SSID, encryption, password and IP fields go out as the
        // A-prefixed commands; otherwise they go out as the S-prefixed ones plus ip.
        if(rbMode2.isChecked())
        {
            if(edStaMingCheng.getText().toString().equals(""))
            {
                Toast.makeText(this, mContext.getString(R.string.wangluo_mingcheng)+mContext.getString(R.string.buneng_weikong),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            setDataList.add("hlkATat+Assid="+edStaMingCheng.getText().toString().trim()+"\r");
            // The length is that of the trimmed value: " Home " sends Assid=Home, then Assidl=4. A
            // field of only spaces passes the empty check and sends an empty name with length 0.
            setDataList.add("hlkATat+Assidl="+edStaMingCheng.getText().toString().trim().length()+"\r");

            String jiamiName=edStaJiaMi.getText().toString();
            if(jiamiName.equals(""))
            {
                Toast.makeText(this, mContext.getString(R.string.jia_mi)+mContext.getString(R.string.buneng_weikong),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // getJiamiindex returns an empty string for a name it does not know, so such a name
            // sends "Aam=" with no value.
            setDataList.add("hlkATat+Aam="+getJiamiindex(jiamiName)+"\r\n");

            if(edStaMiMa.getText().toString().equals(""))
            {
                Toast.makeText(this, mContext.getString(R.string.mi_ma)+mContext.getString(R.string.buneng_weikong),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            setDataList.add("hlkATat+Apw="+edStaMiMa.getText().toString().trim()+"\r");
            setDataList.add("hlkATat+Apwl="+edStaMiMa.getText().toString().trim().length()+"\r");

            if(edWanIp.getText().toString().equals(""))
            {
                Toast.makeText(this, "IP"+mContext.getString(R.string.buneng_weikong),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            setDataList.add("hlkATat+Aip="+edWanIp.getText().toString().trim()+"\r");
        }
        else
        {
            if(edStaMingCheng.getText().toString().equals(""))
            {
                Toast.makeText(this, mContext.getString(R.string.wangluo_mingcheng)+mContext.getString(R.string.buneng_weikong),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            setDataList.add("hlkATat+Sssid="+edStaMingCheng.getText().toString().trim()+"\r");
            setDataList.add("hlkATat+Sssidl="+edStaMingCheng.getText().toString().trim().length()+"\r");

            String jiamiName=edStaJiaMi.getText().toString();
            if(jiamiName.equals(""))
            {
                Toast.makeText(this, mContext.getString(R.string.jia_mi)+mContext.getString(R.string.buneng_weikong),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            setDataList.add("hlkATat+Sam="+getJiamiindex(jiamiName)+"\r\n");

            if(edStaMiMa.getText().toString().equals(""))
            {
                Toast.makeText(this, mContext.getString(R.string.mi_ma)+mContext.getString(R.string.buneng_weikong),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            setDataList.add("hlkATat+Spw="+edStaMiMa.getText().toString().trim()+"\r");
            setDataList.add("hlkATat+Spwl="+edStaMiMa.getText().toString().trim().length()+"\r");

            // Here the IP is required only while its row is shown. With tvJingIP checked, an ip
            // command with an empty value is still added.
            if(rlWanIp.getVisibility()==View.VISIBLE && edWanIp.getText().toString().equals(""))
            {
                Toast.makeText(this, "IP"+mContext.getString(R.string.buneng_weikong),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            setDataList.add("hlkATat+ip="+edWanIp.getText().toString().trim()+"\r");
        }

        // tvJingIP checked sends dhcp=1, otherwise 0. It follows the mode-specific commands and
        // precedes mask.
        setDataList.add("hlkATat+dhcp="+(tvJingIP.isChecked()?1:0)+"\r");

        if(rlWanZi.getVisibility()==View.VISIBLE && edWanZi.getText().toString().equals(""))
        {
            Toast.makeText(this, mContext.getString(R.string.ziwang_yanma)+mContext.getString(R.string.buneng_weikong),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        setDataList.add("hlkATat+mask="+edWanZi.getText().toString().trim()+"\r");

        if(rlWanWang.getVisibility()==View.VISIBLE && edWanWang.getText().toString().equals(""))
        {
            Toast.makeText(this, mContext.getString(R.string.wang_guan)+mContext.getString(R.string.buneng_weikong),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        setDataList.add("hlkATat+gw="+edWanWang.getText().toString().trim()+"\r");

        if(rlWanDNS.getVisibility()==View.VISIBLE && edWanDNS.getText().toString().equals(""))
        {
            Toast.makeText(this, "DNS"+mContext.getString(R.string.buneng_weikong),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        setDataList.add("hlkATat+dns="+edWanDNS.getText().toString().trim()+"\r");

        //hlkATat+UType=0
        int lenLei=listLei.size();
        // UType is the position of the listLei entry whose text equals edLei, so the tcpclient
        // string gives UType=2. Text that matches no entry, including empty text, adds no UType
        // command and does not stop the commit.
        for(int i=0;i<lenLei;i++)
        {
            if(edLei.getText().toString().equals(listLei.get(i)))
            {
                setDataList.add("hlkATat+UType="+i+"\r\n");
                break;
            }
        }


        // Remote IP, remote port and local port are required only while SelectNetWorkForChange
        // shows their rows.
        if(rlYuanIp.getVisibility()==View.VISIBLE && edYuanIp.getText().toString().equals(""))
        {
            Toast.makeText(this, mContext.getString(R.string.remoteip)+mContext.getString(R.string.buneng_weikong),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        setDataList.add("hlkATat+UIp="+edYuanIp.getText().toString().trim()+"\r");

        if(rlYuanDuan.getVisibility()==View.VISIBLE && edYuanDuan.getText().toString().equals(""))
        {
            Toast.makeText(this, mContext.getString(R.string.remoteport)+mContext.getString(R.string.buneng_weikong),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        setDataList.add("hlkATat+URPort="+edYuanDuan.getText().toString().trim()+"\r\n");

        if(rlBenDuan.getVisibility()==View.VISIBLE && edBenDuan.getText().toString().equals(""))
        {
            Toast.makeText(this, mContext.getString(R.string.localport)+mContext.getString(R.string.buneng_weikong),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        setDataList.add("hlkATat+ULPort="+edBenDuan.getText().toString().trim()+"\r\n");

        if(edBtl.getText().toString().equals(""))
        {
            Toast.makeText(this, mContext.getString(R.string.botelv)+mContext.getString(R.string.buneng_weikong),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        setDataList.add("hlkATat+Ub="+edBtl.getText().toString().trim()+"\r\n");

        if(edSjw.getText().toString().equals(""))
        {
            Toast.makeText(this, mContext.getString(R.string.shujuwei)+mContext.getString(R.string.buneng_weikong),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        setDataList.add("hlkATat+Ud="+edSjw.getText().toString().trim()+"\r\n");

        int lenJyw=listJyw.size();
        // Parity works the same way: "ODD" gives Up=2, and empty or unknown text adds no Up
        // command.
        for(int i=0;i<lenJyw;i++)
        {
            if(edJyw.getText().toString().equals(listJyw.get(i)))
            {
                setDataList.add("hlkATat+Up="+i+"\r\n");
                break;
            }
        }

        if(edTzw.getText().toString().equals(""))
        {
            Toast.makeText(this, mContext.getString(R.string.tingzhiwei)+mContext.getString(R.string.buneng_weikong),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        setDataList.add("hlkATat+Us="+edTzw.getText().toString().trim()+"\r\n");

        // WC=1 is added only in rbMode1. Rb=1 is always the last command, so it follows every
        // setting.
        if(rbMode1.isChecked())
        {
            setDataList.add("hlkATat+WC=1\r\n");
        }

        setDataList.add("hlkATat+Rb=1\r\n");
        // The new thread copies this setDataList reference when constructed, so a later commit
        // cannot change the list it is sending.
        new sendSetDataThread().start();
    }

    /**
     * Adds one set command from edv, with CR and LF removed and the text trimmed. For Spw, Assid,
     * Apw and Sssid it also adds the matching length command, so Spw "abc" adds Spwl=3 as well.
     * When nothing is left it shows name with the empty-field message and returns false. It
     * appends to setDataList, so that list must exist first.
     */
    private boolean setEdValue(EditText edv,String zhiling,String name)
    {
        String getEdvalue=edv.getText().toString().trim().replaceAll("\r|\n","");
        if(!getEdvalue.equals(""))
        {
            setDataList.add("hlkATat+"+zhiling+"="+getEdvalue+"\r\n");

            switch (zhiling) {
                case "Spw":
                    setDataList.add("hlkATat+Spwl="+getEdvalue.length()+"\r\n");
                    break;
                case "Assid":
                    setDataList.add("hlkATat+Assidl="+getEdvalue.length()+"\r\n");
                    break;
                case "Apw":
                    setDataList.add("hlkATat+Apwl="+getEdvalue.length()+"\r\n");
                    break;
                case "Sssid":
                    setDataList.add("hlkATat+Sssidl="+getEdvalue.length()+"\r\n");
                    break;
            }

            return true;
        }
        else
        {
            Toast.makeText(this, name+mContext.getString(R.string.buneng_weikong),
            Toast.LENGTH_SHORT).show();
            return false;
        }


    }

    /**
     * Maps an encryption name to the code sent with Aam or Sam, the reverse of setUdpData's
     * switch; WPA2_AES/WPA2_TKIP gives "7". "NONE" and "None" both give "0", and any other name
     * gives an empty string. A null name makes the string switch throw NullPointerException.
     */
    public String getJiamiindex(String name)
    {
        String index="";
        switch(name)
        {
            case "NONE":
            case "None":
                index="0";
                break;
            case "WEP_SHARE":
                index="1";
                break;
            case "WEP_OPEN":
                index="2";
                break;
            case "WPA_AES/WPA_TKIP":
                index="4";
                break;
            case "WPA2_AES/WPA2_TKIP":
                index="7";
                break;
            case "WPA/WPA2_AES":
                index="9";
                break;
        }
        return index;
    }


}
