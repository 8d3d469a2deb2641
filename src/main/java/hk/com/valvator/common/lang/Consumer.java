/*
 * Single-method callback taking one value; ProgressDialogFactory hands it a shown dialog on the UI
 * thread.
 */
package hk.com.valvator.common.lang;

public interface Consumer<T> {
    /**
     * consumeProgressDialog calls this at most once per request, and only if the dialog is shown
     * before a dismissal for its key begins.
     */
    void apply(T object);
}
