/*
 * Builds and shows a spinning progress dialog for a BaseSocialActivity, choosing its look from the
 * id fixed at construction. createCustomDialog sets the progress layout, starts an endless
 * rotation on the spinner image, attaches this object as the key listener and shows the dialog
 * before returning it. onKey then swallows the search key and leaves other keys to the dialog's
 * normal handling.
 */
package com.dalbetix.calendar.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbetix.calendar.R;
import com.dalbetix.calendar.ui.activity.BaseSocialActivity;

/**
 * Creates the progress dialogs shown by a {@link BaseSocialActivity}.
 */
public class CustomDialog implements DialogInterface.OnKeyListener {
	public static final int PROGRESS_DIALOG = 0;
	public static final int PROGRESS_DIALOG_WITH_MESSAGE = 1;
	private Object mData;
	private int mId;
	private BaseSocialActivity mActivity;

	/**
	 * Click handler that asks the owning activity to remove the managed dialog with this id.
	 */
	private android.view.View.OnClickListener mDialogRemover = new View.OnClickListener() 
	{

		public void onClick(View v) {
			mActivity.removeDialog(mId);

		}
	};

	/**
	 * Click handler that does nothing.
	 */
	private View.OnClickListener mFakeListener = new View.OnClickListener() {

		public void onClick(View v) {
		}

	};

	/**
	 * The id picks the dialog kind and is also the id passed to removeDialog.
	 */
	public CustomDialog(int id, BaseSocialActivity pActivity) {
		mId = id;
		mActivity = pActivity;
	}

	public void setData(Object data) {
		mData = data;
	}

	public Dialog createCustomDialog() {
		Dialog dialog = null;
		// Only PROGRESS_DIALOG and PROGRESS_DIALOG_WITH_MESSAGE build a dialog; any other id leaves
		// dialog null for the calls below.
		switch (mId) {
		case PROGRESS_DIALOG:
			dialog = new Dialog(mActivity, R.style.Theme_Dialog2);
			dialog.setContentView(R.layout.progress_dialog);
			ImageView _spin = (ImageView) dialog.findViewById(R.id.spin);
			_spin.startAnimation(AnimationUtils.loadAnimation(mActivity,
					R.anim.rotate_indefinitely));
			dialog.setCancelable(true);
			break;
			
		// Same layout as the plain spinner, but with another theme and a fixed wait text in the
		// message view.
		case PROGRESS_DIALOG_WITH_MESSAGE:
			dialog = new Dialog(mActivity, R.style.Theme_Dialog1);
			dialog.setContentView(R.layout.progress_dialog);
			_spin = (ImageView) dialog.findViewById(R.id.spin);
			TextView _progressMessage = (TextView) dialog.findViewById(R.id.spinMessage);
			_progressMessage.setText("Please wait...");
			_spin.startAnimation(AnimationUtils.loadAnimation(mActivity,R.anim.rotate_indefinitely));
			dialog.setCancelable(true);
			break;
		default:
			break;
		}
		// Routes key presses on the dialog to onKey below.
		dialog.setOnKeyListener(this);
		// Callers receive a dialog that is already on screen.
		dialog.show();
		return dialog;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.DialogInterface, int,
	 * android.view.KeyEvent)
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		Log.i("KEY ON DIALOG", "DialogId: " + mId + ", Key: " + keyCode);
		// Returning true consumes the search key so the dialog ignores it; false lets back and
		// other keys take default handling, and since the dialog is cancelable, back cancels it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}

}
