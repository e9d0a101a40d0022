/*
 * Shows the about layout; the close icon is the only view given this listener, so any click it
 * hears finishes the screen.
 */
package com.dalbetix.calendar.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.dbydx.network.Response;
import com.dalbetix.calendar.R;

/**
 * Represents the about screen of the app. Its close icon finishes it.
 */
public class AboutUsActivity extends MmtBaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		findViewById(R.id.img_close).setOnClickListener(this);
	}

	/**
	 * The screen sends no requests, so there is never a response to show.
	 */
	@Override
	protected void updateUi(Response pResponse) {
	}

	@Override
	public void onClick(View pClickSource) {
		finish();
	}
}
