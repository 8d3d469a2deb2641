/*
 * Builds a full-width, untitled dialog that shows an icon, a title, a time, a scrollable main text
 * and an optional second text, with a confirm button and an optional cancel button. The caller
 * supplies both click listeners. A null confirm listener makes the button just close the dialog. A
 * null cancel listener hides the cancel button.
 */
package hk.com.valvator.common;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MessageDialog extends Dialog {

	private ImageView imgIcon;
	private TextView lblTitle;
	private TextView lblTime;
	private TextView lblLicenseNo;
	private TextView lblMessage;
	private Button btnConfirm;
	private Button btnCancel;

	public MessageDialog(Context context, String Title, String szTime,
			String Content, String subContent, android.view.View.OnClickListener confirmListener, android.view.View.OnClickListener cancelListener) {

		super(context, R.style.PullMessageDialog);
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pull_message);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// Applied after the content is set so the dialog spans the screen width while its height
		// follows the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// Only taps outside are blocked; the back key can still cancel, since cancelability is
		// left at the Dialog default.
		setCanceledOnTouchOutside(false);

		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		imgIcon.setImageResource(R.drawable.message_read);
		lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblTitle.setText(Title);
		lblTime = (TextView) findViewById(R.id.lblTime);
		lblTime.setText(szTime);
		lblLicenseNo = (TextView) findViewById(R.id.lblLicenseNo);
		lblLicenseNo.setText(Content);
		lblLicenseNo.setMovementMethod(new ScrollingMovementMethod());
		lblMessage = (TextView) findViewById(R.id.lblMessage);
		// Only null hides the second text. GONE also frees its space, while an empty string would
		// leave a visible blank view.
		if (subContent != null){
			lblMessage.setText(subContent);
			lblMessage.setMovementMethod(new ScrollingMovementMethod());
		}else{
			lblMessage.setVisibility(View.GONE);
		}

		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		
		// A caller's listener replaces the default dismissal, so that listener must call dismiss
		// itself if the dialog should close.
		if (confirmListener != null){
			btnConfirm.setOnClickListener(confirmListener);
		}else{
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
		if (cancelListener != null){
			btnCancel.setOnClickListener(cancelListener);
		}else{
			btnCancel.setVisibility(View.GONE);
		}

	}

	@Override
	public void dismiss(){
		super.dismiss();
	}
}
