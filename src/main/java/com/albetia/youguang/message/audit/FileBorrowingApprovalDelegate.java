/*
 * Renders the four dossier message types (borrow audit, transfer audit, push task and push
 * dossier) in one shared list-row layout. isForViewType accepts any of them, and convert then
 * works in two passes. The first pass hides all type-specific rows and reopens only those that
 * belong to the item's message type. The second pass clears every detail text and fills it from
 * the extend key/value list. Because the extend loop runs after the type pass, an extend key can
 * still change the visibility of a row that the type pass set.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

public class FileBorrowingApprovalDelegate implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        // TextUtils.equals is null-safe, so a null message type matches none of the four names and
        // the method returns false.
        if (TextUtils.equals(item.getMessageType(), "dossierborrowaudit") || TextUtils.equals(item.getMessageType(), "dossiertransferaudit")
        || TextUtils.equals(item.getMessageType(), "dossierpushtask") || TextUtils.equals(item.getMessageType(), "dossierpushdossier") ) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {

        holder.setText(R.id.msg_time, DateUtil.formatRelativeTime(item.getSendDate()));
        holder.setText(R.id.msg_type, item.getMessageTypeStr());
        holder.setText(R.id.tv_audit_type, item.getMessage());

        // Every optional row is hidden and the user row shown before the type branch, so a reused
        // view holder never keeps rows opened for an earlier item of another type.
        holder.setVisible(R.id.ly_reason, false);
        holder.setVisible(R.id.ly_return_time, false);
        holder.setVisible(R.id.ly_transfer_time, false);
        holder.setVisible(R.id.ly_dossierNo, false);
        holder.setVisible(R.id.ly_dossierName, false);
        holder.setVisible(R.id.ly_taskName, false);
        holder.setVisible(R.id.ly_taskNo, false);
        holder.setVisible(R.id.ly_borrowName, false);
        holder.setVisible(R.id.ly_transfer_name, false);
        holder.setVisible(R.id.ll_return, false);
        holder.setVisible(R.id.ly_user, true);

        // At most one branch runs per item. A borrow audit shows reason, return time and borrower,
        // a transfer audit shows transfer name and time, and the two push types swap the user row
        // for dossier or task rows. Any other type would leave only the user row visible, but
        // isForViewType admits only these four.
        if (TextUtils.equals(item.getMessageType(), "dossierborrowaudit")) {
            holder.setVisible(R.id.ly_reason, true);
            holder.setVisible(R.id.ly_return_time, true);
            holder.setVisible(R.id.ly_borrowName, true);
        } else if (TextUtils.equals(item.getMessageType(), "dossiertransferaudit")) {
                holder.setVisible(R.id.ly_transfer_name, true);
                holder.setVisible(R.id.ly_transfer_time, true);
        } else if (TextUtils.equals(item.getMessageType(), "dossierpushtask")) {
            holder.setVisible(R.id.ly_dossierNo, true);
            holder.setVisible(R.id.ly_dossierName, true);
            holder.setVisible(R.id.ly_user, false);
        }else if (TextUtils.equals(item.getMessageType(), "dossierpushdossier")) {
            holder.setVisible(R.id.ly_taskName, true);
            holder.setVisible(R.id.ly_taskNo, true);
            holder.setVisible(R.id.ly_user, false);
        }

        // The detail views are cleared too, so keys missing from the extend list leave them empty.
        holder.setVisible(R.id.audit_title, false);
        // Texts are cleared even in rows the type pass hid, so a holder switched to another type
        // never shows stale values once those rows reappear.
        holder.setText(R.id.tv_transfer_name, "");
        holder.setText(R.id.tv_transfer_time, "");
        holder.setText(R.id.tv_borrowName, "");
        holder.setText(R.id.tv_return_time, "");
        holder.setText(R.id.tv_reason, "");
        holder.setVisible(R.id.tv_auditStatus, false);
        holder.setText(R.id.tv_name, "");
        holder.setText(R.id.tv_dossierNo, "");
        holder.setText(R.id.tv_dossierName, "");
        holder.setText(R.id.tv_taskNo, "");
        holder.setText(R.id.tv_taskName, "");
        if(item.getExtend()!= null && item.getExtend().size()>0){
            for (MessageSystemEntity.ExtendItem subItem : item.getExtend()) {
                // A null key would make this String switch throw NullPointerException. Unmatched
                // keys are ignored, and a repeated key overwrites the earlier value.
                switch (subItem.getKey()) {
                    case "title":
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.audit_title, true);
                            holder.setText(R.id.audit_title, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.audit_title, false);
                        }
                        break;

                    case "transferName":
                        holder.setText(R.id.tv_transfer_name, subItem.getValue());
                        break;

                    case "rebackReason":
                        // The return row is shown only when a reback reason is present. If the key
                        // is absent, the row stays hidden from the reset above.
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.ll_return, true);
                            holder.setText(R.id.tv_return_reason, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.ll_return, false);
                        }
                        break;

                    case "transferDate":
                        // Transfer and return dates are shown as sent, without DateUtil
                        // formatting.
                        holder.setText(R.id.tv_transfer_time, subItem.getValue());
                        break;

                    case "borrowName":
                        holder.setText(R.id.tv_borrowName, subItem.getValue());
                        break;

                    case "dossierReturnDate":
                        holder.setText(R.id.tv_return_time, subItem.getValue());
                        break;

                    case "borrowReason":
                        holder.setText(R.id.tv_reason, subItem.getValue());
                        break;

                    case "auditStatus":
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.tv_auditStatus, true);
                            holder.setText(R.id.tv_auditStatus, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.tv_auditStatus, false);
                        }
                        break;

                    // This reopens the user row even for the push types that hid it above. For
                    // example, a dossierpushtask item with a userName entry ends with ly_user
                    // visible and tv_name filled.
                    case "userName":
                        holder.setVisible(R.id.ly_user, true);
                        holder.setText(R.id.tv_name, subItem.getValue());
                        break;

                    case "dossierNo":
                        holder.setText(R.id.tv_dossierNo, subItem.getValue());
                        break;

                    case "dossierName":
                        holder.setText(R.id.tv_dossierName, subItem.getValue());
                        break;

                    case "taskNo":
                        holder.setText(R.id.tv_taskNo, subItem.getValue());
                        break;

                    case "taskName":
                        holder.setText(R.id.tv_taskName, subItem.getValue());
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        // This single layout must hold every view id used in convert for all four message types,
        // since they share it.
        return R.layout.file_borrowing_approval_item_layout;
    }
}
