/*
 * On-screen number pad that wires the digit, confirm and delete buttons in the host activity's
 * layout to a string buffer. It mirrors the buffer into a chosen TextView, as one 'x' per
 * character in password mode, and reports each change to an optional listener. onCreate(mode) must
 * run first, because it looks up the buttons that updateButtonLayout enables. An input field must
 * be set before keys are pressed, because the key handlers write to it. The mode decides whether
 * confirm acts as a confirm action, a decimal-point key, or is hidden.
 */
package hk.com.valvator.common;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

public class CommonNumberPad {

	private Button btnNum0;
	private Button btnNum1;
	private Button btnNum2;
	private Button btnNum3;
	private Button btnNum4;
	private Button btnNum5;
	private Button btnNum6;
	private Button btnNum7;
	private Button btnNum8;
	private Button btnNum9;
	private Button btnNumConfirm;
	private Button btnNumDelete;

	/**
	 * Digit keeps confirm as a confirm action; Decimal turns it into a key that appends its own
	 * label; NoConfirm hides it.
	 */
	public enum InputMode {Digit, Decimal, NoConfirm};
	Activity activity = null;

	public CommonNumberPad(Activity activity) {
		this.activity = activity;
	}

	private TextView lblInputField;
	/**
	 * Only read in Decimal mode, where it decides whether the decimal key can be enabled.
	 */
	private boolean mAllowDecimal = false;
	private boolean mIsPassword = false;
	private String mInputString = null;

	private OnClickListener mNumberClickListener = null;
	private OnClickListener confirmListener = null;
	private OnClickListener deleteListener = null;
	private InputMode mInputMode = InputMode.Digit;

	/**
	 * This field is static, so setMaxLength on one pad changes the limit for every pad.
	 */
	private static int MAX_INPUT_LENGTH = 9;

