/*
 * Passes on each changed step count as an int.
 */
package com.albetia.youguang.step;

/**
 * <功能描述> 计步传递器
 */
public interface StepValuePassListener {

    void stepChanged(int stepCount);
}
