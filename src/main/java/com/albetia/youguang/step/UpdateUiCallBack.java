/*
 * Receives updated step counts from StepService for the UI.
 */
package com.albetia.youguang.step;

public interface UpdateUiCallBack {
    void updateUi(int stepCount);
}
