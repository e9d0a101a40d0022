package com.dalbetix.calendar.ui.widget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dbydx.network.Response;
import com.dbydx.ui.BaseActivity;
import com.dbydx.ui.widget.BaseScreen;
import com.dbydx.utils.ConnectivityUtils;
import com.dbydx.utils.DateTimeUtils;
import com.dbydx.utils.StringUtils;
import com.dbydx.utils.ToastUtils;
import com.dalbetix.calendar.R;
import com.dalbetix.calendar.controller.SendQueryController;
import com.dalbetix.calendar.model.DateModel;
import com.dalbetix.calendar.model.QueryModel;
import com.dalbetix.calendar.persistence.AppSharedPrefs;
import com.dalbetix.calendar.ui.activity.DateActivity;
import com.dalbetix.calendar.ui.activity.SettingsActivity;
import com.dalbetix.calendar.ui.activity.SocialSharingActivity;

/**
 * Holds all objects related to Dialog "dialog_share.xml".
 */
public class ShareDialogHolder extends BaseScreen implements View.OnClickListener, DialogInterface.OnKeyListener
{
	public static final int MODE_NONE = 0 ;
	public static final int MODE_SHARE = 1 ;
	public static final int MODE_QUERY = 2 ;
	public static final int MODE_RESPONSE = 3 ;

	private static final String TAG = "ShareDialogHolder" ;

	private BaseActivity mActivity ;
	private DateModel mDateModel ;
	private Dialog mDialog ;
	private View mDialogVisibleAreaView ;
	private View mActivityRootView ;
	private TextView mTxvChbxFacebook, mTxvChbxTwitter ;
	private TextView mBtnSendQuery ;
	private Animation mDialogShowAnimation, mDialogRemoveAnimation ;
	private BroadcastReceiver mShareResponseReceiver ;

	/**
	 * Measured height of the dialog's "dialog_visible_area". <br>
	 * This is updated on each change of dialog's layout.
	 */
	private int mDialogCurrentHeight ;

	private int mHeightToOverLap ;
	private int mCurrentMode ;

	// Query Form Items
	private EditText mEdtName, mEdtNumber, mEdtEmail, mEdtCity ;
	private EditText mEdtDestination ;



	public ShareDialogHolder(BaseActivity pActivity)
	{
		mActivity = pActivity ;

		mDialog = new Dialog(mActivity, R.style.Theme_Dialog_80) ;
		mDialog.setContentView(R.layout.dialog_share) ;

		mTxvChbxFacebook = (TextView) mDialog.findViewById(R.id.txv_chbx_facebook) ;
		mTxvChbxFacebook.setOnClickListener(this) ;
		mTxvChbxTwitter = (TextView) mDialog.findViewById(R.id.txv_chbx_twitter) ;
		mTxvChbxTwitter.setOnClickListener(this) ;

		// Query Form Items
		mEdtName = (EditText) mDialog.findViewById(R.id.edt_name) ;
		mEdtNumber = (EditText) mDialog.findViewById(R.id.edt_number) ;
		mEdtEmail = (EditText) mDialog.findViewById(R.id.edt_email) ;
		mEdtCity = (EditText) mDialog.findViewById(R.id.edt_city) ;
		mBtnSendQuery = (Button) mDialog.findViewById(R.id.btn_send_query) ;

		mDialog.findViewById(R.id.img_settings).setOnClickListener(this) ;
		mDialog.findViewById(R.id.btn_share).setOnClickListener(this) ;
		mDialog.findViewById(R.id.btn_send_query).setOnClickListener(this) ;
		mDialog.findViewById(R.id.btn_cancel).setOnClickListener(this) ;

		// The dialog is not cancelable, so the back key goes to onKey and dismissal always runs
		// the slide-out animation.
		mDialog.setCancelable(false) ;
		mDialog.setOnKeyListener(this) ;

		mDialogVisibleAreaView = mDialog.findViewById(R.id.linear_dialog_visible_area) ;
		// Taps inside the visible area are consumed here. Only taps outside it reach the root's
		// single-tap dismiss; onClick has no case for this id.
		mDialogVisibleAreaView.setOnClickListener(this) ;

		initGestureListeners() ;
	}



