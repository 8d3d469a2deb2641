/*
 * Abstract base activity that runs an on-screen numeric keypad writing into a TextView chosen by a
 * subclass. A subclass must call setContentView(layout, mode) first to wire the buttons, then
 * setInputField or setInputFieldAsPassword before any key is pressed, because the handlers write
 * to that view. Each accepted key press updates mInputString, redraws the view (as x's in password
 * mode), re-enables or disables confirm and delete through updateButtonLayout, and reports the new
 * value to the optional listener. The mode decides whether the confirm key types a decimal point,
 * is hidden, or calls the numberPadComfirmClicked hook.
 */
package hk.com.valvator.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

public abstract class NumberPadActivity extends Activity {

	public interface FieldValueChangedListener {
		public void fieldValueChanged(String newValue);
	};

	protected enum InputMode {
		Digit, Decimal, NoConfirm
	};

	/**
	 * The length is checked before appending, so the value can reach exactly 9 characters. At
	 * length 8 one more key is accepted, and at 9 every further press is ignored.
	 */
	private static final int MAX_INPUT_LENGTH = 9;

	private Button btnNum1;
	private Button btnNum2;
	private Button btnNum3;
	private Button btnNum4;
	private Button btnNum5;
	private Button btnNum6;
	private Button btnNum7;
	private Button btnNum8;
	private Button btnNum9;
	private Button btnNumDelete;
	private Button btnNum0;
	private Button btnNumConfirm;
	private TextView lblInputField;

	private boolean mAllowDecimal = false;
	private boolean mIsPassword = false;
	private String mInputString = null;
	private View.OnClickListener mNumberClickListener = null;
	private FieldValueChangedListener mFieldValueChangedListener;
	private InputMode mInputMode = InputMode.Digit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must be used instead of the plain setContentView, since only this overload finds the buttons
	 * and stores the mode. Confirm and delete start disabled until a value exists.
	 */
	public void setContentView(int layoutResID, InputMode mode) {
		super.setContentView(layoutResID);
		mInputMode = mode;

		btnNum1 = (Button) findViewById(R.id.btnNum1);
		btnNum2 = (Button) findViewById(R.id.btnNum2);
		btnNum3 = (Button) findViewById(R.id.btnNum3);
		btnNum4 = (Button) findViewById(R.id.btnNum4);
		btnNum5 = (Button) findViewById(R.id.btnNum5);
		btnNum6 = (Button) findViewById(R.id.btnNum6);
		btnNum7 = (Button) findViewById(R.id.btnNum7);
		btnNum8 = (Button) findViewById(R.id.btnNum8);
		btnNum9 = (Button) findViewById(R.id.btnNum9);
		btnNum0 = (Button) findViewById(R.id.btnNum0);
		btnNumConfirm = (Button) findViewById(R.id.btnNumConfirm);
		btnNumConfirm.setEnabled(false);
		btnNumDelete = (Button) findViewById(R.id.btnNumDelete);
		btnNumDelete.setEnabled(false);

		mNumberClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean valid = false;
				Button caller = (Button) v;
				String pressed = caller.getText().toString();
				// An empty value is replaced by the pressed label rather than appended to.
				// Otherwise the label is appended while under the limit. For example, "12345678"
				// plus "9" gives "123456789", and the next press changes nothing and triggers no
				// callback.
				if (CUtil.isEmpty(mInputString)) {
					valid = true;
					mInputString = pressed;
				} else {
					if (mInputString.length() < MAX_INPUT_LENGTH) {
						valid = true;
						mInputString += pressed;
					}
				}
				if (valid) {
					// The real digits stay in mInputString; the view only shows as many x's as
					// there are characters.
					if (mIsPassword){
						lblInputField.setText(CUtil.repeatChar('x', mInputString.length()));
					}else{
						lblInputField.setText(mInputString);
					}
					
					updateButtonLayout();
					if (mFieldValueChangedListener != null) {
						mFieldValueChangedListener
								.fieldValueChanged(mInputString);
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

		// In Decimal mode the confirm key is relabeled and shares the digit listener, so its label
		// is appended like a digit. updateButtonLayout keeps it disabled on an empty value or once
		// a '.' is present.
		if (mInputMode == InputMode.Decimal) {
			btnNumConfirm.setTextColor(Color.BLACK);
			btnNumConfirm.setText(R.string.decimal);
			btnNumConfirm.setOnClickListener(mNumberClickListener);
		} else if (mInputMode == InputMode.NoConfirm) {
			btnNumConfirm.setVisibility(View.GONE);
			
			// This cast needs btnNum0 to sit in a TableRow. Spanning two columns fills the gap
			// left by the hidden confirm key.
			TableRow.LayoutParams params = (TableRow.LayoutParams)btnNum0.getLayoutParams();
			params.span = 2;
			btnNum0.setLayoutParams(params);
		} else {
			btnNumConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					numberPadComfirmClicked();
				}
			});
		}

		btnNumDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the last character, for example "123" becomes "12". On an empty value
				// nothing changes and no callback fires.
				if (!CUtil.isEmpty(mInputString) && mInputString.length() > 0) {
					mInputString = mInputString.substring(0,
							mInputString.length() - 1);
					if (mIsPassword){
						lblInputField.setText(CUtil.repeatChar('x', mInputString.length()));
					}else{
						lblInputField.setText(mInputString);
					}
					updateButtonLayout();
					if (mFieldValueChangedListener != null) {
						mFieldValueChangedListener
								.fieldValueChanged(mInputString);
					}
				}
			}

		});
	}

	public void setFieldValueChangedListener(FieldValueChangedListener listener) {
		mFieldValueChangedListener = listener;
	}
	
	public void removeFieldValueChangedListener() {
		mFieldValueChangedListener = null;
	}

	protected void numberPadComfirmClicked() {
	}

	protected void setInputField(TextView inputView) {
		// Decimal input is allowed exactly when the mode set by setContentView is Decimal.
		setInputField(inputView, mInputMode == InputMode.Decimal ? true : false);
	}

	protected void setInputField(TextView inputView, boolean allowDecimal) {
		lblInputField = inputView;
		mAllowDecimal = allowDecimal;
		mIsPassword = false;
		// The value starts from the view's current text, so editing continues from whatever is
		// shown.
		mInputString = lblInputField.getText().toString();
		updateButtonLayout();
	}
	
	protected void setInputFieldAsPassword(TextView inputView, String value) {
		lblInputField = inputView;
		mAllowDecimal = false;
		mIsPassword = true;
		// The secret value is kept apart from the view. A null value displays no x's, and decimal
		// input is always off here.
		mInputString = value;
		lblInputField.setText(CUtil.repeatChar('x', value != null ? value.length() : 0));
		updateButtonLayout();
	}

	/**
	 * Notifies the listener with "" even when the value was already empty.
	 */
	protected void clearNumberInputValue() {
		mInputString = "";
		lblInputField.setText(mInputString);
		updateButtonLayout();
		if (mFieldValueChangedListener != null) {
			mFieldValueChangedListener.fieldValueChanged(mInputString);
		}
	}

	protected String getNumberInputValue() {
		return mInputString;
	}

	/**
	 * An empty value disables both keys. In Decimal mode delete is enabled, but confirm is enabled
	 * only if decimals are allowed and no '.' exists yet: "12" enables it, "12.5" does not. In
	 * other modes both keys are enabled.
	 */
	private void updateButtonLayout() {
		if (CUtil.isEmpty(mInputString)) {
			btnNumConfirm.setEnabled(false);
			btnNumDelete.setEnabled(false);
		} else {
			if (mInputMode == InputMode.Decimal) {
				btnNumConfirm.setEnabled(mAllowDecimal == true
						&& mInputString.indexOf('.') == -1);
				btnNumDelete.setEnabled(true);
			} else {
				btnNumConfirm.setEnabled(true);
				btnNumDelete.setEnabled(true);
			}
		}
	}
}
