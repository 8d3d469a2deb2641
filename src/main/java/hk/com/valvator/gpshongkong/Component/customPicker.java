/*
 * A compound view that inflates dialog_custom_picker and shows a two-digit number, with plus and
 * minus buttons that step it by 1 within the range limit2 to limit1, 0 to 23 by default. The value
 * is kept only as the TextView's text: setTime formats it and getTime parses it back.
 */
package hk.com.valvator.gpshongkong.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.valvator.gpshongkong.R;

public class customPicker extends RelativeLayout{
	TextView   dvrPlaybackST;
	/**
	 * limit1 is the upper bound for the plus button and limit2 is the lower bound for the minus
	 * button.
	 */
	int limit1=23;
	int limit2=0;
	
	Button     pickerAdd,pickerMinus;
	
	public customPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * The maximum comes first. The shown value is not clamped to the new range.
	 */
	public void setlimit(int Limit1,int Limit2){
		this.limit1=Limit1;
		this.limit2=Limit2;
	}

	public void init(Context context, AttributeSet attrs){
		inflate(context, R.layout.dialog_custom_picker, this);
		
		pickerAdd   = (Button)   findViewById(R.id.pickerAdd);
		pickerMinus = (Button)   findViewById(R.id.pickerMinus);
	    dvrPlaybackST = (TextView) findViewById(R.id.dvrPlaybackST);
	    
	    // Must come after the findViewById calls, because setTime writes to dvrPlaybackST; the
	    // picker starts at "00".
	    this.setTime(0);

        
        pickerAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At limit1, for example 23, pressing plus leaves the value unchanged.
				if(getTime()<limit1){
					setTime(getTime()+1);
				}
			}
		});
        pickerMinus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getTime()>limit2){
					setTime(getTime()-1);
				}
			}
		});

	}
	
	public void setTime(int Time){
	    // Pads single digits: 5 shows as "05" and 12 as "12".
	    dvrPlaybackST.setText(Time>9?""+Time:"0"+Time);
	}
	
	public int getTime(){
		// parseInt turns "05" back into 5, so the padding round-trips.
		return Integer.parseInt(dvrPlaybackST.getText().toString());
	}
}
