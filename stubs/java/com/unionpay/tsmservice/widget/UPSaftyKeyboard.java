// Stand-in for the UnionPay secure keyboard (com.unionpay.tsmservice.widget), which no registry
// serves: only the members that the app's UPSaftyKeyboard$1 (its message callback) uses, so that
// file compiles. Nothing in the app shows this keyboard.
package com.unionpay.tsmservice.widget;

public class UPSaftyKeyboard {
    public OnShowListener showListener;
    public OnHideListener hideListener;
    public OnEditorListener editorChangeListener;
    public int editorState;

    /** Called after the keyboard is hidden; this stand-in holds no state to release. */
    static void access$7000(UPSaftyKeyboard keyboard) {
    }

    public interface OnShowListener {
        void onShow();
    }

    public interface OnHideListener {
        void onHide();
    }

    public interface OnEditorListener {
        void onEditorChanged(int state);
    }
}