	public Dialog getDialog()
	{
		return mDialog ;
	}



	public void setActivityAnimDetails(View pActivityRootView, int pHeightToOverLap)
	{
		mActivityRootView = pActivityRootView ;
		mHeightToOverLap = pHeightToOverLap ;
	}



	public void setDateModel(DateModel pDateModel)
	{
		mDateModel = pDateModel ;
	}



	/**
	 * Initialises Gesture Listeners for Dialog's root layout.
	 */
	private void initGestureListeners()
	{
		final GestureDetector verticalSwipeAndSingleTapDetector = new GestureDetector(mActivity,
				new GestureDetector.SimpleOnGestureListener()
				{

					/*
					 * Downward swipe removes the Dialog; left swipe in QUERY mode
					 * (from DateActivity) goes back to SHARE mode.
					 */
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY)
					{
						boolean consume = false ;

						// Vertical motion dominates, and positive velocityY is downward.
						if (Math.abs(velocityX) < Math.abs(velocityY))
						{
							if (velocityY > 0)
							{
								removeDialog() ;
								consume = true ;
							}
						}
						else
						{
							if (velocityX < 0)
							{
								if (mActivity instanceof DateActivity)
								{
									if (mCurrentMode == MODE_QUERY)
									{
										switchToShareMode() ;
									}
								}

								// A left fling is consumed even when no mode switch happens.
								consume = true ;
							}
						}

						return consume ;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e)
					{
						removeDialog() ;
						
						return true ;
					}
				}) ;

