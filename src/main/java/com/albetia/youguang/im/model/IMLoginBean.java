/*
 * Maps the login answer's body b. Its imUserId, nickname and imToken have no setters, so they are
 * read-only after parsing. The header h has no field here, so its code and msg are not kept.
 */
package com.albetia.youguang.im.model;

/** Answer of AppConfig.USER_LOGIN: {h:{code,msg}, b:{imUserId, nickname, imToken}}. */
public class IMLoginBean {
    private BodyEntity b;

    public BodyEntity getB() { return b; }
    public void setB(BodyEntity b) { this.b = b; }

    public static class BodyEntity {
        private String imUserId;
        private String nickname;
        private String imToken;

        public String getImUserId() { return imUserId; }
        public String getNickname() { return nickname; }
        public String getImToken() { return imToken; }
    }
}
