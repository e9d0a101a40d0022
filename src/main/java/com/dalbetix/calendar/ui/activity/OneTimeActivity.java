package com.dalbetix.calendar.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.dbydx.network.Response;
import com.dbydx.utils.ConnectivityUtils;
import com.dbydx.utils.StringUtils;
import com.dbydx.utils.ToastUtils;
import com.dalbetix.calendar.R;
import com.dalbetix.calendar.controller.CreateUserController;
import com.dalbetix.calendar.model.UserModel;
import com.dalbetix.calendar.persistence.AppSharedPrefs;

/**
 * Represents the screen which is shown only one time when app is installed.
 * It is a welcome screen which asks for the user's contact info.
 * 
 */
public class OneTimeActivity extends MmtBaseActivity implements
		View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_time);

		// Set touch listener to the first screen
		final GestureDetector firstScreenGestureDetector = new GestureDetector(
				OneTimeActivity.this, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Ignore Horizontal movement
						if (Math.abs(velocityX) < Math.abs(velocityY)) {
							showSecondScreen();
						}
						return false;
					}
				});
		findViewById(R.id.relative_one_time_first).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						firstScreenGestureDetector.onTouchEvent(event);
						// Returning true claims every event, so the detector sees the ACTION_DOWN
						// a fling needs.
						return true;
					}
				});

		findViewById(R.id.img_lets_get_started).setOnClickListener(this);
		findViewById(R.id.btn_skip).setOnClickListener(this);

		// Set touch listener to use right fling or single tap to proceed
		final GestureDetector ribbonGestureDetector = new GestureDetector(
				OneTimeActivity.this, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Only a left-to-right fling that is more horizontal than vertical
						// submits.
						if (Math.abs(velocityX) > Math.abs(velocityY)
								&& velocityX > 0) {
							proceedToDateActivity();
						}
						return false;
					}
					
					//To handle single tap
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// Confirmed taps fire only once no double tap follows, so a double tap
						// does not submit.
						proceedToDateActivity();
						return true;
					}
				});
		findViewById(R.id.img_submit_ribbon).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ribbonGestureDetector.onTouchEvent(event);
						return true;
					}
				});
	}

	@Override
	protected void updateUi(Response pResponse) {
	}

	@Override
	public void onClick(View pClickSource) {
		switch (pClickSource.getId()) {
		case R.id.img_lets_get_started:
			showSecondScreen();
			break;
		case R.id.btn_skip:
			startDateActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Slides out the first screen and slides in the second screen.
	 */
	private void showSecondScreen() {
		Animation slideOutUp = AnimationUtils.loadAnimation(this,
				R.anim.slide_bottom_to_top);
		// fillAfter keeps the first screen in its slid-out position after the animation ends.
		slideOutUp.setFillAfter(true);
		slideOutUp.setDuration(500);
		slideOutUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once slid out, the first screen's button and fling handling are removed, so
				// showSecondScreen cannot run again.
				findViewById(R.id.img_lets_get_started)
						.setVisibility(View.GONE);

				// Set touch listener to null
				findViewById(R.id.relative_one_time_first).setOnTouchListener(
						null);
			}
		});

		// The second screen must be visible before its animation starts, or the slide-in is not
		// drawn.
		findViewById(R.id.linear_one_time_second).setVisibility(View.VISIBLE);
		Animation slideInUp = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_up);
		slideInUp.setFillAfter(true);
		slideInUp.setDuration(500);

		findViewById(R.id.relative_one_time_first)
				.startAnimation(slideOutUp);
		findViewById(R.id.linear_one_time_second).startAnimation(slideInUp);
	}

	/**
	 * If form data is valid and network is available then sends it through
	 * CreateUserController. Animates the ribbon before proceeding.
	 */
	private void proceedToDateActivity() {
		UserModel userModel = validateForm();
		if (userModel != null) {

			if (!ConnectivityUtils.isNetworkEnabled(this)) {
				ToastUtils.showToast(this,
						getString(R.string.no_network), Toast.LENGTH_SHORT);
			} else {
				// Now proceed to subsequent screens
				View tear = findViewById(R.id.img_submit_ribbon);
				// The cast requires the ribbon's background to be an AnimationDrawable.
				final AnimationDrawable tearAnim = (AnimationDrawable) tear
						.getBackground();
				tearAnim.start();
				// The ribbon takes no more taps or flings, so the user is sent and the calendar
				// opened once.
				tear.setOnTouchListener(null);
				// The 600 ms delay lets the tear animation play before leaving. The user request
				// below is sent at once and is not awaited.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						tearAnim.stop();
						startDateActivity();
					}
				}, 600);

				CreateUserController controller = new CreateUserController(this);
				controller.getData(4, userModel);
			}
		}
	}

	/**
	 * Validates email id and mobile number.
	 */
	private UserModel validateForm() {
		EditText editTextEmail = (EditText) findViewById(R.id.edt_email);
		String email = editTextEmail.getText().toString().trim();
		String errorMsg = "";
		if (StringUtils.isNullOrEmpty(email)) {
			errorMsg = getString(R.string.error_blank_email);
			editTextEmail.setSelected(true);
		} else if (!StringUtils.isValidEmail(email)) {
			errorMsg = getString(R.string.error_invalid_email);
			editTextEmail.setSelected(true);
		} else {
			editTextEmail.setSelected(false);
		}

		EditText editTextPhone = (EditText) findViewById(R.id.edt_number);
		String number = editTextPhone.getText().toString().trim();
		// The phone number is optional. A non-empty value must be exactly 10 characters not
		// starting with '0'. "9876543210" passes and "0987654321" fails. Digits themselves are not
		// checked.
		if (number.length() == 0) {
			editTextPhone.setSelected(false);
		} else if (number.length() == 10 && number.charAt(0) != '0') {
			editTextPhone.setSelected(false);
		} else {
			// When both fields fail, the two messages are joined by a newline into one toast.
			if (!errorMsg.equals("")) {
				errorMsg += "\n";
			}
			errorMsg += getString(R.string.error_invalid_number);
			editTextPhone.setSelected(true);
		}

		UserModel model = null;
		// null tells the caller the form is invalid. The toast has already been shown.
		if (errorMsg.equals("")) {
			model = new UserModel();
			model.setEmailId(email);
			model.setMobileNumber(number);
		} else {
			ToastUtils.showToast(this, errorMsg, Toast.LENGTH_SHORT);
		}
		return model;
	}

	/**
	 * Closes this screen, start the DateActivity and set the
	 * welcome flow completed flag to true.
	 */
	private void startDateActivity() {
		startActivity(new Intent(this, DateActivity.class));
		finish();

		// Set this flag as true to disable welcome screens on next try
		AppSharedPrefs.setWelcomeFlowCompleted(this, true);
	}
}
