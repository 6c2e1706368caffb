/*
 * Binds outside-work audit messages, the entries whose message type is "outsideaudit", into a list
 * row. isForViewType picks the entry out, getItemViewLayoutId names the row layout, and convert
 * fills it. convert first writes the send time, type label and message text, then resets every
 * optional view, then makes one pass over the extend key/value list to write or show the matching
 * view. The reset must come before the loop because a row's views may still hold a previous
 * entry's values. Keys the switch does not name are ignored.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * 外出审核
 */
public class OutsideAuditItem implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        // TextUtils.equals is null-safe, so an entry with no message type is simply not claimed
        // here.
        if (TextUtils.equals(item.getMessageType(), "outsideaudit")){
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {
        holder.setText(R.id.outsign_time, DateUtil.formatTime(item.getSendDate()));
        holder.setText(R.id.outsign_type, item.getMessageTypeStr());
        holder.setText(R.id.tv_outsign_type, item.getMessage());
        holder.setVisible(R.id.ll_outsign_refuse,false);
        holder.setVisible(R.id.outsign_title,false);
        holder.setVisible(R.id.outsign_auditStatus,false);
        holder.setText(R.id.outsign_type1,"");
        holder.setText(R.id.outsign_location,"");
        holder.setText(R.id.outsign_reason,"");
        holder.setText(R.id.outsign_start_time,"");
        // A null or empty extend list leaves the row as reset: the refuse block, title and status
        // stay hidden and the four detail texts stay blank. Entries are applied in order, so if a
        // key repeats, the last one wins. A null key would throw NullPointerException from the
        // string switch.
        if (item.getExtend() != null && item.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem extendItem : item.getExtend()){
                switch (extendItem.getKey()){
                    case "rebackReason":
                        // Example: the value "no budget" shows the refuse block with that text. An
                        // empty or null value hides the block again, even if an earlier duplicate
                        // had shown it.
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.ll_outsign_refuse,true);
                            holder.setText(R.id.outsign_refuse_reason,extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.ll_outsign_refuse,false);
                        }

                        break;
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.outsign_title,true);
                            holder.setText(R.id.outsign_title,extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.outsign_title,false);
                        }

                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.outsign_auditStatus,true);
                            holder.setText(R.id.outsign_auditStatus,extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.outsign_auditStatus,false);
                        }

                        break;
                    case "outsideType":
                        // An empty value leaves the row's text cleared.
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setText(R.id.outsign_type1,extendItem.getValue());
                        }
                        break;
                    case "outsideAddress":
                        // This is written without an emptiness check, unlike outsideType and
                        // outsideReason, so an empty value gives the same blank the reset set.
                        holder.setText(R.id.outsign_location,extendItem.getValue());
                        break;
                    case "outsideReason":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setText(R.id.outsign_reason, extendItem.getValue());
                        }
                        break;
                    case "beginTime":
                        holder.setText(R.id.outsign_start_time,extendItem.getValue());
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.message_system_outsign_item_layout;
    }
}
