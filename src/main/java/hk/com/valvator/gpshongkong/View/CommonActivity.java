/*
 * Base activity supplying a shared loading dialog, a one-button message dialog, date formatting
 * helpers and a recurring job poll. The progress dialog is built lazily in the first onResume, so
 * callLoadingDialog does nothing before then; onDestroy dismisses it and stops the poll.
 * activeJoblist, when AppCfg.isMaintain is set, starts a handler loop that every 30 seconds
 * fetches job headers and trouble tickets on a background thread into static JWorker fields.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonActivity extends Activity {

	private ProgressDialog _oProgressDialogCommon = null;


	protected void onDestroy()
	{

        // Removing the runnable stops further rescheduling; a fetch thread already started still
        // runs to its end.
        jobsheetHandler.removeCallbacks(jobsheetRunnable);
        closeLoadingDialog();
        super.onDestroy();
	}

	protected void onResume()
	{
		// Built once per instance and reused on later resumes; the Loading text is enlarged 1.2
		// times by the span, and it cannot be cancelled by the user, only by closeLoadingDialog.
		if  (_oProgressDialogCommon == null)
		{
            SpannableString ssmsg = new SpannableString(getResources().getString(R.string.Loading));
            ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);

			_oProgressDialogCommon = new ProgressDialog(this);
			_oProgressDialogCommon.setCancelable(false);
			_oProgressDialogCommon.setTitle("");
			_oProgressDialogCommon.setMessage(ssmsg);
		}
		
		super.onResume();
	}

	public void callLoadingDialog()
	{
		// The isShowing checks make repeated show or close calls no-ops.
		if (_oProgressDialogCommon != null && ! _oProgressDialogCommon.isShowing())
			_oProgressDialogCommon.show();
	}

	public void closeLoadingDialog()
	{		
		if (_oProgressDialogCommon != null && _oProgressDialogCommon.isShowing())
			_oProgressDialogCommon.dismiss();
	}


	public Dialog createOneButtonDialog(Context ActivityThisContext, String message, final View.OnClickListener positiveButtonClicked)
	{
		// Reuses the yes/no layout with the negative button hidden; with cancelling and outside
		// touches disabled, only OK closes it, and the caller must still call show.
		final Dialog dialog = new Dialog(new ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog));

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_yes_no1);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		((TextView)dialog.findViewById(R.id.lblMessageFM)).setText(message);

		Button positive = (Button)dialog.findViewById(R.id.btnPositiveFM);
		positive.setText(R.string.OK);
		positive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener runs before the dialog is dismissed; a null listener just
				// dismisses.
				if (positiveButtonClicked != null)
					positiveButtonClicked.onClick(v);

				dialog.dismiss();
			}
		});

		((Button)dialog.findViewById(R.id.btnNegativeFM)).setVisibility(View.GONE);

		return dialog;
	}













    // current time as yyyy-MM-dd HH:mm:ss
    public String DateNowString (){

        // A fresh formatter per call, using the default locale and time zone.
        DateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd' 'HH:mm:ss");
        java.util.Calendar cal = java.util.Calendar.getInstance();

        return dateFormat.format(cal.getTime());

    }

    // current date as yyyy-MM-dd
    public String DateNowString2 (){

        DateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        java.util.Calendar cal = java.util.Calendar.getInstance();

        return dateFormat.format(cal.getTime());

    }



    /**
     * 将日期格式化成长时间格式字符串: yyyy-MM-dd HH:mm:ss
     */
    public String DateToString(java.util.Date date)
    {
        DateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd' 'HH:mm:ss");

        return dateFormat.format(date);
    }

    /**
     * 将字符串转为日期 ，格式: yyyy-MM-dd HH:mm:ss
     */
    public Date StringToDate (String date){

        Date date1;

        try
        {
            DateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd' 'HH:mm:ss");
            // DateFormat.parse reads from the start of the string, so text after a valid date and
            // time is ignored.
            date1 = dateFormat.parse (date);
        }
        catch (Exception e)
        {
            // Unparseable or null input yields the current time instead of an exception, so
            // callers cannot tell a failed parse from now.
            date1 = Calendar.getInstance().getTime();
        }

        return date1;
    }

    public void activeJoblist()
    {
        if(AppCfg.isMaintain){
            // First poll one second later; each call posts another chain, and onDestroy's
            // removeCallbacks clears them all.
            jobsheetHandler.postDelayed(jobsheetRunnable, 1000);
        }
    }



    /**
     * Created without a looper argument, so it is bound to the thread building the activity and
     * the runnable runs there.
     */
    private Handler jobsheetHandler = new Handler();
    private Runnable jobsheetRunnable = new Runnable() {
        @Override
        public void run() {
            // The web calls run on a new thread, and the next run is posted immediately, not after
            // this fetch ends, so slow fetches can overlap.
            new Thread(new Runnable() {
                @Override
                public void run() {

                CUtil.logdS("GetJobHeader", JWorker.AndroidID);

                    try {
                        // If the header call throws, the ticket call is skipped and both static
                        // arrays keep earlier values; if only the ticket call throws, the headers
                        // are already updated.
                        JWorker.jobHeaderArray = JWorker.WebService.GetJobHeader (JWorker.AndroidID).getJSONArray("GetJobHeaderResult");
                        JWorker.jobTroubleSheetArray = JWorker.WebService.GetTroubleTicket (JWorker.AndroidID).getJSONArray("GetTroubleTicketResult");

                    }catch (Exception e){
                        CUtil.logdS("GetJobHeader", e.toString());
                    }
                }
            }).start();
            jobsheetHandler.postDelayed(this, 30000);
        }
    };

}
