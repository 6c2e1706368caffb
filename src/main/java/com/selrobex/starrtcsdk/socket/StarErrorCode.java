/*
 * Translates a symbolic error name into a six-digit code string through one String switch in a
 * single static method. The first three digits group the names by prefix (110 GEN, 111 AEC, 112
 * LOGIN, 113 ASOCKSRV, 120 MSGSERVER, 121 CHATROOM, 122 GROUPPUSH, 130 LIVESRC, 131 LIVEVDN, 140
 * VOIP, 150 several prefixes, 160 IO), and the last three count up within a group. No state is
 * kept, so calls may come in any order.
 */
package com.selrobex.starrtcsdk.socket;

import com.selrobex.starrtcsdk.KeepMe;

/**
 * Maps an error name to its numeric error code; unknown names are returned unchanged.
 */
@KeepMe
public class StarErrorCode {
    /**
     * Matching uses String.equals, so it is exact and case-sensitive:
     * "chatroom_errid_roomid_existed" or a name with trailing spaces falls through and comes back
     * as given, while "CHATROOM_ERRID_ROOMID_EXISTED" returns "121015".
     */
    public static String getErrorCode(String errorName){
        // Checked before the switch because switching on a null String throws
        // NullPointerException; the result here is fixed text rather than a numeric code, so
        // callers cannot rely on every result being digits.
        if(errorName==null){
            return "Unknow Error";
        }
        // Each case returns at once, so there is no fall-through between cases; duplicate case
        // labels would not compile, so each name maps to exactly one code.
        switch (errorName){
            // The only code ending in 000; every other group starts its numbering at 001, and 110
            // itself continues with 110001.
            case "GEN_SUCCESS":{
                return "110000";
            }
            case "GEN_ERRID_INTERNALL_ERR":{
                return "110001";
            }
            // AEC names take 111001 to 111004 in the order listed.
            case "AECERRID_AEC_AUTH_FAILED":{
                return "111001";
            }
            case "AECERRID_AEC_URL_CONNECT_FAILED":{
                return "111002";
            }
            case "AECERRID_AEC_RESPONSE_JSON_PARSE_ERR":{
                return "111003";
            }
            case "AECERRID_AEC_GET_GUARDTOKEN_AND_AEC_FAILED":{
                return "111004";
            }
            // LOGIN names run 112001 to 112011 without gaps; renumbering an entry would change the
            // string callers receive for an existing name.
            case "LOGIN_ERRID_SENDMOONERR":{
                return "112001";
            }
            case "LOGIN_ERRID_USERID_OUTOFBOUNLD":{
                return "112002";
            }
            case "LOGIN_ERRID_USERID_INVAILED_FORMAT":{
                return "112003";
            }
            case "LOGIN_ERRID_NOT_LOGIN":{
                // Codes 112004 to 112006 carry caller-facing hints in their trailing comments, but
                // the returned value is still only the code.
                return "112004"; //You should login in first.
            }
            case "LOGIN_ERRID_STARTOKEN_NOT_MATCH":{
                return "112005"; //Token not match with this userId, please login out first
            }
            case "LOGIN_ERRID_MOONSERVER_OVERLOADING":{
                return "112006"; //Server overloading, try connect again later please.
            }
            case "LOGIN_ERRID_GET_GUARDTOKEN_AND_AEC_URL_FAILED":{
                return "112007";
            }
            case "LOGIN_ERRID_STAR_CONN_FAILED":{
                return "112008";
            }
            case "LOGIN_ERRID_STAR_GET_DATA_ERR":{
                return "112009";
            }
            case "LOGIN_ERRID_AGENT_CONN_FAILED":{
                return "112010";
            }
            case "LOGIN_ERRID_AGENT_VERIFY_FAILED":{
                return "112011";
            }

            // ASOCKSRV HTTP errors use 113001 to 113007; the blank line only separates groups and
            // has no effect.
            case "ASOCKSRV_ERRID_HTTP_CONTENT_OVERLENGTH":{
                return "113001";
            }
            case "ASOCKSRV_ERRID_HTTP_NO_PATH":{
                return "113002";
            }
            case "ASOCKSRV_ERRID_HTTP_PATH_FORMAT_ERR":{
                return "113003";
            }
            case "ASOCKSRV_ERRID_HTTP_POST_PARSE_ERR":{
                return "113004";
            }
            case "ASOCKSRV_ERRID_HTTP_POST_PARAM_NUM_ERR":{
                return "113005";
            }
            case "ASOCKSRV_ERRID_HTTP_POST_PARAM_ERR":{
                return "113006";
            }
            case "ASOCKSRV_ERRID_HTTP_UNSUPPORTED_FORMAT":{
                return "113007";
            }

            // MSGSERVER names use 120001 to 120011, and their first nine suffixes appear in the
            // same order as the first nine CHATROOM ones, so for example SOCKET_WRITE_ERR is
            // 120003 here and 121003 there.
            case "MSGSERVER_ERRID_DUPLICATE_LOGIN":{
                return "120001"; //duplicate login
            }
            case "MSGSERVER_ERRID_NEEDSENDLIST_MAX_RETRY":{
                return "120002";
            }
            case "MSGSERVER_ERRID_SOCKET_WRITE_ERR":{
                return "120003";
            }
            case "MSGSERVER_ERRID_PROTOCAL_DATA_OVERLENGTH":{
                return "120004";
            }
            case "MSGSERVER_ERRID_EPOLL_EVENT_ERR":{
                return "120005";
            }
            case "MSGSERVER_ERRID_EPOLL_READ_ERR":{
                return "120006";
            }
            case "MSGSERVER_ERRID_TOP_PROTOCAL_ERR":{
                return "120007";
            }
            case "MSGSERVER_ERRID_ACTION_PROTOCAL_ERR":{
                return "120008";
            }
            case "MSGSERVER_ERRID_INCORRECT_SERVICE_ADDR":{
                return "120009";
            }
            // From here the MSGSERVER and CHATROOM orders diverge: LOGIN_FAILED is 120010 and
            // NO_AUTH 120011, while CHATROOM has NO_AUTH at 121010 and LOGIN_FAILED at 121011, so
            // a code cannot be derived from another group's code by swapping the prefix digits.
            case "MSGSERVER_ERRID_LOGIN_FAILED":{
                return "120010";
            }
            case "MSGSERVER_ERRID_NO_AUTH":{
                return "120011";
            }


            // CHATROOM is the largest group, 121001 to 121019.
            case "CHATROOM_ERRID_DUPLICATE_LOGIN":{
                return "121001";
            }
            case "CHATROOM_ERRID_NEEDSENDLIST_MAX_RETRY":{
                return "121002";
            }
            case "CHATROOM_ERRID_SOCKET_WRITE_ERR":{
                return "121003";
            }
            case "CHATROOM_ERRID_PROTOCAL_DATA_OVERLENGTH":{
                return "121004";
            }
            case "CHATROOM_ERRID_EPOLL_EVENT_ERR":{
                return "121005";
            }
            case "CHATROOM_ERRID_EPOLL_READ_ERR":{
                return "121006";
            }
            case "CHATROOM_ERRID_TOP_PROTOCAL_ERR":{
                return "121007";
            }
            case "CHATROOM_ERRID_ACTION_PROTOCAL_ERR":{
                return "121008";
            }
            case "CHATROOM_ERRID_INCORRECT_SERVICE_ADDR":{
                return "121009";
            }
            case "CHATROOM_ERRID_NO_AUTH":{
                return "121010";
            }
            case "CHATROOM_ERRID_LOGIN_FAILED":{
                return "121011";
            }
            // CHATROOM entries from 121012 on have no MSGSERVER counterpart.
            case "CHATROOM_ERRID_GET_GUARDTOKEN_AND_AEC_DATA_ERR":{
                return "121012";
            }
            case "CHATROOM_ERRID_AGENT_AEC_AUTH_CONNECT_FAILED":{
                return "121013";
            }
            case "CHATROOM_ERRID_AGENT_AEC_AUTH_FAILED":{
                return "121014";
            }
            case "CHATROOM_ERRID_ROOMID_EXISTED":{
                return "121015"; //roomID existed
            }
            case "CHATROOM_ERRID_ROOMID_SYNCING_ERR":{
                return "121016";
            }
            case "CHATROOM_ERRID_ROOMID_ONLINE_OUTOFLIMIT":{
                return "121017";
            }
            case "CHATROOM_ERRID_CONNECT_FAILED":{
                return "121018";
            }
            case "CHATROOM_ERRID_ROOMTYPE_ERROR":{
                return "121019";
            }
            // GROUPPUSH names take 122001 to 122009; its SENDMOONERR is 122004 while LOGIN's is
            // 112001, another case where equal suffixes get different numbers.
            case "GROUPPUSH_ERRID_GROUPID_NOT_SYNC":{
                return "122001"; //GroupId not exist
            }
            case "GROUPPUSH_ERRID_GROUPID_IS_SYNCING":{
                return "122002"; //GroupId syncing, join group later please.
            }
            case "GROUPPUSH_ERRID_USERID_IS_NOT_IN_GROUP":{
                return "122003"; //UserId not in this group.
            }
            case "GROUPPUSH_ERRID_SENDMOONERR":{
                return "122004";
            }
            case "GROUPPUSH_ERRID_AGENT_AUTH_CONNECT_FAILED":{
                return "122005";
            }
            case "GROUPPUSH_ERRID_AGENT_AUTH_FAILED":{
                return "122006";
            }
            case "GROUPPUSH_ERRID_AGENT_AUTH_JSON_ERR":{
                return "122007";
            }
            case "GROUPPUSH_ERRID_MOONSERVER_OVERLOADING":{
                return "122008";
            }
            case "GROUPPUSH_ERRID_MOONSERVER_ENCRYPT_TYPE_ERR":{
                return "122009";
            }


            // LIVESRC codes 130001 to 130016: only the first carries the SCHEDULE infix, and the
            // remaining fifteen are MOONSERVER names.
            case "LIVESRC_SCHEDULE_ERRID_SERVER_OVERLOAD":{
                return "130001";
            }
            case "LIVESRC_MOONSERVER_ERRID_AGENT_AEC_AUTH_FAILED":{
                return "130002";
            }
            case "LIVESRC_MOONSERVER_ERRID_AGENT_AEC_AUTH_CONNECT_FAILED":{
                return "130003";
            }
            case "LIVESRC_MOONSERVER_ERRID_GET_GUARDTOKEN_AND_AEC_FAILED":{
                return "130004";
            }
            case "LIVESRC_MOONSERVER_ERRID_GET_GUARDTOKEN_AND_AEC_DATA_ERR":{
                return "130005";
            }
            case "LIVESRC_MOONSERVER_ERRID_PARSE_ERR":{
                return "130006"; //moon parse error
            }
            case "LIVESRC_MOONSERVER_ERRID_USERID_FORMAT_ERR":{
                return "130007";
            }
            case "LIVESRC_MOONSERVER_ERRID_SPECIFY_LOGIN_USER_OUTOFLIMIT":{
                return "130008";
            }
            case "LIVESRC_MOONSERVER_ERRID_CHANNEL_NOT_FOUND":{
                return "130009"; //ChannelId not exist
            }
            case "LIVESRC_MOONSERVER_ERRID_UP_USER_OUTOFLIMIT":{
                return "130010";
            }
            case "LIVESRC_MOONSERVER_ERRID_UP_USER_AUTH_FAILED":{
                return "130011";
            }
            case "LIVESRC_MOONSERVER_ERRID_CHANNEL_APPLY_UPLOAD_PARAM_NOT_CONSISTENT":{
                return "130012";
            }
            // Duplicate-login names differ by group: 120001, 121001, 130013 here, and 131006 for
            // LIVEVDN.
            case "LIVESRC_MOONSERVER_ERRID_DUPLICATE_LOGIN":{
                return "130013";
            }
            case "LIVESRC_MOONSERVER_ERRID_GROUP_NOT_FOUND_IN_CHANNEL":{
                return "130014";
            }
            case "LIVESRC_MOONSERVER_ERRID_LOGIN_FAILED":{
                return "130015";
            }
            case "LIVESRC_MOONSERVER_ERRID_CHANNEL_CLOSED":{
                return "130016";
            }

            // LIVEVDN codes run 131001 to 131011; as with LIVESRC, only 131001 is a SCHEDULE name.
            case "LIVEVDN_SCHEDULE_ERRID_SERVER_OVERLOAD":{
                return "131001";
            }
            case "LIVEVDN_MOONSERVER_ERRID_CHANNELID_ERR":{
                return "131002";
            }
            case "LIVEVDN_MOONSERVER_ERRID_RETRY":{
                return "131003";
            }
            // The same PARSE_ERR suffix gives 130006 for LIVESRC, 131004 here and 140001 for VOIP.
            case "LIVEVDN_MOONSERVER_ERRID_PARSE_ERR":{
                return "131004"; //moon parse error
            }
            case "LIVEVDN_MOONSERVER_ERRID_SRC_SERVER_DISCONNECT":{
                return "131005";
            }
            case "LIVEVDN_MOONSERVER_ERRID_DUPLICATE_LOGIN":{
                return "131006";
            }
            case "LIVEVDN_MOONSERVER_ERRID_GET_CHANNEL_FROM_SRC_FAILED":{
                return "131007";
            }
            case "LIVEVDN_MOONSERVER_ERRID_FEE_INSUFFICIENT":{
                return "131008";
            }
            case "LIVEVDN_MOONSERVER_ERRID_FEE_NO_TICKT":{
                return "131009";
            }
            case "LIVEVDN_MOONSERVER_ERRID_FEE_TICKT_EXPIRE":{
                return "131010";
            }
            case "LIVEVDN_MOONSERVER_ERRID_CHANNEL_ONLINE_OUTOFLIMIT":{
                return "131011";
            }
            // VOIP names fill 140001 to 140007.
            case "VOIP_MOONSERVER_ERRID_PARSE_ERR":{
                return "140001";
            }
            case "VOIP_MOONSERVER_ERRID_LOGIN_FAILED":{
                return "140002";
            }
            case "VOIP_MOONSERVER_ERRID_PAIR_ERROR":{
                return "140003";
            }
            case "VOIP_MOONSERVER_ERRID_DECODE_INIT_FAILED":{
                return "140004";
            }
            case "VOIP_MOONSERVER_ERRID_CALLER_FEE_INSUFFICIENT":{
                return "140005";
            }
            case "VOIP_MOONSERVER_ERRID_RESPONSE_FEE_INSUFFICIENT":{
                return "140006";
            }
            case "VOIP_MOONSERVER_ERRID_FAR_DISCONNECTED":{
                return "140007";
            }

            // The 150 group is not tied to a single prefix: NETEVENT takes 150001 and 150002, then
            // SCHEDULEPROXY 150003, MAMORU 150004 and ABC 150005, so the prefix alone does not
            // give the group.
            case "NETEVENT_ERRID_HTTP_POST_PARAM_ERR":{
                return "150001";
            }
            case "NETEVENT_ERRID_ERRID_SENDMOONERR":{
                return "150002";
            }
            case "SCHEDULEPROXY_ERRID_SENDMOONERR":{
                return "150003";
            }
            case "MAMORU_ERRID_SENDMOONERR":{
                return "150004";
            }
            case "ABC_ERRID_AUTH_FAILED":{
                return "150005";
            }
            // The only 160 entry, and its name has no ERRID part.
            case "IO_ERR_CHATROOM_SCHEDULE":{
                return "160001";
            }
        }
        // Reached only when no case matched, since every case returns; for example "SOME_NEW_NAME"
        // comes back as "SOME_NEW_NAME". A result equal to the input usually marks an unmapped
        // name, though a caller passing a code such as "110000" also gets it back unchanged.
        return errorName;
    }
}
