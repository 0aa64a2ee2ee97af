/*
 * Lets the user drive one device over TCP and shows a running text log of the traffic. onCreate
 * reads the device and its MAC from the launching Intent and opens a TCP client in
 * SocketThreadManager under that MAC. It then fills a list with saved commands from CommandInfoDao
 * plus fixed preset commands. Tapping a row sends its hex bytes, a long press deletes it, and a
 * broadcast receiver handles connection errors, incoming data (echoed back when auto-return is
 * on), list reloads and outside send requests. onDestroy removes the client and unregisters the
 * receiver that onCreate set up.
 */
package com.example.tcpdemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.mytt.dao.CommandInfoDao;
import com.example.tcpdemo.adapter.CmdListAdapter;
import com.example.tcpdemo.smartlink.DeviceInfoCache;
import com.example.tcpdemo.socket.SocketThreadManager;
import com.example.tcpdemo.socket.XlinkUtils;
import com.example.udp_tcp_demo.R;

import java.util.ArrayList;

public class ControlDeviceActivity extends BaseActivity implements OnClickListener {
    /** 更新日志显示的消息类型 */
    protected static final int UPDATEUI = 0x62;
    private LinearLayout m_llParent;
    private TextView m_tvName;
    private TextView m_tvState;
    private TextView m_tvInfo;
    private Button m_btnAutoReturn;
    private ScrollView mScrollView;
    private CmdListAdapter adapter;
    private Button m_btnStudyModel;
    /**
     * Backs the command list, so a row's position is its index here. It is rebuilt and reassigned
     * on every UPDATE_CMD broadcast, and the listeners read the field each time, so they always
     * see the current list.
     */
    private ArrayList<CommandInfoCache> cmdBeans = new ArrayList<CommandInfoCache>();
private ListView cmd_Listview;
    private DeviceInfoCache nowDevice = null;
    private String newDeviceMac; // 当前设备的MAC

