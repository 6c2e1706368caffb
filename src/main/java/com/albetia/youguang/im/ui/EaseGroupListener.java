/*
 * Empty, deprecated abstract class with no members or behavior.
 */
package com.albetia.youguang.im.ui;

@Deprecated
public abstract class EaseGroupListener {

}
