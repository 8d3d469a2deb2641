package hk.com.valvator.common.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import hk.com.valvator.common.CCfg;
import hk.com.valvator.common.CUtil;
import hk.com.valvator.common.lang.Consumer;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Helpful tool to create and dismiss ProgressDialog.
 */
public class ProgressDialogFactory {

    private final static ConcurrentHashMap<Integer, ProgressDialog> progressDialogMap;
    private final static Set<Integer> pendingKeys;
    private final static Set<Integer> dismissingKeys;

    static {
        progressDialogMap = new ConcurrentHashMap<Integer, ProgressDialog>();
        pendingKeys = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
        dismissingKeys = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    }
    /**
     * Returns an id no other open dialog uses, and reserves it in pendingKeys before any dialog
     * exists. That way dismiss or consume can be called right away. The unlocked pre-scan only
     * shortens the time spent under the lock. Uniqueness comes from the locked loop, which never
     * hands out -1. Example: with pendingKeys {0,1,3} the result is 2.
     */
    private static Integer getNewId() {
        int i = 0;
        for (; pendingKeys.contains(i); i++);
        synchronized (ProgressDialogFactory.class) {
            for (; pendingKeys.contains(i) || i == -1; i++);
            pendingKeys.add(i);
        }
        return i;
    }

    /**
     * Asynchronously create a ProgressDialog and show it.
     *
     * @param activity The activity which will contain the ProgressDialog.
     * @param msg A message to show. Can be either a String or an Integer (the id of a String resource)
     */
    public static Integer createAndShowProgressDialog(final Activity activity,
                                                      final Object msg, boolean wait) {
        return createAndShowProgressDialog(activity, msg, false, null, wait);
    }

    /**
     * Asynchronously create a ProgressDialog and show it.
     *
     * @param activity The activity which will contain the ProgressDialog.
     * @param msg A message to show. Can be either a String or an Integer (the id of a String
     *  resource)
     */
    public static Integer createAndShowProgressDialog(final Activity activity,
                                                      final Object msg) {
        return createAndShowProgressDialog(activity, msg, false, null);
    }

    /**
     * Asynchronously create a ProgressDialog and show it.
     *
     * @param activity The activity which will contain the ProgressDialog.
     * @param msg A message to show. Can be either a String or an Integer (the id of a String
     *  resource)
     * @param cancelable  Whether the user should be able to cancel the dialog (usually by pressing
     *  the back key).
     * @param onCancelListener A listener to call if the dialog is cancelled.
     */
    public static Integer createAndShowProgressDialog(final Activity activity,
                                                      final Object msg,
                                                      final boolean cancelable,
                                                      final DialogInterface.OnCancelListener onCancelListener) {
        return createAndShowProgressDialog(activity, msg, cancelable, onCancelListener, false);
    }

