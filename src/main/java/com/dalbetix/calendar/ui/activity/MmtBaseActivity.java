/*
 * Common base for the app's activities; adds nothing to BaseActivity's onCreate.
 */
package com.dalbetix.calendar.ui.activity;

import android.os.Bundle;

import com.dbydx.ui.BaseActivity;

public abstract class MmtBaseActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
	}
}
