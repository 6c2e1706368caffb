/*
 * Serializable model of one work notification: its type code, send date, text, a final status and
 * a list of key/value ExtendItem entries. getMessageTypeStr turns the type code into a Chinese
 * display label, falling back to 工作通知 for system and for any code it does not know. ExtendItem is
 * an inner class, so constructing one from Java code needs an enclosing instance, as in outer.new
 * ExtendItem().
 */
package com.albetia.youguang.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class MessageSystemEntity implements Serializable {

    /**
     * Fixed version id. Changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -6291534061283996755L;
    /**
     * 消息类型 messageType:
     * system:系统消息，
     * outsign：公出签到，
     * attendance：考勤上下班消息，
     * leaveaudit：请假审批,
     * letteraudit：请示函审批，
     * contractaudit：合同审批，
     * outsideaudit：公出审批，
     * tripaudit：出差审批，
     * epaynotice：e缴费，
     * stampaudit：用印审批，
     * reimburseaudit：报销审批，
     * borrowaudit：借款审批，
     * receptionaudit：公务接待审批,
     * employeeaudit 审批.
     */
    private String messageType;
    private String sendDate;
    private String message;

    /**
     * Null until setExtend is called; toString then prints it as null.
     */
    private List<ExtendItem> extend;
    /**
     * Stored and returned as is; this class checks none of its values.
     */
    private String finalStatus;

    public List<ExtendItem> getExtend() {
        return extend;
    }

    public String getFinalStatus() {
        return finalStatus;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageType() {
        return messageType;
    }

    /**
     * Walks an if/else chain of exact, case-sensitive TextUtils.equals comparisons and returns the
     * label of the first match. For example, "tripaudit" passes the system test, fails each
     * earlier branch and returns 出差审批. "TripAudit" or null matches nothing and keeps the default.
     */
    public String getMessageTypeStr() {
        // Default label, returned both for "system" and for every unmatched code, null included.
        String showText = "工作通知";
        // The system case needs no branch of its own because the default already covers it; this
        // test only skips the comparisons.
        if (!TextUtils.equals("system", messageType)) {
            if (TextUtils.equals("outsign", messageType)) {
                showText = "公出";
            } else if (TextUtils.equals("attendance", messageType)) {
                showText = "考勤";
            } else if (TextUtils.equals("workreport", messageType)) {
                showText = "工作汇报";
            } else if (TextUtils.equals("leaveaudit", messageType)) {
                showText = "请假审批";
            } else if (TextUtils.equals("letteraudit", messageType)) {
                showText = "请示函审批";
            } else if (TextUtils.equals("contractaudit", messageType)) {
                showText = "合同审批";
            } else if (TextUtils.equals("outsideaudit", messageType)) {
                showText = "公出审批";
            } else if (TextUtils.equals("tripaudit", messageType)) {
                showText = "出差审批";
            } else if (TextUtils.equals("epaynotice", messageType)) {
                showText = "e缴费";
            } else if (TextUtils.equals("stampaudit", messageType)) {
                showText = "用印审批";
            } else if (TextUtils.equals("reimburseaudit", messageType)) {
                showText = "报销审批";
            } else if (TextUtils.equals("borrowaudit", messageType)) {
                showText = "借款审批";
            }else if (TextUtils.equals("receptionaudit", messageType)) {
                showText = "公务接待审批";
            }else if(TextUtils.equals("absenceaudit", messageType)){
                showText = "补卡审批";
            }else if(TextUtils.equals("outsidesignnotice", messageType)){
                showText = "公出签到提醒";
            }else if(TextUtils.equals("caraudit", messageType)){
                showText = "用车审批";
            }else if(TextUtils.equals("employeeaudit",messageType)){
                showText="审批";
            }else if (TextUtils.equals("wpadata_week_report", messageType)){
                showText="周报";
            }else if (TextUtils.equals("wpadata_plan", messageType)){
                showText="工作计划";
            }else if (TextUtils.equals("wpadata_kpi", messageType)){
                showText="绩效考核";
            }else if (TextUtils.equals("dossierborrowaudit",messageType)||
                      TextUtils.equals("dossiertransferaudit",messageType)||
                      TextUtils.equals("dossierpushtask",messageType)||
                      TextUtils.equals("dossierpushdossier",messageType)){
                showText="档案审批";
            }
        }

        return showText;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setExtend(List<ExtendItem> extend) {
        this.extend = extend;
    }

    public void setFinalStatus(String finalStatus) {
        this.finalStatus = finalStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    @Override
    public String toString() {
        return "MessageSystemEntity{" +
                "messageType='" + messageType + '\'' +
                ", sendDate='" + sendDate + '\'' +
                ", message='" + message + '\'' +
                ", extend=" + extend +
                '}';
    }

    /**
     * Inner (non-static) class: each instance holds a reference to an enclosing
     * MessageSystemEntity, which is serialized along with it; both classes are Serializable.
     */
    public class ExtendItem implements Serializable {

        /**
         * Package-private fields with public accessors; both are null until set.
         */
        String key;
        String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "ExtendItem{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }


}
