/*
 * Ties each screen to FunSDK and to a set of value helpers keyed by view id. onCreate registers
 * the screen with FunSDK and builds the subclass view through MyOnCreate. Only then does it wire
 * every clickable view to onClick and every seek bar to this class, and onDestroy unregisters the
 * screen. SetValue and GetIntValue choose their behaviour from imageChecks and spinnerValues first
 * and from the view's class second. A control must therefore go through InitImageCheck or
 * InitSpinnerText before its value is set or read.
 */
package com.mobile.myeye.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.mobile.jfeye.R;
import com.mobile.myeye.MyEyeApplication;
import com.ui.base.APP;

/**
 * Base of the app's screens. It registers with FunSDK, lets the subclass build its view in
 * MyOnCreate, then routes every clickable view to OnClicked and every seek bar here. The Init,
 * Set and Get helpers read and write controls by id: image checks (an image that toggles between
 * two values), spinners with a value per item, seek bars, check boxes and text views.
 */
public abstract class BaseActivity extends FragmentActivity implements IFunSDKResult,
		View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * This holds the id that FunSDK.RegUser returns, which screens pass with their SDK calls.
	 */
	private int _msgId;
	/** Image checks: {image0, value0, image1, value1, current value}. */
	private final SparseArray<int[]> imageChecks = new SparseArray<int[]>();
	/** Spinner item values, by spinner id. */
	private final SparseArray<int[]> spinnerValues = new SparseArray<int[]>();

	public abstract void MyOnCreate(Bundle savedInstanceState);

	public abstract void OnClicked(int id);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes before MyOnCreate so that GetId is already valid there, as
		// RemotePlayBack's first search needs.
		_msgId = FunSDK.RegUser(this);
		APP.SetCurActive(this);
		MyEyeApplication.getInstance().addActivity(this);
		MyOnCreate(savedInstanceState);
		// Wiring runs after MyOnCreate, since the views exist only once the subclass has set its
		// content view.
		View content = findViewById(android.R.id.content);
		if (content instanceof ViewGroup) {
			MyListenAllBtns((ViewGroup) content, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		APP.SetCurActive(this);
	}

	@Override
	protected void onDestroy() {
		FunSDK.UnRegUser(_msgId);
		MyEyeApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public int GetId() {
		return _msgId;
	}

	/** Every clickable view below parent reaches listener, and every seek bar reaches this screen. */
	public void MyListenAllBtns(ViewGroup parent, View.OnClickListener listener) {
		APP.ListenAllBtns(parent, listener);
		listenSeekBars(parent);
	}

	private void listenSeekBars(View v) {
		if (v instanceof SeekBar) {
			((SeekBar) v).setOnSeekBarChangeListener(this);
		} else if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				listenSeekBars(vg.getChildAt(i));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// An image check flips before OnClicked, so the subclass reads the new value. A check box
		// at 0 becomes 1, and any value other than value0 goes back to value0.
		int[] check = imageChecks.get(v.getId());
		if (check != null) {
			SetValue(v.getId(), check[4] == check[1] ? check[3] : check[1]);
		}
		OnClicked(v.getId());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Subclasses that take touches override this; returning false leaves the event to the
		// view.
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/** An image check showing check_off for 0 and check_on for 1. */
	public void InitImageCheck(int id) {
		InitImageCheck(id, R.drawable.check_off, 0, R.drawable.check_on, 1);
	}

	/** The view shows image0 (value0) and toggles to image1 (value1) and back on each click. */
	public void InitImageCheck(int id, int image0, int value0, int image1, int value1) {
		View v = findViewById(id);
		if (!(v instanceof ImageView)) {
			return;
		}
		// Registering before SetValue is what lets SetValue treat this view as an image check.
		imageChecks.put(id, new int[] { image0, value0, image1, value1, value0 });
		v.setOnClickListener(this);
		SetValue(id, value0);
	}

	public void InitSpinnerText(int id, int[] strIds, int[] values) {
		String[] texts = new String[strIds.length];
		for (int i = 0; i < strIds.length; i++) {
			texts[i] = getString(strIds[i]);
		}
		InitSpinnerText(id, texts, values);
	}

	/** Fills the spinner; values (null: the positions) are what SetValue selects and GetIntValue gives. */
	public void InitSpinnerText(int id, String[] texts, int[] values) {
		Spinner sp = (Spinner) findViewById(id);
		if (sp == null) {
			return;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, texts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		// The values are stored even when null, which replaces any earlier values for this id.
		spinnerValues.put(id, values);
	}

	public void SetValue(int id, boolean value) {
		SetValue(id, value ? 1 : 0);
	}

	public void SetValue(int id, int value) {
		View v = findViewById(id);
		if (v == null) {
			return;
		}
		// The image-check map is tested before the view's class, and CompoundButton before
		// TextView, because a CompoundButton is a TextView and would otherwise get its value as
		// text.
		int[] check = imageChecks.get(id);
		if (check != null) {
			// Any value other than value1 shows image0 but is stored as given.
			check[4] = value;
			((ImageView) v).setImageResource(value == check[3] ? check[2] : check[0]);
		} else if (v instanceof Spinner) {
			int[] values = spinnerValues.get(id);
			int count = ((Spinner) v).getCount();
			// The first item whose value equals value is selected, and with no match the selection
			// stays as it was. For example, values {5, 10, 15} and value 10 select item 1.
			for (int i = 0; i < count; i++) {
				if ((values == null ? i : values[i]) == value) {
					((Spinner) v).setSelection(i);
					break;
				}
			}
		} else if (v instanceof SeekBar) {
			((SeekBar) v).setProgress(value);
		} else if (v instanceof CompoundButton) {
			((CompoundButton) v).setChecked(value != 0);
		} else if (v instanceof TextView) {
			((TextView) v).setText(String.valueOf(value));
		}
	}

	public void SetValue(int id, String value) {
		View v = findViewById(id);
		// Non-text views and missing ids are ignored.
		if (v instanceof TextView) {
			((TextView) v).setText(value);
		}
	}

	/** Text kept in a 0-terminated byte array. */
	public void SetValue(int id, byte[] value) {
		SetValue(id, G.ToString(value));
	}

	/** The control's value; -1 for a spinner with nothing selected, 0 for text that is no number. */
	public int GetIntValue(int id) {
		View v = findViewById(id);
		int[] check = imageChecks.get(id);
		if (check != null) {
			return check[4];
		} else if (v instanceof Spinner) {
			int pos = ((Spinner) v).getSelectedItemPosition();
			int[] values = spinnerValues.get(id);
			// A negative position (nothing selected) is returned as is; without stored values, the
			// position is the value.
			return pos < 0 || values == null ? pos : values[pos];
		} else if (v instanceof SeekBar) {
			return ((SeekBar) v).getProgress();
		} else if (v instanceof CompoundButton) {
			return ((CompoundButton) v).isChecked() ? 1 : 0;
		} else if (v instanceof TextView) {
			try {
				// Surrounding spaces are trimmed, so " 42 " gives 42, while "4.2" or an empty text
				// gives 0.
				return Integer.parseInt(((TextView) v).getText().toString().trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public String GetEditText(int id) {
		View v = findViewById(id);
		// A missing or non-text view gives an empty string, never null.
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	public void SetImageButtonSrc(int id, int resId) {
		SetImageViewSrc(id, resId);
	}

	public void SetImageViewSrc(int id, int resId) {
		View v = findViewById(id);
		if (v instanceof ImageView) {
			((ImageView) v).setImageResource(resId);
		}
	}
}
