package com.example.tcpdemo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of every screen. mContext is the activity itself, for getString and toasts.
 */
public class BaseActivity extends Activity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}
}
