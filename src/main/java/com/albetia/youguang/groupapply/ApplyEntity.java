/*
 * Holds the data for one group action screen: the group's name and id, the sender id, an action
 * code and whether joining needs admin review. ApplyStateManager.createState reads the code to
 * pick the screen behaviour, and the state classes read the ids when they send requests.
 */
package com.albetia.youguang.groupapply;

public class ApplyEntity {
    private String groupName;
    private String groupId;
    private String sendId;
    private boolean agreeFlag;
    private String reason;
    /**
     * Action code; 1 to 4 select JoinGroupApplyState, ReviewApplyState, DisbandGroupState and
     * ExitGroupState in ApplyStateManager.createState, and any other value selects the plain base
     * state.
     */
    private int state;
    /**
     * When false, a successful join request opens the group chat at once (see
     * JoinGroupApplyState).
     */
    private boolean adminAuditFlag;
    private String jId;

    public String getGroupId() {
        // Null becomes "", so this getter never returns null; the other getters return the fields
        // as stored.
        return groupId == null ? "" : groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getSendId() {
        return sendId;
    }

    public int getState() {
        return state;
    }

    public boolean getAdminAuditFlag() {
        return adminAuditFlag;
    }

    @Override
    public String toString() {
        return "ApplyEntity{"
                + "groupName='"
                + groupName
                + '\''
                + ", groupId='"
                + groupId
                + '\''
                + ", sendId='"
                + sendId
                + '\''
                + ", agreeFlag="
                + agreeFlag
                + ", reason='"
                + reason
                + '\''
                + ", state="
                + state
                + ", adminAuditFlag="
                + adminAuditFlag
                + '}';
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setAdminAuditFlag(boolean adminAuditFlag) {
        this.adminAuditFlag = adminAuditFlag;
    }

    public String getjId() {
        return jId;
    }

    public void setjId(String jId) {
        this.jId = jId;
    }
}
