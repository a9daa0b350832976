/*
 * Builds an alert whose setters work both before and after the dialog is shown. Each setter stores
 * its value in a field and, once onCreate has looked the views up, also applies it to the view.
 * onCreate then replays every stored value and the type, so a chain of setters on a new dialog
 * takes effect when it first shows. changeAlertType toggles which mark, field or frame is visible
 * and replays the error animation. onClick routes the two buttons to their listeners, or closes
 * the dialog when none is set.
 */
package com.mobile.myeye.view.sweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobile.jfeye.R;

/**
 * An alert with a title, a content line, a mark for its type and a confirm and an optional
 * cancel button. Type 6 adds a text field (getInputText), type 7 a frame for a view given with
 * addView. changeAlertType switches the mark of a showing dialog, e.g. from a warning to
 * progress to success. A button without a listener dismisses the dialog.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
	/**
	 * Type codes for changeAlertType. A value not matched there, such as 0 or 4, leaves every
	 * mark, the input field and the custom frame hidden, and keeps the confirm button shown.
	 */
	public static final int NORMAL_TYPE = 0;
	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;
	public static final int PROGRESS_TYPE = 5;
	public static final int INPUT_TYPE = 6;
	public static final int CUSTOM_VIEW_TYPE = 7;

	/**
	 * Receives the dialog itself, so a handler can change its type or texts or close it. Setting
	 * one replaces the default close on that button.
	 */
	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	/**
	 * mType, the texts and the show flags keep what was set before onCreate. The view fields stay
	 * null until then, which is how each setter tells whether it can touch the views.
	 */
	private int mType;
	private String mTitle, mContent, mConfirmText, mCancelText;
	private boolean mShowContent, mShowCancel;
	private OnSweetClickListener mConfirmListener, mCancelListener;
	private View mDialogView, mErrorFrame, mErrorX, mSuccessFrame, mWarningFrame, mProgress;
	private TextView mTitleView, mContentView;
	private Button mConfirmButton, mCancelButton;
	private EditText mInput;
	private FrameLayout mCustomFrame;

	public SweetAlertDialog(Context context) {
		this(context, NORMAL_TYPE);
	}

	public SweetAlertDialog(Context context, int alertType) {
		// Back cancels the dialog; a touch outside it does not.
		super(context, R.style.alert_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		mType = alertType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_sweet);
		// This view is the target of the modal_in animation in onStart, and its being non-null
		// tells changeAlertType that the views exist.
		mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
		mTitleView = (TextView) findViewById(R.id.title_text);
		mContentView = (TextView) findViewById(R.id.content_text);
		mErrorFrame = findViewById(R.id.error_frame);
		mErrorX = findViewById(R.id.error_x);
		mSuccessFrame = findViewById(R.id.success_frame);
		mWarningFrame = findViewById(R.id.warning_frame);
		mProgress = findViewById(R.id.progress_dialog);
		mInput = (EditText) findViewById(R.id.input_text);
		mCustomFrame = (FrameLayout) findViewById(R.id.user_define_frame);
		mConfirmButton = (Button) findViewById(R.id.confirm_button);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		// Replays values stored before creation. setCancelText runs before showCancelButton, so
		// the stored show flag has the last word, even after a later showCancelButton(false).
		setTitleText(mTitle);
		setContentText(mContent);
		setConfirmText(mConfirmText);
		setCancelText(mCancelText);
		showCancelButton(mShowCancel);
		// fromCreate skips the animation here because onStart plays it once the dialog shows;
		// otherwise an error dialog would animate twice.
		changeAlertType(mType, true);
	}

	@Override
	protected void onStart() {
		// Slides the whole content in each time the dialog starts, then plays the error mark's
		// animation for ERROR_TYPE.
		mDialogView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.modal_in));
		playTypeAnimation();
	}

	public SweetAlertDialog changeAlertType(int alertType) {
		changeAlertType(alertType, false);
		return this;
	}

	/**
	 * Stores the type even before onCreate so the replay there applies it; after that, visibility
	 * switches at once. Example: WARNING_TYPE then PROGRESS_TYPE hides warning_frame, shows
	 * progress_dialog and hides the confirm button.
	 */
	private void changeAlertType(int alertType, boolean fromCreate) {
		mType = alertType;
		if (mDialogView == null) {
			return;
		}
		mErrorFrame.setVisibility(mType == ERROR_TYPE ? View.VISIBLE : View.GONE);
		mSuccessFrame.setVisibility(mType == SUCCESS_TYPE ? View.VISIBLE : View.GONE);
		mWarningFrame.setVisibility(mType == WARNING_TYPE ? View.VISIBLE : View.GONE);
		mProgress.setVisibility(mType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		mInput.setVisibility(mType == INPUT_TYPE ? View.VISIBLE : View.GONE);
		mCustomFrame.setVisibility(mType == CUSTOM_VIEW_TYPE ? View.VISIBLE : View.GONE);
		// While in progress there is nothing to confirm.
		mConfirmButton.setVisibility(mType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
		if (!fromCreate) {
			playTypeAnimation();
		}
	}

	private void playTypeAnimation() {
		// Only the error mark animates; the other marks just appear.
		if (mType == ERROR_TYPE) {
			mErrorFrame.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.error_frame_in));
			mErrorX.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.error_x_in));
		}
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitle = text;
		if (mTitleView != null) {
			mTitleView.setText(text);
			// A null title hides the title view rather than leaving an empty line.
			mTitleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		mContent = text;
		// A null text hides the content view; any other text shows it.
		return showContentText(text != null);
	}

	/**
	 * Reads the stored mContent, so visibility can be toggled without passing the text again.
	 */
	public SweetAlertDialog showContentText(boolean show) {
		mShowContent = show;
		if (mContentView != null) {
			mContentView.setText(mContent);
			mContentView.setVisibility(mShowContent ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmText = text;
		// A null text keeps the button's current label.
		if (mConfirmButton != null && text != null) {
			mConfirmButton.setText(text);
		}
		return this;
	}

	/** A cancel text also shows the cancel button. */
	public SweetAlertDialog setCancelText(String text) {
		mCancelText = text;
		if (mCancelButton != null && text != null) {
			mCancelButton.setText(text);
		}
		// A null text neither hides the button nor changes its label.
		return text != null ? showCancelButton(true) : this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		mShowCancel = show;
		if (mCancelButton != null) {
			mCancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelListener = listener;
		return this;
	}

	/** The text typed into the field of an input (type 6) dialog. */
	public String getInputText() {
		// Before onCreate there is no field to read, so an empty string is returned.
		return mInput == null ? "" : mInput.getText().toString();
	}

	/** Puts a view, height in pixels, into the frame of a custom (type 7) dialog that shows. */
	public void addView(View view, int height) {
		// Before onCreate this does nothing and the view is not kept for later. The frame is
		// visible only for CUSTOM_VIEW_TYPE.
		if (mCustomFrame != null) {
			mCustomFrame.addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
	}

	@Override
	public void onClick(View v) {
		// Compares by identity with the two buttons and ignores any other view. A listener that is
		// set must close the dialog itself, which lets it switch one dialog from warning to
		// progress to success.
		if (v == mConfirmButton) {
			if (mConfirmListener != null) {
				mConfirmListener.onClick(this);
			} else {
				dismiss();
			}
		} else if (v == mCancelButton) {
			if (mCancelListener != null) {
				mCancelListener.onClick(this);
			} else {
				// cancel rather than dismiss, so an OnCancelListener set on the Dialog also runs.
				cancel();
			}
		}
	}
}
