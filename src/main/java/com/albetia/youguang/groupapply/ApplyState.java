/*
 * Contract for one group action screen: its views, content text and editable flag.
 */
package com.albetia.youguang.groupapply;

import android.view.View;

public interface ApplyState {

  View createBottomView();

  View createDescView();

  void setContent(String content);

  String getContent();

  boolean isEditable();
}
