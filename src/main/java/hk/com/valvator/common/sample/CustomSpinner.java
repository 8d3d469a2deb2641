package hk.com.valvator.common.sample;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that can report every selection, also one that picks the item already selected,
 * which a plain OnItemSelectedListener never hears about.
 */
public class CustomSpinner extends Spinner {

	private OnItemSelectedListener mEvenIfUnchangedListener = null;

	public CustomSpinner(Context context) {
		super(context);
	}

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The listener is called from setSelection, so both a pick in the drop-down and a call from
	 * code reach it at once, whether or not the position changes. It is not called when the
	 * spinner selects its first item on layout.
	 */
	public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener listener) {
		mEvenIfUnchangedListener = listener;
	}

	@Override
	public void setSelection(int position) {
		// The animate form lays the selection out at once, so getSelectedItem() already returns
		// the new item when the listener runs.
		setSelection(position, false);
	}

	@Override
	public void setSelection(int position, boolean animate) {
		super.setSelection(position, animate);
		if (mEvenIfUnchangedListener != null) {
			mEvenIfUnchangedListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
		}
	}
}
