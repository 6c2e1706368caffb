package com.albetia.youguang.im.model;

/**
 * Empty and deprecated; it carries no data.
 */
@Deprecated
public class EaseUser {
}