		View dialogRoot = mDialog.findViewById(R.id.linear_dialog_root) ;
		dialogRoot.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View pView, MotionEvent pMotionEvent)
			{
				verticalSwipeAndSingleTapDetector.onTouchEvent(pMotionEvent) ;
				// Returning true for every event, including ACTION_DOWN, keeps the whole gesture
				// coming to the detector.
				return true ;
			}
		}) ;
	}



	/**
	 * Measures only the "dialog_visible_area" views. This calculates the height
	 * which is then used in calculating overlapping area, with Activity.
	 * 
	 * @return - Measured height of dialog's "dialog_visible_area".
	 */
	public int getVisibleAreaHeight()
	{
		// Width is the screen width.
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics() ;
		// Screen width is exact and height is unspecified, so the result is the content's natural
		// height whatever the current layout.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY) ;

		// Initially, dont' care for Height.
		mDialogVisibleAreaView.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED) ;

		return mDialogVisibleAreaView.getMeasuredHeight() ;
	}



	/**
	 * Initialises Dialog Animations in the beginning. Also unchanging parameters
	 * are also initialised as class fields.
	 */
	private void initAnimations()
	{
		// Animation (IN) loaded from XML.
		mDialogShowAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_up) ;

		/*
		 * Activity is moved out of the visible area together with the
		 * Dialog's IN-Animation, but only if the Dialog's Layout-Height
		 * is greater than the Overlap-Height.
		 */
		mDialogCurrentHeight = getVisibleAreaHeight() ;
		final long dialogInAnimDuration = mDialogShowAnimation.getDuration() ;
		final long activityOutAnimDuration ;
		final long activityAnimDelay ;
		// The time the dialog takes to slide over the overlap. With height 600, duration 300 and
		// overlap 100 this gives (100 * 300) / 600 = 50.
		long overlappingTime = (mHeightToOverLap * dialogInAnimDuration) / mDialogCurrentHeight ;
		if (overlappingTime < dialogInAnimDuration)
		{
			activityOutAnimDuration = dialogInAnimDuration - overlappingTime ;
		}
		else
		{
			activityOutAnimDuration = 0 ;
		}
		// The delay is whatever remains of the dialog duration, so the activity slide always ends
		// when the dialog slide ends. With duration 300 and overlappingTime 50: the activity
		// moves for 250 ms after a 50 ms delay.
		activityAnimDelay = dialogInAnimDuration - activityOutAnimDuration ;

		final Handler handler = new Handler() ;

		// Animations to be done alongwith the Dialog.
		mDialogShowAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation pAnimation)
			{
				// The activity moves only when the dialog is at least as tall as the overlap, so
				// the translation below is never positive. At equal heights it moves by 0.
				if ( ! (mDialogCurrentHeight >= mHeightToOverLap))
				{
					return ;
				}

				// Overlap can happen only if Dialog-Height >= Overlap-Height.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Lifts the activity by the part of the dialog that exceeds the overlap.
						// With height 600 and overlap 100 it moves from 0 to -500.
						startActivityAnimation(0.0f, -(mDialogCurrentHeight - mHeightToOverLap),
								activityOutAnimDuration) ;
					}
				}, activityAnimDelay) ;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The dialog is shown only after the slide-in animation has ended.
				mDialog.show() ;
			}
		}) ;

		mDialogRemoveAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_down) ;
		// Keeps the visible area at its slid-out position until the dialog is removed in
		// onAnimationEnd, so it does not jump back on screen for a frame.
		mDialogRemoveAnimation.setFillAfter(true) ;
		mDialogRemoveAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// This uses a strict comparison, unlike the show listener; at equal heights there
				// is nothing to slide back.
				if ( ! (mDialogCurrentHeight > mHeightToOverLap))
				{
					return ;
				}

				// This reverses the lift-up and runs as long as the slide-out, starting together
				// with it.
				startActivityAnimation(-(mDialogCurrentHeight - mHeightToOverLap), 0.0f,
						mDialogRemoveAnimation.getDuration()) ;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// This removes the dialog through the activity once the slide-out has finished.
				mActivity.removeDialog(1) ;
			}
		}) ;
	}



	@Override
	public boolean onKey(DialogInterface dialogObject, int keyCode, KeyEvent keyEvent)
	{
		// The search and back keys are consumed; any other key returns false and is passed on.
		boolean consumed = true ;
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
		{
			// Search key is consumed.
		}
		else
		{
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				removeDialog() ;
			}
			else
			{
				consumed = false ;
			}
		}

		return consumed ;
	}



	/**
	 * Dismisses the bottom dialog along with a drop-down animation.
	 */
	private void removeDialog()
	{
		// removeDialog can be reached from the back key, cancel button, fling, tap outside and the
		// delayed runnable in response mode. MODE_NONE makes every call after the first a no-op.
		if (mCurrentMode == MODE_NONE)
		{
			// This means that dialog is dismissed.
			return ;
		}

		mCurrentMode = MODE_NONE ;

		try
		{
			// The receiver is registered only in switchToShareMode. A dialog shown straight in
			// query mode may have nothing registered, so a failure is logged and removal
			// continues.
			mActivity.unregisterReceiver(mShareResponseReceiver) ;
		}
		catch (Exception e)
		{
			Log.e(TAG, "removeDialog(). unregisterReceiver().", e) ;
		}
		mShareResponseReceiver = null ;

		mDialogVisibleAreaView.startAnimation(mDialogRemoveAnimation) ;

		getSyncAgent().setValid(false) ;
		Response response = new Response() ;
		response.setDataType(1000) ;
		response.setResponseObject(1) ;
		mActivity.handleUiUpdate(response) ;
	}



	/**
	 * Shows the bottom dialog along with an upward, scrolling animation.
	 * It may show in any mode: Share mode or Query mode.
	 * 
	 * @param pDialogMode - MODE_SHARE / MODE_QUERY
	 */
	public void showDialog(int pDialogMode)
	{
		// Resetting first means the switch methods see MODE_NONE as the previous mode and skip
		// their own activity animation; initAnimations handles the opening move.
		mCurrentMode = MODE_NONE ;

		if (pDialogMode == MODE_SHARE)
		{
			switchToShareMode() ;
		}
		else if (pDialogMode == MODE_QUERY)
		{
			switchToQueryMode() ;
		}

		// This must follow the mode switch, because it measures the visible area with that mode's
		// views already shown or hidden.
		initAnimations() ;

		mDialogVisibleAreaView.startAnimation(mDialogShowAnimation) ;
	}



	/**
	 * Switches Dialog to Share mode. Also, manages the animation of Activity.
	 */
	private void switchToShareMode()
	{
		// Switch to MODE_SHARE
		int previousMode = mCurrentMode ;
		mCurrentMode = MODE_SHARE ;
		// This is computed from the height of the previous mode, before the re-measure below.
		float activityPreviousTrans = -(mDialogCurrentHeight - mHeightToOverLap) ; // Next animated transition will start from here.

		// Dialog Changes.
		mDialog.findViewById(R.id.btn_share).setVisibility(View.VISIBLE) ;
		mDialog.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE) ;
		mDialog.findViewById(R.id.relative_share_chbx_area).setVisibility(View.VISIBLE) ;
		mDialog.findViewById(R.id.linear_query_form_area).setVisibility(View.GONE) ;
		mDialog.findViewById(R.id.relative_response_area).setVisibility(View.GONE) ;

		mBtnSendQuery.setText(mActivity.getString(R.string.send_query)) ;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDialogVisibleAreaView.getLayoutParams() ;
		// Resets the height to wrap content so the measurement below reflects the share-mode
		// content.
		layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT ;
		mDialogVisibleAreaView.setLayoutParams(layoutParams) ;

		mDialogCurrentHeight = getVisibleAreaHeight() ;

		// Manage Activity's Animation.
		if (previousMode == MODE_QUERY) // Coming to SHARE mode.
		{
			// The activity moves back only if query mode had overlapped it. Duration 0 makes the
			// move instant.
			if (activityPreviousTrans < 0)
			{
				// Activity was overlapped. Overlap again (in SHARE mode).
				float activityNewTrans = -(mDialogCurrentHeight - mHeightToOverLap) ;

				startActivityAnimation(activityPreviousTrans, activityNewTrans, 0) ;
			}
		}

		// Back from query mode, the receiver that share mode registered first is still registered;
		// a second one would never be unregistered.
		if (mShareResponseReceiver != null)
		{
			return ;
		}

		// "Facebook-Twitter Results" receiver.
		mShareResponseReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context pContext, Intent pDataIntent)
			{
				boolean isFbSuccess = pDataIntent.getBooleanExtra("fb_post_status", false) ;
				boolean isTwSuccess = pDataIntent.getBooleanExtra("tweet_status", false) ;
				final boolean isShareCancelled = pDataIntent.getBooleanExtra("IS_SHARE_CANCELLED", false) ;
				
				Log.i(TAG, "Share-Response. IsCancelled:" + isShareCancelled
						+ ", FB:" + isFbSuccess + ", Tw:" + isTwSuccess) ;

				// A cancelled share with no successful post shows no response.
				if (( ! isShareCancelled) || isFbSuccess || isTwSuccess)
				{
					// ShareIntent Response processing.
					switchToResponseMode(isFbSuccess, isTwSuccess, "") ;
				}
			}
		} ;

		try
		{
			mActivity.registerReceiver(mShareResponseReceiver,
					new IntentFilter("com.mmt.calendar.action_share_response")) ;
		}
		catch (Exception e)
		{
			Log.e(TAG, "switchToShareMode(). registerReceiver().", e) ;
		}
	}



	/**
	 * Switches Dialog to Query mode. Also, manages the animation of Activity.
	 */
	private void switchToQueryMode()
	{
		// Switch to MODE_QUERY
		int previousMode = mCurrentMode ;
		mCurrentMode = MODE_QUERY ;
		float activityPreviousTrans = -(mDialogCurrentHeight - mHeightToOverLap) ; // Next animated transition will start from here.
		// This clamps to 0 when the dialog was shorter than the overlap, because the activity was
		// never moved then.
		if (activityPreviousTrans > 0)
		{
			activityPreviousTrans = 0 ;
		}

		// Dialog Changes.
		if (mDateModel == null)
		{
			// The destination field is shown only without a DateModel.
			mEdtDestination = (EditText) mDialog.findViewById(R.id.edt_destination) ;
			mEdtDestination.setVisibility(View.VISIBLE) ;
		}

		// Install previous values.
		QueryModel queryModel = AppSharedPrefs.getQueryModel(mActivity) ;
		mEdtName.setText(queryModel.getName()) ;
		mEdtNumber.setText(queryModel.getMobileNumber()) ;
		mEdtEmail.setText(queryModel.getEmail()) ;
		mEdtCity.setText(queryModel.getUserCity()) ;

		mBtnSendQuery.setText(mActivity.getString(R.string.submit)) ;

		mDialog.findViewById(R.id.btn_share).setVisibility(View.GONE) ;
		mDialog.findViewById(R.id.relative_share_chbx_area).setVisibility(View.GONE) ;
		mDialog.findViewById(R.id.linear_query_form_area).setVisibility(View.VISIBLE) ;

		mDialogCurrentHeight = getVisibleAreaHeight() ;
		final float activityNewTrans = -(mDialogCurrentHeight - mHeightToOverLap) ;

		// Manage Activity's Animation.
		if (previousMode == MODE_SHARE) // Coming to QUERY mode.
		{
			// A more negative value is further up. The activity moves only when the query form is
			// taller; a shorter form leaves it where it is.
			if (activityNewTrans < activityPreviousTrans)
			{
				// Coming from SHARE mode. The taller form moves the Activity further up.
				startActivityAnimation(activityPreviousTrans, activityNewTrans, 0) ;
			}
		}
	}



	/**
	 * Switches Dialog to Response mode. Also, manages the animation of Activity.
	 * 
	 * @param pStatus1 - FbPostStatus / QuerySubmitStatus
	 * @param pStatus2 - TwPostStatus
	 * @param pErrorMsg - Error Message in case of Failure.
	 */
	private void switchToResponseMode(boolean pStatus1, boolean pStatus2, String pErrorMsg)
	{
		int previousMode = mCurrentMode ;
		mCurrentMode = MODE_RESPONSE ;

		float activityPreviousTrans = -(mDialogCurrentHeight - mHeightToOverLap) ; // Next animated transition will start from here.

		// "Success-Failure Response" views.
		TextView txvResponseStatus = (TextView) mDialog.findViewById(R.id.txv_response_status) ;
		TextView txvResponseMsg = (TextView) mDialog.findViewById(R.id.txv_response_msg) ;
		txvResponseMsg.setVisibility(View.VISIBLE) ;

		// Determine status.
		boolean status = false ;
		if (previousMode == MODE_QUERY)
		{
			status = pStatus1 ;

			mBtnSendQuery.setVisibility(View.GONE) ;
			mDialog.findViewById(R.id.linear_query_form_area).setVisibility(View.GONE) ;

			txvResponseStatus.setText(mActivity.getString(status ? R.string.query_success : R.string.query_failure)) ;

			String errorMsg = StringUtils.isNullOrEmpty(pErrorMsg) ? mActivity.getString(R.string.query_failure_msg) : pErrorMsg ;
			txvResponseMsg.setText(status ? mActivity.getString(R.string.query_success_msg) : errorMsg) ;
		}
		else if (previousMode == MODE_SHARE)
		{
			mDialog.findViewById(R.id.relative_share_chbx_area).setVisibility(View.GONE) ;
			mDialog.findViewById(R.id.btn_share).setVisibility(View.GONE) ;
			mDialog.findViewById(R.id.btn_send_query).setVisibility(View.GONE) ;

			// A service counts only if it was selected and its post succeeded. An unselected
			// service's status is ignored.
			status = (mTxvChbxFacebook.isSelected() && pStatus1) || (mTxvChbxTwitter.isSelected() && pStatus2) ;
			txvResponseStatus.setText(mActivity.getString(status ? R.string.share_success : R.string.share_failure)) ;

			if (status)
			{
				// Atleast 1 should be selected.
				if (mTxvChbxFacebook.isSelected() && (! pStatus1))
				{
					txvResponseMsg.setText(mActivity.getString(R.string.fb_post_failure_msg)) ;
				}
				else
				{
					if (mTxvChbxTwitter.isSelected() && (! pStatus2))
					{
						txvResponseMsg.setText(mActivity.getString(R.string.tweet_failure_msg)) ;
					}
					else
					{
						// Every selected service was successful.
						txvResponseMsg.setVisibility(View.GONE) ;
					}
				}
			}
		}

		int textId = status ? R.color.response_status_text_color : R.color.red ;
		txvResponseStatus.setTextColor(mActivity.getResources().getColor(textId)) ;

		int imageId = status ? R.drawable.response_success : R.drawable.response_failure ;
		((ImageView) mDialog.findViewById(R.id.img_response_status)).setImageResource(imageId) ;

		mDialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE) ;
		final View reponseAreaRoot = mDialog.findViewById(R.id.relative_response_area) ;
		reponseAreaRoot.setVisibility(View.VISIBLE) ;

		// Manage Dialog's Animation.
		mDialogCurrentHeight = getVisibleAreaHeight() ;
		// This applies only when the activity was lifted. The response area is made at least
		// overlap-high, so after the clamp the activity ends at or below 0.
		if (activityPreviousTrans < 0)
		{
			// Activity was overlapped; keep the response area at least as high as the overlap.
			if (mDialogCurrentHeight < mHeightToOverLap)
			{
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) reponseAreaRoot.getLayoutParams() ;
				layoutParams.height = mHeightToOverLap ;
				reponseAreaRoot.setLayoutParams(layoutParams) ;
			}

			mDialogCurrentHeight = getVisibleAreaHeight() ;
			float activityNewTrans = -(mDialogCurrentHeight - mHeightToOverLap) ;
			if (activityNewTrans > 0)
			{
				activityNewTrans = 0 ;
			}

			startActivityAnimation(activityPreviousTrans, activityNewTrans, 0) ;
		}

		// Dismiss Dialog with a delay.
		Handler handler = new Handler() ;
		// The dialog closes itself 2000 ms after the response shows. If it was already dismissed,
		// removeDialog returns early.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				removeDialog() ;
			}
		}, 2000) ;
	}



	/**
	 * Moves the Activity from pFromY to pToY with duration pDuration.
	 * 
	 * @param pFromY
	 * @param pToY
	 * @param pDuration
	 */
	private void startActivityAnimation(float pFromY, float pToY, long pDuration)
	{
		Animation activityAnimation = new TranslateAnimation(0, 0, pFromY, pToY) ;
		activityAnimation.setDuration(pDuration) ;
		activityAnimation.setFillAfter(true) ;

		// Without a root view or a positive overlap the activity never moves.
		// setActivityAnimDetails must be called before showDialog for any activity animation to
		// happen.
		if ((mActivityRootView != null) && (mHeightToOverLap > 0))
		{
			mActivityRootView.startAnimation(activityAnimation) ;
		}
	}



	@Override
	public void onClick(View pClickSource)
	{
		switch (pClickSource.getId())
		{
			case R.id.btn_share :
				// Start SocialSharingActivity
				if (mTxvChbxFacebook.isSelected() || mTxvChbxTwitter.isSelected())
				{
					mActivity.startActivity(new Intent(mActivity, SocialSharingActivity.class)
					.putExtra("dateModel", mDateModel)
					.putExtra("facebook", mTxvChbxFacebook.isSelected())
					.putExtra("twitter", mTxvChbxTwitter.isSelected())) ;
				}
				else
				{
					ToastUtils.showToast(mActivity, mActivity.getString(R.string.no_selection),
							Toast.LENGTH_SHORT) ;
				}
				break ;

			case R.id.btn_send_query :
				// The same button opens the query form in share mode and submits it in query mode.
				if (mCurrentMode == MODE_SHARE)
				{
					switchToQueryMode() ;
				}
				else if (mCurrentMode == MODE_QUERY)
				{
					if (ConnectivityUtils.isNetworkEnabled(mActivity))
					{
						QueryModel queryModel = validateQueryForm() ;
						if (queryModel != null)
						{
							// Animate Spinner till the response arrives.
							sendQuery(queryModel) ;
						}
					}
					else
					{
						ToastUtils.showToast(mActivity, mActivity.getString(R.string.no_network),
								Toast.LENGTH_SHORT) ;
					}
				}
				break ;

			case R.id.txv_chbx_facebook :
				// The selected state works as the checkbox value that btn_share and the response
				// status read.
				mTxvChbxFacebook.setSelected(! mTxvChbxFacebook.isSelected()) ;
				break ;

			case R.id.txv_chbx_twitter :
				mTxvChbxTwitter.setSelected(! mTxvChbxTwitter.isSelected()) ;
				break ;

			case R.id.img_settings :
				mActivity.startActivity(new Intent(mActivity, SettingsActivity.class)) ;
				break ;

			case R.id.btn_cancel :
				removeDialog() ;
				break ;

			case R.id.btn_cancel_query :
				getSyncAgent().setValid(false) ;
				mDialog.findViewById(R.id.relative_with_spinner).setVisibility(View.GONE) ;
				mBtnSendQuery.setText(mActivity.getString(R.string.submit)) ;
				break ;
		}
	}



	/**
	 * Validates the Query Form.
	 * 
	 * @return - If no error, then returns QueryModel. Else returns null.
	 */
	private QueryModel validateQueryForm()
	{
		// Every field is checked even after an error, so each one gets its selected (error) state.
		// Messages are joined with newlines into one toast.
		String errorMsg = "" ;

		// Only when the destination field is shown (no DateModel).
		String destination = "" ;
		// mEdtDestination is non-null only after query mode ran without a DateModel, so the
		// destination is required only in that case.
		if (mEdtDestination != null)
		{
			destination = mEdtDestination.getText().toString().trim() ;
			if (StringUtils.isNullOrEmpty(destination))
			{
				errorMsg += mActivity.getString(R.string.error_blank_destination) ;
				mEdtDestination.setSelected(true) ;
			}
			else
			{
				mEdtDestination.setSelected(false) ;
			}
		}

		String name = mEdtName.getText().toString().trim() ;
		if (StringUtils.isNullOrEmpty(name))
		{
			if ( ! errorMsg.equals(""))
			{
				errorMsg += "\n" ; // Put separating line between each error.
			}

			errorMsg += mActivity.getString(R.string.error_blank_name) ;
			mEdtName.setSelected(true) ;
		}
		else
		{
			mEdtName.setSelected(false) ;
		}

		String number = mEdtNumber.getText().toString().trim() ;
		if (StringUtils.isNullOrEmpty(number))
		{
			if ( ! errorMsg.equals(""))
			{
				errorMsg += "\n" ; // Put separating line between each error.
			}

			errorMsg += mActivity.getString(R.string.error_blank_number) ;
			mEdtNumber.setSelected(true) ;
		}
		else if ((number.charAt(0) != '0') && (number.length() == 10))
		{
			mEdtNumber.setSelected(false) ;
		}
		else
		{
			if ( ! errorMsg.equals(""))
			{
				errorMsg += "\n" ; // Put separating line between each error.
			}

			errorMsg += mActivity.getString(R.string.error_invalid_number) ;
			mEdtNumber.setSelected(true) ;
		}

		String email = mEdtEmail.getText().toString().trim() ;
		if (StringUtils.isNullOrEmpty(email))
		{
			if ( ! errorMsg.equals(""))
			{
				errorMsg += "\n" ; // Put separating line between each error.
			}

			errorMsg += mActivity.getString(R.string.error_blank_email) ;
			mEdtEmail.setSelected(true) ;
		}
		else if (! StringUtils.isValidEmail(email))
		{
			if ( ! errorMsg.equals(""))
			{
				errorMsg += "\n" ; // Put separating line between each error.
			}

			errorMsg += mActivity.getString(R.string.error_invalid_email) ;
			mEdtEmail.setSelected(true) ;
		}
		else
		{
			mEdtEmail.setSelected(false) ;
		}

		String city = mEdtCity.getText().toString().trim() ;
		if (StringUtils.isNullOrEmpty(city))
		{
			if ( ! errorMsg.equals(""))
			{
				errorMsg += "\n" ; // Put separating line between each error.
			}

			errorMsg += mActivity.getString(R.string.error_blank_city) ;
			mEdtCity.setSelected(true) ;
		}
		else
		{
			mEdtCity.setSelected(false) ;
		}

		// Submit Form
		QueryModel queryModel = null ;
		if ( ! errorMsg.equals(""))
		{
			ToastUtils.showToast(mActivity, errorMsg, Toast.LENGTH_LONG) ;
		}
		else
		{
			queryModel = new QueryModel() ;

			// A DateModel takes precedence; the typed destination is used only when there is none.
			if (mDateModel != null)
			{
				queryModel.setDestination(mDateModel.getDestinationName()) ;
				queryModel.setHolidayType(mDateModel.getHolidayType()) ;
			}
			else if (mEdtDestination != null)
			{
				queryModel.setDestination(destination) ;
				queryModel.setHolidayType("DOM") ;
			}

			// 30 days from Today.
			long millis30DaysFromToday = DateTimeUtils.getMidNightMillis(30) ;
			int[] todayFields = DateTimeUtils.getDateFields(millis30DaysFromToday) ;
			queryModel.setTentativeTravelDate(todayFields) ;

			queryModel.setName(name) ;
			queryModel.setMobileNumber(number) ;
			queryModel.setEmail(email) ;
			queryModel.setUserCity(city) ;

			// Save the form values in prefs to show next time.
			AppSharedPrefs.updateQueryModel(mActivity, queryModel) ;
		}

		return queryModel ;
	}



	/**
	 * Sends Query to the server.
	 * 
	 * @param pQueryModel - QueryModel to be sent.
	 */
	private void sendQuery(QueryModel pQueryModel)
	{
		View rootWithSpinner = mDialog.findViewById(R.id.relative_with_spinner) ;
		rootWithSpinner.setVisibility(View.VISIBLE) ;
		rootWithSpinner.setOnClickListener(this) ; // To disable click on Dialog.

		mBtnSendQuery.setText(mActivity.getString(R.string.submitting)) ;
		// The cancel-query button gets its listener only once a query is being sent.
		mDialog.findViewById(R.id.btn_cancel_query).setOnClickListener(this) ;

		View spin = mDialog.findViewById(R.id.spin) ;
		spin.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.anim_splash_spin)) ;

		// The 3 passed here is the data type updateUi checks for.
		new SendQueryController(this).getData(3, pQueryModel) ;
	}



	@Override
	protected void updateUi(Response pResponse)
	{
		int dataType = pResponse.getDataType() ;
		// This handles only the response to the request sent in sendQuery.
		if (dataType == 3)
		{
			mDialog.findViewById(R.id.spin).clearAnimation() ;
			mDialog.findViewById(R.id.relative_with_spinner).setVisibility(View.GONE) ;

			// The response object carries the error message.
			switchToResponseMode(pResponse.isSuccess(), false, (String) pResponse.getResponseObject()) ;
		}
	}
}