	public void onCreate(InputMode mode) {
		mInputMode = mode;

		btnNum1 = (Button) activity.findViewById(R.id.btnNum1);
		btnNum2 = (Button) activity.findViewById(R.id.btnNum2);
		btnNum3 = (Button) activity.findViewById(R.id.btnNum3);
		btnNum4 = (Button) activity.findViewById(R.id.btnNum4);
		btnNum5 = (Button) activity.findViewById(R.id.btnNum5);
		btnNum6 = (Button) activity.findViewById(R.id.btnNum6);
		btnNum7 = (Button) activity.findViewById(R.id.btnNum7);
		btnNum8 = (Button) activity.findViewById(R.id.btnNum8);
		btnNum9 = (Button) activity.findViewById(R.id.btnNum9);
		btnNum0 = (Button) activity.findViewById(R.id.btnNum0);
		btnNumConfirm = (Button) activity.findViewById(R.id.btnNumConfirm);
		// Confirm and delete start disabled until the buffer has content.
		btnNumConfirm.setEnabled(false);
		btnNumDelete = (Button) activity.findViewById(R.id.btnNumDelete);
		btnNumDelete.setEnabled(false);

		// --------------------------------------------------------------------------------------------
		mNumberClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean valid = false;

				Button caller = (Button) v;
				// The appended text is the button's own label, so one listener serves every digit
				// and, in Decimal mode, the decimal key.
				String pressed = caller.getText().toString();

				// append the pressed key while below the maximum length
				if (CUtil.isEmpty(mInputString)) {
					valid = true;
					mInputString = pressed;
				} else if (mInputString.length() < MAX_INPUT_LENGTH) {
					valid = true;
					mInputString = mInputString + pressed;
				}

				if (valid) {
					if (mIsPassword)
						lblInputField.setText(CUtil.repeatChar('x', mInputString.length()));
					else 
						lblInputField.setText(mInputString);

					updateButtonLayout();

					if (mFieldValueChangedListener != null) {
						mFieldValueChangedListener.fieldValueChanged(mInputString);
					}
				}
			}
		};

		btnNum1.setOnClickListener(mNumberClickListener);
		btnNum2.setOnClickListener(mNumberClickListener);
		btnNum3.setOnClickListener(mNumberClickListener);
		btnNum4.setOnClickListener(mNumberClickListener);
		btnNum5.setOnClickListener(mNumberClickListener);
		btnNum6.setOnClickListener(mNumberClickListener);
		btnNum7.setOnClickListener(mNumberClickListener);
		btnNum8.setOnClickListener(mNumberClickListener);
		btnNum9.setOnClickListener(mNumberClickListener);
		btnNum0.setOnClickListener(mNumberClickListener);
		if (mInputMode == InputMode.Decimal) {
			btnNumConfirm.setTextColor(0xff000000);
			btnNumConfirm.setText(R.string.decimal);
			// In Decimal mode the confirm button shares the digit listener, so pressing it appends
			// its label instead of confirming.
			btnNumConfirm.setOnClickListener(mNumberClickListener);
		} else {
			if (mInputMode == InputMode.NoConfirm) {
				btnNumConfirm.setVisibility(Button.GONE);
				
				// Requires btnNum0 to be laid out in a TableRow. Spanning two columns fills the
				// space left by the hidden confirm button.
				TableRow.LayoutParams params = (android.widget.TableRow.LayoutParams)btnNum0.getLayoutParams();
			    params.span = 2;
			    btnNum0.setLayoutParams(params);
			} else {
				btnNumConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only Digit mode routes confirm presses to the external confirm listener.
						numberPadComfirmClicked(v);
					}
				});
			}
		}
		
		btnNumDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty buffer a press does nothing at all, not even calling the external
				// delete listener.
				if (!CUtil.isEmpty(mInputString)) {
					if(mInputString.length() > 0){
						mInputString = mInputString.substring(0, mInputString.length() - 1);
						
						if (mIsPassword)
							lblInputField.setText(CUtil.repeatChar('x', mInputString.length()));
						else 
							lblInputField.setText(mInputString);
						
						updateButtonLayout();

						if (mFieldValueChangedListener != null) {
							mFieldValueChangedListener.fieldValueChanged(mInputString);
						}
						
						// The external delete listener runs only after the buffer, label, button
						// states and change listener have been updated.
						numberPadDeleteClicked(v);
					}
				}
			}
		});
	}

	// --------------------------------------------------------------------------------------------
	private FieldValueChangedListener mFieldValueChangedListener;

	public interface FieldValueChangedListener {
		public void fieldValueChanged(String result);
	}

	public void setFieldValueChangedListener(FieldValueChangedListener listener) {
		this.mFieldValueChangedListener = listener;
	}

	public void removeFieldValueChangedListener() {
		this.mFieldValueChangedListener = null;
	}

	// --------------------------------------------------------------------------------------------
	public void setInputField(TextView inputView) {
		// Decimal input is allowed exactly when the pad was created in Decimal mode.
		setInputField(inputView, (mInputMode == InputMode.Decimal));
	}

	public void setInputField(TextView inputView, boolean allowDecimal) {
		lblInputField = inputView;
		mAllowDecimal = allowDecimal;
		mIsPassword = false;
		// The field's current text becomes the starting buffer, so existing content can be
		// extended or deleted.
		mInputString = lblInputField.getText().toString();
		updateButtonLayout();
	}
	
	public void setInputFieldAsPassword(TextView inputView, String value) {
		lblInputField = inputView;
		mAllowDecimal = false;
		mIsPassword = true;
		mInputString = value;
		// A null value shows an empty mask.
		lblInputField.setText(CUtil.repeatChar('x', (value != null) ? (value.length()) : 0));
		updateButtonLayout();
	}

	public void clearNumberInputValue() {
		mInputString = CCfg.EMPTY_STRING;
		// Needs an earlier setInputField call; otherwise lblInputField is null.
		lblInputField.setText(mInputString);
		updateButtonLayout();
		if (mFieldValueChangedListener != null) {
			mFieldValueChangedListener.fieldValueChanged(mInputString);
		}
	}
	
	public void setMaxLength(int max) {
		// Takes effect on the next key press; a buffer that is already longer is not shortened.
		MAX_INPUT_LENGTH = max;
	}

	public String getNumberInputValue() {
		return mInputString;
	}

	public void setConfirmListener(OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}
	
	public void setDeleteListener(OnClickListener deleteListener) {
		this.deleteListener = deleteListener;
	}
	
	public void numberPadComfirmClicked(View v) {
		if (confirmListener != null)
			confirmListener.onClick(v);
	}
	
	public void numberPadDeleteClicked(View v) {
		if (deleteListener != null)
			deleteListener.onClick(v);
	}
	
	/**
	 * Only replaces the buffer. The label, button states and change listener are not updated until
	 * the next key or delete.
	 */
	public void setNumberInputValue(String mInputString) {
		this.mInputString = mInputString;
	}

	// --------------------------------------------------------------------------------------------
	private void updateButtonLayout() {
		if (CUtil.isEmpty(mInputString)) {
			btnNumConfirm.setEnabled(false);
			btnNumDelete.setEnabled(false);
		} else {
			// enable comfirm button if decimal is allowed and no decimal point
			// one confirm button will be used as decimal point
			if (mInputMode == InputMode.Decimal) {
				// The decimal key stays usable until the buffer contains '.': "12" enables it and
				// "12.5" disables it. With mAllowDecimal false it is never enabled.
				btnNumConfirm.setEnabled(mAllowDecimal && -1 == mInputString.indexOf('.'));
				btnNumDelete.setEnabled(true);
			} else {
				btnNumConfirm.setEnabled(true);
				btnNumDelete.setEnabled(true);
			}
		}
	}
}
