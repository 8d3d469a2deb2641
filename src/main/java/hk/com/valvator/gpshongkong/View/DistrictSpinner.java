package hk.com.valvator.gpshongkong.View;

import android.content.Context;
import android.util.AttributeSet;

import hk.com.valvator.common.sample.CustomSpinner;

/**
 * District picker of the real-time tracking map. Picking the same district again must move the
 * map again, so it reports unchanged selections too (see CustomSpinner).
 */
public class DistrictSpinner extends CustomSpinner {

	public DistrictSpinner(Context context) {
		super(context);
	}

	public DistrictSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DistrictSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
