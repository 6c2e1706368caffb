/*
 * Callback signalling that a step was counted.
 */
package com.albetia.youguang.step;

public interface StepCountListener {
    void countStep();
}
