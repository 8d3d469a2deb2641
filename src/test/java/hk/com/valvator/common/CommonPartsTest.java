/*
 * Robolectric tests for shared app parts: a service and activity pair that sends a sign-in request
 * to the Gateway web service and back, the number pad as a view helper and as an activity in its
 * Digit, Decimal and NoConfirm modes, the message and progress dialogs, and the check-in database.
 * Small subclasses declared here fill in the abstract hooks. waitFor polls and runs main-looper
 * work so that messages posted across threads get delivered. press clicks buttons by id, in order.
 */
package hk.com.valvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import hk.com.valvator.common.db.CommonDataBase;
import hk.com.valvator.common.db.CommonTable;
import hk.com.valvator.common.db.SampleStruct;
import hk.com.valvator.common.view.ProgressDialogFactory;
import hk.com.valvator.common.web.JWebService;
import stub.gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class CommonPartsTest {
    /**
     * Request code the activity sends; the test expects it back as the first part of the reply.
     */
    static final int SIGN_IN = 10;

    /**
     * Service side of the round trip. The test expects an activity message to reach
     * ASConnectionHandleMessage, the web request started there to run executeRequest, and the
     * request's result to arrive at ServiceHandleWebMessage.
     */
    public static class PairService extends CommonService {
        String session;
        public boolean ServiceHandleWebMessage(Message msg) {
            // An arg1 of 0 sends the session; any other value sends "failed " and the number, so 3
            // gives "failed 3".
            sendMsgToActivity(msg.what, msg.arg1 == 0 ? session : "failed " + msg.arg1);
            return true;
        }
        public boolean ASConnectionHandleMessage(Message msg) {
            requestWebService(msg.what);
            return true;
        }
        public boolean executeRequest(int request) throws Exception {
            JWebService ws = new JWebService();
            ws.SetwsTarget(JWebService.WSTarget.HK);
            session = ws.Authenticate("alice@demo", "alice123");
            // Success means a non-empty session, as Authenticate returns "" for a refused login
            // (see JWebServiceTest).
            return !session.isEmpty();
        }
        public boolean renewSession() {
            return false;
        }
    }

    public static class PairActivity extends CommonActivity {
        String reply;
        public boolean ActivityHandleWebMessage(Message msg) {
            return false;
        }
        public boolean ASConnectionHandleMessage(Message msg) {
            // The reply is the code, a colon, then the bundle string under "Key", so a sign-in
            // reply reads "10:" followed by the session.
            reply = msg.what + ":" + msg.getData().getString("Key");
            return true;
        }
        public Class getServiceClass() {
            // Names the service that the test expects the activity to start and bind.
            return PairService.class;
        }
        public boolean executeRequest(int request) {
            return false;
        }
        public boolean renewSession() {
            return false;
        }
        void send(int action) {
            sendMsgToService(action);
        }
    }

    /**
     * Activity form of the pad: the "mode" extra picks the InputMode, and the presence of "pin"
     * makes the field masked.
     */
    public static class PadActivity extends NumberPadActivity {
        TextView field;
        boolean confirmed;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // InputMode.valueOf throws IllegalArgumentException for a string that is not a
            // constant name, and NullPointerException when "mode" is missing.
            setContentView(R.layout.userctrl_number_pad_cross2, InputMode.valueOf(getIntent().getStringExtra("mode")));
            field = new TextView(this);
            if (getIntent().hasExtra("pin")) {
                setInputFieldAsPassword(field, getIntent().getStringExtra("pin"));
            } else {
                setInputField(field);
            }
        }
        @Override
        protected void numberPadComfirmClicked() {
            // A confirm counts only when some digits were entered.
            confirmed = getNumberInputValue().length() > 0;
        }
    }

    /**
     * Polls up to 1000 times, sleeping 10 ms and running pending main-looper tasks each time, so
     * it waits about ten seconds at most; the final assert fails the test if the condition never
     * held.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Clicks the views in the order given, looked up in the activity's current content view, so
     * changing the layout changes which buttons are hit.
     */
    private static void press(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    @Test
    public void serviceRunsWebRequestForBoundActivity() throws Exception {
        Gateway.start();
        Gateway.reset();
        Application app = RuntimeEnvironment.getApplication();
        PairService service = Robolectric.buildService(PairService.class).create().get();
        // Registers the service's binder with the shadow application, so the activity's bind
        // connects to this instance, whose session field the test reads later.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PairService.class),
                service.onBind(null));
        PairActivity activity = Robolectric.buildActivity(PairActivity.class).setup().get();
        // Runs the main-thread work queued during setup before checking which service the activity
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PairService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        activity.send(SIGN_IN);
        // The reply comes only after the web request finishes, so the test polls instead of
        // asserting at once.
        waitFor(() -> activity.reply != null);
        assertEquals(SIGN_IN + ":" + service.session, activity.reply);
        assertFalse(service.session.isEmpty());
    }

    @Test
    public void numberPadTypesInEachMode() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setContentView(R.layout.userctrl_number_pad);
        TextView field = new TextView(a);
        CommonNumberPad digit = new CommonNumberPad(a);
        digit.onCreate(CommonNumberPad.InputMode.Digit);
        digit.setMaxLength(3);
        // The second argument seeds the value. With "1" present and a maximum length of 3,
        // pressing 2, 3 and 4 keeps "123" and drops the 4, and the field shows one x per digit.
        digit.setInputFieldAsPassword(field, "1");
        AtomicReference<String> confirmed = new AtomicReference<>();
        digit.setConfirmListener(v -> confirmed.set(digit.getNumberInputValue()));
        press(a, R.id.btnNum2, R.id.btnNum3, R.id.btnNum4, R.id.btnNumConfirm);
        assertEquals("xxx", field.getText().toString());
        assertEquals("123", confirmed.get());
        // Delete removes the last digit, so "123" becomes "12".
        press(a, R.id.btnNumDelete);
        assertEquals("12", digit.getNumberInputValue());
        digit.setMaxLength(9);

        // Each pad is bound to a freshly set layout, since press looks buttons up in the
        // activity's current content view.
        a.setContentView(R.layout.userctrl_number_pad);
        CommonNumberPad pad = new CommonNumberPad(a);
        pad.onCreate(CommonNumberPad.InputMode.Decimal);
        field.setText("");
        pad.setInputField(field);
        // In Decimal mode the confirm key types the point, so 7, confirm, 5 gives "7.5", and the
        // key is disabled once a point is there.
        press(a, R.id.btnNum7, R.id.btnNumConfirm, R.id.btnNum5);
        assertEquals("7.5", field.getText().toString());
        assertFalse(a.findViewById(R.id.btnNumConfirm).isEnabled());

        a.setContentView(R.layout.userctrl_number_pad);
        pad = new CommonNumberPad(a);
        pad.onCreate(CommonNumberPad.InputMode.NoConfirm);
        // The field still holds "7.5", and the test expects the new pad to start from that text,
        // so pressing 0 gives "7.50".
        pad.setInputField(field);
        press(a, R.id.btnNum0);
        assertEquals("7.50", pad.getNumberInputValue());
        assertEquals(View.GONE, a.findViewById(R.id.btnNumConfirm).getVisibility());
        // With no confirm key, the 0 key is expected to span two table columns.
        assertEquals(2, ((TableRow.LayoutParams) a.findViewById(R.id.btnNum0).getLayoutParams()).span);
    }

    @Test
    public void numberPadActivityTypesInEachMode() {
        Intent intent = new Intent().putExtra("mode", "Digit").putExtra("pin", "");
        PadActivity digit = Robolectric.buildActivity(PadActivity.class, intent).setup().get();
        // Ten presses of 8 leave nine digits, so the test expects nine as the limit when none is
        // set.
        for (int i = 0; i < 10; i++) {
            press(digit, R.id.btnNum8);
        }
        press(digit, R.id.btnNumConfirm);
        assertEquals("xxxxxxxxx", digit.field.getText().toString());
        assertEquals("888888888", digit.getNumberInputValue());
        assertTrue(digit.confirmed);

        PadActivity decimal = Robolectric.buildActivity(PadActivity.class,
                new Intent().putExtra("mode", "Decimal")).setup().get();
        press(decimal, R.id.btnNum3, R.id.btnNumConfirm, R.id.btnNum1);
        assertFalse(decimal.findViewById(R.id.btnNumConfirm).isEnabled());
        // Typing 3, point, 1 gives "3.1"; delete takes the 1 and leaves "3.".
        press(decimal, R.id.btnNumDelete);
        assertEquals("3.", decimal.field.getText().toString());

        PadActivity noConfirm = Robolectric.buildActivity(PadActivity.class,
                new Intent().putExtra("mode", "NoConfirm")).setup().get();
        press(noConfirm, R.id.btnNum4, R.id.btnNum0);
        assertEquals("40", noConfirm.field.getText().toString());
        assertEquals(View.GONE, noConfirm.findViewById(R.id.btnNumConfirm).getVisibility());
    }

    @Test
    public void messageAndProgressDialogs() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> cancelled = new AtomicReference<>();
        // Only cancel gets a listener here; the confirm click is expected to close the dialog by
        // itself.
        MessageDialog message = new MessageDialog(a, "Alert", "10:15", "AB1234", null, null,
                v -> cancelled.set("cancel"));
        message.show();
        assertEquals("AB1234", ((TextView) message.findViewById(R.id.lblLicenseNo)).getText().toString());
        assertEquals(View.GONE, message.findViewById(R.id.lblMessage).getVisibility());
        message.findViewById(R.id.btnCancel).performClick();
        assertEquals("cancel", cancelled.get());
        message.findViewById(R.id.btnConfirm).performClick();
        assertFalse(message.isShowing());

        // Each progress dialog gets an Integer id. The ids must differ, so that dismissing one
        // leaves the other showing.
        Integer first = ProgressDialogFactory.createAndShowProgressDialog(a, "Loading", true);
        ProgressDialog firstDialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        Integer second = ProgressDialogFactory.createAndShowProgressDialog(a, R.string.decimal);
        assertNotEquals(first, second);
        AtomicReference<ProgressDialog> consumed = new AtomicReference<>();
        // The callback is not expected at once, so the test polls until it holds a showing dialog.
        ProgressDialogFactory.consumeProgressDialog(a, second, consumed::set);
        waitFor(() -> consumed.get() != null && consumed.get().isShowing());
        ProgressDialogFactory.dismissProgressDialog(a, second);
        waitFor(() -> !consumed.get().isShowing());
        assertTrue(firstDialog.isShowing());
        // With true, the dismissal is checked straight after the call, without polling.
        ProgressDialogFactory.dismissProgressDialog(a, first, true);
        assertFalse(firstDialog.isShowing());
    }

    @Test
    public void checkInLogKeepsRows() {
        CommonDataBase db = new CommonDataBase(RuntimeEnvironment.getApplication());
        SampleStruct old = new SampleStruct("DEV1", "D001", "2024/01/02 08:00:00", 1200, 1, 0);
        // insert returns the new row id. It is kept on the object so that updateRecordByID can
        // find the row; both rows are expected to read as STATUS_EMPTY at first.
        old.ID = db.insert(old);
        long fresh = db.insert(new SampleStruct("DEV1", "D002", "2024/03/02 08:00:00", 1500, 1, 0));
        assertTrue(old.ID > 0 && fresh > old.ID);
        assertEquals(2, db.getRecordByStatus(SampleStruct.STATUS_EMPTY).size());

        old.EndMileage = 1288;
        old.Status = SampleStruct.STATUS_ACTIVE;
        // updateRecordByID returns the count of rows changed, which is 1 for the matched ID.
        assertEquals(1, db.updateRecordByID(old));
        List<SampleStruct> active = db.getRecordByStatus(SampleStruct.STATUS_ACTIVE);
        assertEquals(1, active.size());
        assertEquals("D001", active.get(0).DriverID);
        assertEquals(1288, active.get(0).EndMileage);

        // Only the older row is both active and before the cutoff, so one row goes; the newer row,
        // still empty, stays.
        assertEquals(1, db.removeExpireRecord("2024/02/01", SampleStruct.STATUS_ACTIVE));
        CommonTable table = new CommonTable();
        assertEquals("D002", table.GetRecordByID(db, fresh).DriverID);
        assertEquals(1, table.RemoveRecordByID(db, fresh));
        // After both removals the table is expected to hold no rows.
        assertEquals(0, table.GetRecordDetailList(db).size());
    }
}
