package com.albetia.youguang.model;

/**
 * Reply of a cloud disk upload (head only).
 */
public class CloudFileUploadBean extends BaseBean {


}
