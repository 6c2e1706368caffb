/*
 * Handler callback that maps message codes to keyboard listener calls: 0 reports show, 1 reports
 * hide then runs a keyboard step, 2 stores arg1 as editor state and reports it.
 */
package com.unionpay.tsmservice.widget;

import android.os.Handler;
import android.os.Message;

final class UPSaftyKeyboard$1
  implements Handler.Callback
{
  final UPSaftyKeyboard keyboard;

  UPSaftyKeyboard$1(UPSaftyKeyboard paramUPSaftyKeyboard)
  {
    this.keyboard = paramUPSaftyKeyboard;
  }

  @Override
  public final boolean handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    default:
      // Returning false lets the Handler's own handleMessage process unknown codes.
      return false;
    case 0:
      if (this.keyboard.showListener == null)
        return true;
      this.keyboard.showListener.onShow();
      return true;
    case 1:
      if (this.keyboard.hideListener != null)
        this.keyboard.hideListener.onHide();
      UPSaftyKeyboard.access$7000(this.keyboard);
      return true;
    // The empty case leaves the switch and reaches the editor update below.
    case 2:
    }
    // arg1 carries the new editor value, stored on the keyboard before notifying
    this.keyboard.editorState = paramMessage.arg1;
    if (this.keyboard.editorChangeListener != null)
    {
      this.keyboard.editorChangeListener.onEditorChanged(this.keyboard.editorState);
    }
    return true;
  }
}
