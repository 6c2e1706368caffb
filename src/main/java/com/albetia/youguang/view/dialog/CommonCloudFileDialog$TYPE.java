package com.albetia.youguang.view.dialog;

/**
 * Mode of CloudFileOperationDialog: INPUT renames, DELETE removes.
 */
public enum CommonCloudFileDialog$TYPE {
    INPUT, DELETE
}
