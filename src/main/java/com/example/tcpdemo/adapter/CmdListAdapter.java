/*
 * Backs the control screen's ListView with CommandInfoCache items, inflating item_cmd for a row
 * only when no recycled view is given and setting its tvCmdName to the command's name.
 */
package com.example.tcpdemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tcpdemo.CommandInfoCache;
import com.example.udp_tcp_demo.R;

import java.util.ArrayList;

/**
 * The control screen's command list: one row a command, showing its name.
 */
public class CmdListAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<CommandInfoCache> cmds;

	public CmdListAdapter(Context context, ArrayList<CommandInfoCache> cmds) {
		this.context = context;
		this.cmds = cmds;
	}

	/**
	 * Keeps the caller's list by reference and calls notifyDataSetChanged so the ListView rebinds
	 * its rows.
	 */
	public void setCmds(ArrayList<CommandInfoCache> cmds) {
		this.cmds = cmds;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cmds.size();
	}

	@Override
	public Object getItem(int position) {
		return cmds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the command's database id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cmd, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvCmdName)).setText(cmds.get(position).getName());
		return convertView;
	}
}