    /**
     * Asynchronously create a ProgressDialog and show it.
     *
     * @param activity The activity which will contain the ProgressDialog.
     * @param msg A message to show. Can be either a String or an Integer (the id of a String
     *  resource)
     * @param cancelable  Whether the user should be able to cancel the dialog (usually by pressing
     *  the back key).
     * @param onCancelListener A listener to call if the dialog is cancelled.
     * @param wait Whether to return only after the dialog has been shown.
     */
    public static Integer createAndShowProgressDialog(final Activity activity,
                                                      final Object msg,
                                                      final boolean cancelable,
                                                      final DialogInterface.OnCancelListener onCancelListener,
                                                      boolean wait) {
        final Integer id = getNewId();
        // Used only when waiting. forkAndWait is given this flag, and action sets it last, after
        // the dialog is shown and stored in the map.
        final AtomicBoolean ready = new AtomicBoolean(!wait);
        boolean isUiThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        final Runnable action = new Runnable() {

            @Override
            public void run() {
                CharSequence string;
                // An Integer is read as a string resource id. Anything else goes through
                // toString(), so msg must not be null.
                if (msg instanceof Integer) {
                    string = activity.getString((Integer) msg);
                } else {
                    string = msg.toString();
                }
                // On large screens the whole message is drawn at 1.2 times its size.
                if ((activity.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) ==
                        Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    SpannableString ssmsg = new SpannableString(string);
                    ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);
                    string = ssmsg;
                }
                final ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("");
                progressDialog.setMessage(string);
                progressDialog.setCancelable(cancelable);
                progressDialog.setOnCancelListener(onCancelListener);
                progressDialog.show();
                // Stored only after show(). Dismiss and consume poll this map, so they only ever
                // see a dialog that has been shown.
                progressDialogMap.put(id, progressDialog);
                ready.set(true);
            }
        };
        // On the UI thread, runOnUiThread would run the action at once. Going through a background
        // thread posts it instead, so this call returns before the dialog is built.
        if (isUiThread && !wait) {
            CUtil.forkAndStart(new Runnable() {

                @Override
                public void run() {
                    activity.runOnUiThread(action);
                }

            });
        } else if (isUiThread) {
            // Running inline on the UI thread shows the dialog before returning, which is what
            // wait asks for.
            action.run();
        } else {
            if (wait) {
                // From a background thread with wait, the action is posted and ready tells when it
                // has finished.
                CUtil.forkAndWait(new Runnable() {

                    @Override
                    public void run() {
                        activity.runOnUiThread(action);
                    }

                }, ready, CCfg.ui_cycle_interval);
            } else {
                // From a background thread without wait, the action is posted and the id is
                // returned at once.
                activity.runOnUiThread(action);
            }
        }
        // The id is valid at once, even when its dialog has not been stored yet.
        return id;
    }

    /**
     * Asynchronously dismiss a ProgressDialog that was previously created through
     * createAndShowProgressDialog. If called with an id that was not created
     * through createAndShowProgressDialog (or was already dismissed), does nothing.
     *
     * @param activity The activity that contains the ProgressDialog.
     * @param key The id of the ProgressDialog, as returned by
     * createAndShowProgressDialog.
     */
    public static void dismissProgressDialog(final Activity activity,
                                                 final Integer key) {
        dismissProgressDialog(activity, key, false);
    }

    /**
     * Dismiss a ProgressDialog that was previously created through
     * createAndShowProgressDialog. If called with an id that was not created
     * through createAndShowProgressDialog (or was already dismissed), does nothing.
     *
     * @param activity The activity that contains the ProgressDialog.
     * @param key The id of the ProgressDialog, as returned by
     * createAndShowProgressDialog.
     * @param wait Wait on the calling thread until the dialog is available instead of
     * looking it up on a background thread.
     */
    public static void dismissProgressDialog(final Activity activity,
                                                 final Integer key, boolean wait) {
        // getNewId never returns -1, so -1 can stand for "no dialog" and is ignored.
        if (key == -1) {
            return;
        }
        Runnable action = null;
        // Holds the same lock as getNewId while checking whether the key is reserved.
        synchronized (ProgressDialogFactory.class) {
            if (pendingKeys.contains(key) && dismissingKeys.add(key)) {
                action = new Runnable() {

                    public void run() {
                        // Polls until createAndShowProgressDialog has stored the dialog, so a
                        // dismiss issued early still takes effect. An interrupt is printed and
                        // polling goes on.
                        final AtomicReference<ProgressDialog> dialog =
                                new AtomicReference<ProgressDialog>(progressDialogMap.remove(key));
                        while (dialog.get() == null) {
                            try {
                                Thread.sleep(CCfg.mixed_cycle_interval);
                                dialog.set(progressDialogMap.remove(key));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        activity.runOnUiThread(new Runnable() {

                            public void run() {
                                dialog.get().dismiss();
                                // The key is released only after dismiss() has run on the UI
                                // thread, so the id is not reused while the dialog is still on
                                // screen.
                                synchronized (ProgressDialogFactory.class) {
                                    pendingKeys.remove(key);
                                    dismissingKeys.remove(key);
                                }
                            }

                        });
                    }

                };
            }
        }
        if (action == null) {
            return;
        }
        // With wait, the polling blocks the calling thread, unless that is the UI thread and the
        // dialog is not stored yet. Otherwise it runs on a new background thread.
        if (wait && (Looper.getMainLooper().getThread() != Thread.currentThread()
                || progressDialogMap.containsKey(key))) {
            action.run();
        } else {
            CUtil.forkAndStart(action);
        }
    }

    /**
     * Asynchronously hand a ProgressDialog created through createAndShowProgressDialog
     * to the consumer on the UI thread, once it has been shown.
     */
    public static void consumeProgressDialog(final Activity activity,
                                                 final Integer key,
                                                 final Consumer<ProgressDialog> consumer) {
        // -1 is never issued by getNewId, so it is ignored here as well.
        if (key == -1) {
            return;
        }
        synchronized (ProgressDialogFactory.class) {
            if (pendingKeys.contains(key)) {
                CUtil.forkAndStart(new Runnable() {

                    public void run() {
                        // The dialog stays in the map, so it can still be dismissed by its key.
                        final AtomicReference<ProgressDialog> dialog =
                                new AtomicReference<ProgressDialog>(progressDialogMap.get(key));
                        while (dialog.get() == null && pendingKeys.contains(key)
                                && !dismissingKeys.contains(key)) {
                            try {
                                Thread.sleep(CCfg.mixed_cycle_interval);
                                dialog.set(progressDialogMap.get(key));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (dialog.get() == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {

                            public void run() {
                                // Runs on the UI thread, so the consumer may touch the dialog
                                // directly.
                                consumer.apply(dialog.get());
                            }

                        });
                    }

                });
            }
        }
    }
}
