/*
 * Holds the IM connection settings as plain mutable public fields: the XMPP host and port the
 * client connects to, and the back-end URLs for IM login, logout and media upload. Nothing here is
 * computed, and callers read the fields directly.
 */
package com.albetia.youguang.im.util;

/**
 * The IM settings (BaseApplication.getConfig()): the XMPP domain, served on port 5222, and the back end's IM
 * endpoints. The names are mapped to this machine by the hosts file in stubs/.
 */
public class AppConfig {
    /** XMPP domain of every IM user and room: <imUserId>@XMPPHost, rooms <jId>@conference.XMPPHost */
    public String XMPPHost = "im.company.example";
    public int XMPPPort = 5222;
    /** POST, auth headers only: {b:{imUserId, nickname, imToken}} */
    public String USER_LOGIN = "https://apps.service.example/member/v3/im/user/login";
    public String USER_LOGOUT = "https://apps.service.example/member/v3/im/user/logout";
    /** POST multipart userId, access_token, file1..: {resultCode, failure, success, total, data{images, audios, videos, files, others}} */
    public String UPLOAD_URL = "https://apps.service.example/member/v3/im/upload";
}
