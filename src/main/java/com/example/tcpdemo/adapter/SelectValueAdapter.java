package com.example.tcpdemo.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.example.udp_tcp_demo.R;

import java.util.List;

/**
 * The parameter screens' drop-down list: one row a value.
 */
public class SelectValueAdapter extends ArrayAdapter<String> {

	public SelectValueAdapter(Context context, List<String> values) {
		super(context, R.layout.dialog_list, values);
	}
}