    /**
     * Each UPDATEUI message carries the whole new log text, not just the new line, so the handler
     * replaces the TextView content outright.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATEUI) {
                String str = (String) msg.obj;
                m_tvInfo.setText(str);                // 接收数据的详情
                // Scrolls to the end so the newest log line stays visible.
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_log);
        receiverBind();
        // Both extras are read before any view setup; nowDevice is used below for its name and its
        // IP, so the launching Intent has to supply a DEVICE.
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("DEVICE");
        newDeviceMac = getIntent().getStringExtra("DEVICE_MAC");
        m_llParent = (LinearLayout) findViewById(R.id.llParent);
        m_tvName = (TextView) findViewById(R.id.tvName);
        m_tvState = (TextView) findViewById(R.id.tvState);
        m_tvInfo = (TextView) findViewById(R.id.tvInfo);
        m_btnAutoReturn = (Button) findViewById(R.id.btnAutoReturn);
        m_btnStudyModel = (Button) findViewById(R.id.btn_study_model);
        // indexOf returns -1 when "M50" is absent, so the study button is shown only for devices
        // whose name contains that text.
        if(nowDevice.getName().indexOf("M50")<0){
        	 m_btnStudyModel.setVisibility(View.GONE);
        }else{
        	 m_btnStudyModel.setVisibility(View.VISIBLE);
        }
        // The tag holds the auto-return flag as a Boolean. Starting it at false means the boolean
        // casts in onClick and onReceive always find a value.
        m_btnAutoReturn.setTag(false);
        m_btnAutoReturn.setOnClickListener(this);
        m_btnStudyModel.setOnClickListener(this);
        mScrollView = (ScrollView) findViewById(R.id.main_scroll);
        // Only closes the screen; the TCP client and the receiver are released in onDestroy.
        findViewById(R.id.tvDelete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tvClear).setOnClickListener(this);
        m_tvInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
        m_tvState.setOnClickListener(this);
        // The title label shows the MAC, not the device name.
        m_tvName.setText(newDeviceMac);
        // The client is stored in socketMap under newDeviceMac; every send below looks it up by
        // that same key, and onDestroy deletes it by that key.
        SocketThreadManager.sharedInstance(this).createTCPClient(newDeviceMac, nowDevice.getIp());
       
 		// Stored commands come first and the eight presets are appended after them, each with id
 		// -1. The UPDATE_CMD branch builds the same list again, so the two places must be kept in
 		// step.
 		CommandInfoDao dao = new CommandInfoDao(this);
		cmdBeans = dao.featchDeviceByMac();
		dao.closeDb();
		//追加默认的模拟命令
			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_1_kai), newDeviceMac,"aa01000100ff0000ff0000ff0000ff000064f5bb"));
			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_1_guan), newDeviceMac,"aa01000101ff0000ff0000ff0000ff000064f4bb"));
			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_2_kai), newDeviceMac,"aa01010100ff0000ff0000ff0000ff000064f4bb"));
			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_2_guan), newDeviceMac,"aa01010101ff0000ff0000ff0000ff000064f3bb"));
			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_3_kai), newDeviceMac,"aa01020100ff0000ff0000ff0000ff000064f3bb"));
			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_3_guan), newDeviceMac,"aa01020101ff0000ff0000ff0000ff000064f2bb"));
			
			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_0_kai), newDeviceMac,"aa01000100010100020100000000000000646bbb"));
			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_0_guan), newDeviceMac,"aa01000101010101020101000000000000646ebb"));

        // The adapter gets the same list object that the click handlers index into.
        adapter = new CmdListAdapter(this, cmdBeans);
		cmd_Listview = (ListView)findViewById(R.id.cmd_list);
		cmd_Listview.setAdapter(adapter);
		//发送数据
		cmd_Listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight to cmdBeans, presets included.
				String cmdStr = cmdBeans.get(position).getData();
				Log.e("DeviceInfoCache", "发送数据：" + cmdStr);
				// The hex string is turned into raw bytes before it goes to this device's socket.
				SocketThreadManager.sharedInstance(ControlDeviceActivity.this).socketMap.get(newDeviceMac)
						.sendHexText(XlinkUtils.hexStringToBytes(cmdStr));// 发送数据到下位机
    			String time = BaseVolume.getTime();
				// Builds the log entry as the current text plus the time, the send label, the hex
				// and CRLF. For example, an existing text of "A\r\n" becomes "A\r\n" followed by
				// the time, the label and the command.
				String str = m_tvInfo.getText().toString() + time
						+ mContext.getString(R.string.fasong_log) + cmdStr + "\r\n";
				Message msg = new Message();
                msg.what = UPDATEUI;
                msg.obj = str;
                handler.sendMessage(msg);
			}
		});
		//删除命令
		cmd_Listview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				Builder builder = new Builder(ControlDeviceActivity.this); // 先得到构造器
	            builder.setMessage(mContext.getString(R.string.queding_shanchu));
	            builder.setTitle(mContext.getString(R.string.xitong_tishi));
	            builder.setPositiveButton(mContext.getString(R.string.que_ding), new DialogInterface.OnClickListener() {
	        
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	CommandInfoDao dao = new CommandInfoDao(ControlDeviceActivity.this);
	            		// The row is deleted from storage, then dropped from the in-memory list,
	            		// and the list is passed to the adapter again so the view refreshes.
	            		dao.deleteData(cmdBeans.get(position));
	            		dao.closeDb();
	            		cmdBeans.remove(position);
	            		adapter.setCmds(cmdBeans);
	                }
	            });
	            // A null listener means Cancel only dismisses the dialog.
	            builder.setNegativeButton(mContext.getString(R.string.qu_xiao), null);
	            builder.show();
				// Returning true consumes the long press, so onItemClick does not also fire and
				// send the command.
				return true;
			}
        });
		
		// The command page receives the MAC; the receiver below rebuilds the list whenever an
		// UPDATE_CMD broadcast arrives.
		findViewById(R.id.btn_cmd).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 打开添加命令页面，携带设备MAC
				startActivity(new Intent(ControlDeviceActivity.this, CreateCommandActivity.class).putExtra("DEVICE_MAC", newDeviceMac));
			}
		}); 
    }

    /**
     * Listens for four actions. On API 33 and later the receiver is registered as not exported.
     * Older versions require senders to hold a package-specific permission, and the null scheduler
     * keeps onReceive on the main thread.
     */
    private void receiverBind() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CONNECT_DEVICE_ERROR");
        intentFilter.addAction("RETURN_MESSAGE");
        intentFilter.addAction("UPDATE_CMD");
        intentFilter.addAction("SEND_DATA");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mBroadcastReceiver, intentFilter,
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Runs on the main thread, so it can update views directly as well as through the handler.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("CONNECT_DEVICE_ERROR")) {
                // A connection error only changes the state label; nothing here reconnects.
                m_tvState.setText(mContext.getString(R.string.li_xian));
            } else if (action.equals("RETURN_MESSAGE")) {
                String data = intent.getStringExtra("DEVICE_DATA");
                String mac = intent.getStringExtra("DEVICE_MAC");
                // 接收消息
    			String time = BaseVolume.getTime();
    			// Incoming entries also log the sender's MAC from the broadcast on a separate
    			// line.
    			String str = m_tvInfo.getText().toString() + time
    					+ mContext.getString(R.string.jieshou_log) + data + "\r\n" + "MAC:" + mac + "\r\n";
                m_tvInfo.setText(str);
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                // When auto-return is on, the received hex is sent unchanged to this screen's
                // device (newDeviceMac), whatever MAC came with the broadcast.
                if ((boolean) m_btnAutoReturn.getTag()) {
                    // 自动回复：将收到的数据原样发回
                	Log.e("DeviceInfoCache","发送数据："+data);

					SocketThreadManager.sharedInstance(ControlDeviceActivity.this).socketMap.get(newDeviceMac)
							.sendHexText(XlinkUtils.hexStringToBytes(data));// 发送数据到下位机
                  	// 发送消息
        			 time = BaseVolume.getTime();
        			// setText above has already run, so this text includes the receive entry and
        			// the log shows the receive line before the send line.
        			str = m_tvInfo.getText().toString() + time
        					+ mContext.getString(R.string.fasong_log) + data + "\r\n";
        			
        			Message msg = new Message();
                    msg.what = UPDATEUI;
                    msg.obj = str;
                    // The handler applies this text later, after onReceive returns.
                    handler.sendMessage(msg);
                }
            }else if (action.equals("UPDATE_CMD")) {
            	// Reloads the saved commands and appends the same presets, then installs a fresh
            	// adapter rather than updating the old one.
            	CommandInfoDao dao = new CommandInfoDao(ControlDeviceActivity.this);
        		cmdBeans = dao.featchDeviceByMac();
        		dao.closeDb();
        		//追加默认的模拟命令
        			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_1_kai), newDeviceMac,"aa01000100ff0000ff0000ff0000ff000064f5bb"));
        			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_1_guan), newDeviceMac,"aa01000101ff0000ff0000ff0000ff000064f4bb"));
        			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_2_kai), newDeviceMac,"aa01010100ff0000ff0000ff0000ff000064f4bb"));
        			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_2_guan), newDeviceMac,"aa01010101ff0000ff0000ff0000ff000064f3bb"));
        			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_3_kai), newDeviceMac,"aa01020100ff0000ff0000ff0000ff000064f3bb"));
        			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_3_guan), newDeviceMac,"aa01020101ff0000ff0000ff0000ff000064f2bb"));
        			
        			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_0_kai), newDeviceMac,"aa01000100010100020100000000000000646bbb"));
        			cmdBeans.add(new CommandInfoCache(-1, mContext.getString(R.string.moni_0_guan), newDeviceMac,"aa01000101010101020101000000000000646ebb"));

                adapter = new CmdListAdapter(ControlDeviceActivity.this, cmdBeans);
        		// findViewById returns the same ListView, so the click and long-press listeners
        		// set in onCreate stay attached.
        		cmd_Listview = (ListView)findViewById(R.id.cmd_list);
        		cmd_Listview.setAdapter(adapter);
           } else if (action.equals("SEND_DATA")) {
               // 执行命令
               String dataStr = intent.getStringExtra("SEND_DATA_MSG");
       				// Sends hex supplied by another component along the same path as a row tap,
       				// and logs it the same way.
       				Log.e("DeviceInfoCache", "发送数据：" + dataStr);
       				SocketThreadManager.sharedInstance(ControlDeviceActivity.this).socketMap.get(newDeviceMac)
       						.sendHexText(XlinkUtils.hexStringToBytes(dataStr));// 发送数据到下位机
           			String time = BaseVolume.getTime();
       				String str = m_tvInfo.getText().toString() + time
       						+ mContext.getString(R.string.fasong_log) + dataStr + "\r\n";
       				Message msg = new Message();
                       msg.what = UPDATEUI;
                       msg.obj = str;
                       handler.sendMessage(msg);
           }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAutoReturn:
                // Flips the Boolean tag and swaps the button text so the label matches the new
                // state.
                if ((boolean) m_btnAutoReturn.getTag()) {
                    m_btnAutoReturn.setTag(false);
                    m_btnAutoReturn.setText(mContext.getString(R.string.zidong_guanbi));
                } else {
                    m_btnAutoReturn.setTag(true);
                    m_btnAutoReturn.setText(mContext.getString(R.string.zidong_kaiqi));
                }
                break;
            case R.id.tvClear:
                // Clears the log; later entries are appended to the current text, so the log
                // restarts from empty.
                m_tvInfo.setText("");
                break;
            case R.id.btn_study_model:// 进入学习模式
            	// Opens learning mode for this device's MAC; the button exists only for M50
            	// devices, as set up in onCreate.
            	startActivity(new Intent(this, ShowDemoActivity.class).putExtra("DEVICE_MAC", newDeviceMac));
            	break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the client created in onCreate by the same MAC key, and unregisters the receiver
        // to match the registration in receiverBind.
        SocketThreadManager.sharedInstance(this).deleteTCPClient(newDeviceMac);
        unregisterReceiver(mBroadcastReceiver);

    }

}
