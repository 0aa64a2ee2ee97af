package com.example.tcpdemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.udp_tcp_demo.R;

import java.util.List;

/**
 * The parameter screens' drop-down list: one row a value.
 */
public class SelectValueAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> values;

	public SelectValueAdapter(Context context, List<String> values) {
		this.context = context;
		this.values = values;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_value, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvValue)).setText(values.get(position));
		return convertView;
	}
}
