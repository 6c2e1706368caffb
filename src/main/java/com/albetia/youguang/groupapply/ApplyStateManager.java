/*
 * Process-wide holder of the current group action screen. createState picks an ApplyState from the
 * entity's action code and replaces the previous one. The screen then asks for its views and
 * content through the getters, which fall back to null, "" or false before any state exists.
 */
package com.albetia.youguang.groupapply;

import android.content.Context;
import android.view.View;

public class ApplyStateManager {
  private static ApplyStateManager instance;
  private static final Object lock = new Object();
  private ApplyState state;

  private ApplyStateManager() {}

  public static ApplyStateManager getInstance() {
    // Double-checked lock: the outer test skips locking once the instance exists, and the inner
    // one stops two threads from both creating it.
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) instance = new ApplyStateManager();
      }
    }
    return instance;
  }

  public void createState(Context context, ApplyEntity entity) {
    // A null entity leaves the earlier state in place.
    if (entity == null) {
      return;
    }
    switch (entity.getState()) {
        // 申请加入
      case 1:
        state = new JoinGroupApplyState(context, entity);
        break;
        // 审核申请加入
      case 2:
        state = new ReviewApplyState(context, entity);
        break;
        // 解散群
      case 3:
        state = new DisbandGroupState(context, entity);
        break;
        // 退出群
      case 4:
        state = new ExitGroupState(context, entity);
        break;
      default:
        state = new ApplyStateBase(context, entity);
    }
  }

  public View getBottomView() {
    if (state != null) {
      return state.createBottomView();
    }
    return null;
  }

  public String getContent() {
    if (state != null) {
      return state.getContent();
    }
    return "";
  }

  public View getDescView() {
    if (state != null) {
      return state.createDescView();
    }
    return null;
  }

  public boolean isEditable() {
    if (state != null) {
      return state.isEditable();
    }
    return false;
  }

  public void setContent(String content) {
    if (state != null) {
      state.setContent(content);
    }
  }
}
