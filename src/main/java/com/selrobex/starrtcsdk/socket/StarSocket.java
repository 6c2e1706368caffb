/*
 * Bridges the Java side of a real-time messaging and media SDK to two native libraries, declares
 * their entry points, and turns their results into string-keyed events on one IStarSocketCallback.
 * Server addresses come from one of two sources: direct host:port strings set by initSdkHosts, or
 * schedule endpoints set by initScheduleHosts, which are queried by HTTP POST on worker threads
 * before a native connect call. The static useDirectServers flag picks the source. startConnect
 * runs StarConnection, which logs in for a token, asks the schedule server for a message server
 * and starts it; isRunning gates every retry loop. Chat room, live source and live VDN requests
 * follow the same pattern: a Runnable resolves a host, then either calls the native method or
 * raises an error event. GL views and previews are kept in maps keyed by oid, so that refresh
 * calls can find the view to render.
 */
package com.selrobex.starrtcsdk.socket;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.SystemClock;
import android.view.Surface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.camera.StarCameraManager;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageReader;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.live.StarLiveType;
import com.selrobex.starrtcsdk.core.player.gl_video.IMediaViewInfo;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.core.utils.DeviceUtils;
import com.selrobex.starrtcsdk.core.utils.PostHttpFile;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.core.videosrc.StarAudioData;
import com.selrobex.starrtcsdk.core.videosrc.XHVideoSourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-connection state (agentId, userId, token, running flag, request indexes, GL view maps) lives
 * in instance fields. Every host and port field is static, so all instances share whichever
 * configuration was set last. The static block below runs when the class is first initialized,
 * before any of its native methods can be called.
 */
public class StarSocket {

/**
 * Event keys passed as the first argument of callback.onEvent. Each value equals its own constant
 * name, so listeners can compare against either. The group-list and member-list keys are raised by
 * the starSocketApply...Fin handlers near the end of the class, which also carry the matching
 * payloads.
 */
public static final String SOCK_DELUSER_TO_GROUP_FAILED = "SOCK_DELUSER_TO_GROUP_FAILED";//REMOVE_GROUP_MEMBER_FAILED
public static final String SOCK_QUERY_GROUP_LIST_SUCCESS = "SOCK_QUERY_GROUP_LIST_SUCCESS";
public static final String SOCK_QUERY_GROUP_LIST_FAILED = "SOCK_QUERY_GROUP_LIST_FAILED";
public static final String SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS = "SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS";
public static final String SOCK_QUERY_GROUP_MEMBER_LIST_FAILED = "SOCK_QUERY_GROUP_MEMBER_LIST_FAILED";

/**
 * SOCK_CONN_IS_OFFLINE is raised by starSocketOffline and also by StarConnection after every
 * failed schedule attempt. Listeners can therefore see it several times during a single connect
 * before any online event. SOCK_CONN_IS_ONLINE carries the int device value from starSocketOnline.
 */
public static final String SOCK_CONN_IS_ONLINE = "SOCK_CONN_IS_ONLINE"; //socket onLine
public static final String SOCK_CONN_IS_OFFLINE = "SOCK_CONN_IS_OFFLINE"; //socket 连接失败

/**
 * In the normal login path, SOCK_AGENT_LOGIN_SUCCESS can be raised twice in one connect: once when
 * the HTTP login returns a token (or a token is already held), and again when msgServerStart
 * succeeds. The failed key carries the server's error text, or null when a retry sleep is
 * interrupted.
 */
public static final String SOCK_AGENT_LOGIN_SUCCESS = "SOCK_AGENT_LOGIN_SUCCESS"; //user登陆成功
public static final String SOCK_AGENT_LOGIN_FAILED = "SOCK_AGENT_LOGIN_FAILED"; //user登陆失败


/**
 * starSocketMsgErr raises SOCK_FATAL_ERROR and SOCK_DUPLICATE_LOGIN with a null payload, and only
 * after it has already stopped the message server. A listener that wants to continue must
 * therefore start a new connection.
 */
public static final String SOCK_FATAL_ERROR = "SOCK_FATAL_ERROR";//严重错误，消息引擎已停止
public static final String SOCK_DUPLICATE_LOGIN = "SOCK_DUPLICATE_LOGIN";//帐号在其他地方登录
public static final String SOCK_SOCKET_DISCONNECT = "SOCK_SOCKET_DISCONNECT";//msgServerStop 成功断开 Socket
public static final String SOCK_SET_PUSH_MODE_SUCCESS = "SOCK_SET_PUSH_MODE_SUCCESS"; //设置离线推送模式成功
public static final String SOCK_SET_PUSH_MODE_FAILED = "SOCK_SET_PUSH_MODE_FAILED"; //设置离线推送模式失败
public static final String SOCK_GET_PUSH_MODE_SUCCESS = "SOCK_GET_PUSH_MODE_SUCCESS"; //获取离线推送模式
public static final String SOCK_GET_ALIVE_USER_NUM_SUCCESS = "SOCK_GET_ALIVE_USER_NUM_SUCCESS"; //获取连接在线用户数量
public static final String SOCK_GET_ALIVE_USER_LIST_SUCCESS = "SOCK_GET_ALIVE_USER_LIST_SUCCESS"; //获取连接在线用户列表
public static final String SOCK_GET_ALIVE_USER_LIST_FAILED = "SOCK_GET_ALIVE_USER_LIST_FAILED"; //获取连接在线用户列表 失败

/**
 * STAR_EVENT_VOIP_SCHEDULE_OK is raised by startVoipSchedule2 with a StarScheduleInfo payload.
 * STAR_EVENT_VOIP_CALLING_ACK is raised by voipCallingAck with a null payload.
 */
public static final String STAR_EVENT_VOIP_SCHEDULE_OK = "STAR_EVENT_VOIP_SCHEDULE_OK";
public static final String STAR_EVENT_VOIP_SCHEDULE_FAILED = "STAR_EVENT_VOIP_SCHEDULE_FAILED";
public static final String STAR_EVENT_VOIP_CALLING_ACK = "STAR_EVENT_VOIP_CALLING_ACK";

/**
 * Each realtime-data event carries a JSONObject with keys data (a fresh copy of the bytes),
 * dataLength and upId. The VoIP variant always sets upId to 0.
 */
public static final String STARVIDEO_EVENT_VOIP_GET_REALTIME_DATA = "STARVIDEO_EVENT_VOIP_GET_REALTIME_DATA";
public static final String STARVIDEO_EVENT_SRC_GET_REALTIME_DATA = "STARVIDEO_EVENT_SRC_GET_REALTIME_DATA";
public static final String STARVIDEO_EVENT_VDN_GET_REALTIME_DATA = "STARVIDEO_EVENT_VDN_GET_REALTIME_DATA";


/**
 * VDN download events. The apply-download keys carry the stream id, VDN_ERROR carries the error
 * text or a schedule error id, and GET_ONLINE_NUMBER carries only the int count, without the
 * stream id.
 */
public static final String STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK = "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK";				//申请下载频道成功
public static final String STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED = "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED";		//申请下载频道失败
public static final String STARLIVE_EVENT_LIVE_VDN_ERROR = "STARLIVE_EVENT_LIVE_VDN_ERROR";													//错误信息
public static final String STARLIVE_EVENT_LIVE_VDN_STOP_OK = "STARLIVE_EVENT_LIVE_VDN_STOP_OK"; 				//停止成功
public static final String STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD = "STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD";				//connect状态消息，网络弱
public static final String STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED = "STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED";				//connect状态消息，频道已关闭
public static final String STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE = "STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE";					//connect状态消息，被踢
public static final String STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER = "STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER";			//获取连接在线数量

/**
 * Payload formats: CREATE_OK and JION_OK carry "roomId:socketIndex", JOIN_FAILED and DELETE_FAILED
 * carry "roomId:error", KICK_OUT_FAILED carries "userId:error", and BAN_USER_FAILED carries
 * "userId:time:error". SELF_BANNED carries the int time.
 */
public static final String STAR_CHATROOM_EVENT_CREATE_OK = "STAR_CHATROOM_EVENT_CREATE_OK";				//创建聊天室成功
public static final String STAR_CHATROOM_EVENT_JION_OK = "STAR_CHATROOM_EVENT_JION_OK";					//加入聊天室成功
public static final String STAR_CHATROOM_EVENT_CREATE_FAILED = "STAR_CHATROOM_EVENT_CREATE_FAILED";		//创建聊天室失败
public static final String STAR_CHATROOM_EVENT_JOIN_FAILED = "STAR_CHATROOM_EVENT_JOIN_FAILED";			//加入聊天室失败,chatroomId:error
public static final String STAR_CHATROOM_EVENT_ERROR = "STAR_CHATROOM_EVENT_ERROR";						//聊天室操作，错误
public static final String STAR_CHATROOM_EVENT_STOP_OK = "STAR_CHATROOM_EVENT_STOP_OK";					//成功stop聊天室
public static final String STAR_CHATROOM_EVENT_DELETE_OK = "STAR_CHATROOM_EVENT_DELETE_OK";				//删除聊天室成功
public static final String STAR_CHATROOM_EVENT_DELETE_FAILED = "STAR_CHATROOM_EVENT_DELETE_FAILED";		//删除聊天室失败
public static final String STAR_CHATROOM_EVENT_BAN_USER_OK = "STAR_CHATROOM_EVENT_BAN_USER_OK";			//禁言成功
public static final String STAR_CHATROOM_EVENT_BAN_USER_FAILED = "STAR_CHATROOM_EVENT_BAN_USER_FAILED";	//禁言失败
public static final String STAR_CHATROOM_EVENT_KICK_OUT_OK = "STAR_CHATROOM_EVENT_KICK_OUT_OK";			//踢人成功
public static final String STAR_CHATROOM_EVENT_KICK_OUT_FAILED = "STAR_CHATROOM_EVENT_KICK_OUT_FAILED";	//踢人失败 userId:errorInfo
public static final String STAR_CHATROOM_EVENT_SELF_BANNED = "STAR_CHATROOM_EVENT_SELF_BANNED";			//您被禁言
public static final String STAR_CHATROOM_EVENT_SELF_KICKED = "STAR_CHATROOM_EVENT_SELF_KICKED";			//您被踢了
public static final String STAR_CHATROOM_EVENT_REV_MSG = "STAR_CHATROOM_EVENT_REV_MSG";				//收到消息,XHIMMessage

/**
 * These VoIP calling and response events carry the String data or error exactly as the matching
 * voip... handler received it.
 */
public static final String STAR_EVENT_VOIP_CALLING_OK = "STAR_EVENT_VOIP_CALLING_OK";
public static final String STAR_EVENT_VOIP_CALLING_FAIL = "STAR_EVENT_VOIP_CALLING_FAIL";

public static final String STAR_EVENT_VOIP_RESPONSE_OK = "STAR_EVENT_VOIP_RESPONSE_OK";
public static final String STAR_EVENT_VOIP_RESPONSE_FAIL = "STAR_EVENT_VOIP_RESPONSE_FAIL";

/**
 * STAR_EVENT_VOIP_STOP_OK carries the int code given to voipStopOK. STAR_EVENT_VOIP_TRANS_STATE
 * carries the int state given to reportVoipTransState.
 */
public static final String STAR_EVENT_VOIP_STOP_OK = "STAR_EVENT_VOIP_STOP_OK";
public static final String STAR_EVENT_VOIP_ERROR = "STAR_EVENT_VOIP_ERROR";
public static final String STAR_EVENT_VOIP_CONNECT_OK = "STAR_EVENT_VOIP_CONNECT_OK";
public static final String STAR_EVENT_VOIP_TRANS_STATE = "STAR_EVENT_VOIP_TRANS_STATE";

/**
 * ADD_UPLOADER and REMOVE_UPLOADER carry a JSONObject {userId, upId}. APPLY_UPLOAD_OK carries the
 * channel id. The RTMP push keys carry only the RTMP URL, even on failure; the error text is only
 * logged.
 */
public static final String STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK = "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK"; //申请上传频道成功
public static final String STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED = "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED";//失败
public static final String STARLIVE_EVENT_LIVE_ADD_UPLOADER = "STARLIVE_EVENT_LIVE_ADD_UPLOADER";//通知有新的上传者
public static final String STARLIVE_EVENT_LIVE_REMOVE_UPLOADER = "STARLIVE_EVENT_LIVE_REMOVE_UPLOADER";//通知有上传者断开
public static final String STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER = "STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER";//获取连接在线数量
public static final String STARLIVE_EVENT_LIVE_SRC_ERROR = "STARLIVE_EVENT_LIVE_SRC_ERROR";//错误通知
public static final String STARLIVE_EVENT_LIVE_SRC_STOP_OK = "STARLIVE_EVENT_LIVE_SRC_STOP_OK";//停止推流通知
public static final String STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK = "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK";//创建广播频道成功通知
public static final String STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE = "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE";//创建广播频道失败通知
public static final String STARLIVE_EVENT_LIVE_SRC_CHANNEL_CLOSE_OK = "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CLOSE_OK";//关闭广播频道成功通知
public static final String STARLIVE_EVENT_LIVE_SRC_CHANNEL_CLOSE_FAILED = "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CLOSE_FAILED";//关闭广播频道失败通知
public static final String STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK = "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK";//开始推流成功通知
public static final String STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED = "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED";//开始推流失败通知
public static final String STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK = "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK";//停止推流成功通知
public static final String STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED = "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED";//停止推流失败通知

/**
 * Both the peer-stream and the VDN stream download config handlers raise these keys. The VDN
 * failure handler always sends an empty string instead of its JSON argument.
 */
public static final String STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_OK = "STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_OK";		//设置下载视频流设置成功
public static final String STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_FAIL = "STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_FAIL";	//设置下载视频流设置失败

/**
 * The payload is a JSONObject with oId, upId, videoWidth and videoHeight. The two preview resize
 * handlers also add isBig, and they use the core's default watch id as upId.
 */
public static final String STARVIDEO_EVENT_VIDEO_RESIZE = "STARVIDEO_EVENT_VIDEO_RESIZE";	//通知视频流大小改变


/**
 * Login and schedule endpoints, filled only by initScheduleHosts. They keep null or 0 when a host
 * string has no colon, in which case the request URLs are built from those default values.
 */
private static String loginHost;
private static int loginPort;
private static String scheduleHost;
private static int schedulePort;

/**
 * Schedule endpoints for live source, live VDN and chat rooms, each read by the matching
 * ...ScheduleConn runnable when useDirectServers is false.
 */
private static String liveSrcScheduleHost;
private static int liveSrcSchedulePort;

private static String liveVdnScheduleHost;
private static int liveVdnSchedulePort;

private static String chatRoomScheduleHost;
private static int chatRoomSchedulePort;

/**
 * Both initSdkHosts and initScheduleHosts write these two fields, so whichever of them was called
 * last decides which host voipEchoTest and startVoipSchedule2 use.
 */
private static String voipServerHost;
private static int voipServerPort;

/**
 * Passed as the memberLimit argument of the native createChatRoom, next to the caller's own
 * maxUsers.
 */
private static final int chatRoomMemberLimit = 100;

/**
 * Direct endpoints filled by initSdkHosts. In free mode StarConnection replaces
 * msgServerDirectHost with its resolved numeric address, so a later startConnect resolves that
 * address instead of the original name.
 */
private static String msgServerDirectHost;
private static int msgServerDirectPort;

private static String liveSrcDirectHost;
private static int liveSrcDirectPort;

private static String liveVdnDirectHost;
private static int liveVdnDirectPort;

/**
 * Package-private rather than private, unlike the other direct endpoints. The chat room scheduler
 * and the chat room list requests read these values when useDirectServers is true.
 */
static String chatRoomDirectHost;
static int chatRoomDirectPort;


//MsgServer原生事件
static public final String MSGSERVER_ERRID_LOGIN_FAILED = "MSGSERVER_ERRID_LOGIN_FAILED";
/**
 * starSocketMsgErr compares its argument with these ids. LOGIN_FAILED stops the server and reports
 * failure. NO_AUTH triggers reLogin. PROTOCAL_ERR, INCORRECT_SERVICE_ADDR and
 * NEEDSENDLIST_MAX_RETRY stop the server with a fatal event. DUPLICATE_LOGIN stops the server with
 * its own event.
 */
static public final String MSGSERVER_ERRID_NO_AUTH = "MSGSERVER_ERRID_NO_AUTH";

static public final String MSGSERVER_ERRID_ACTION_PROTOCAL_ERR = "MSGSERVER_ERRID_ACTION_PROTOCAL_ERR";
static public final String MSGSERVER_ERRID_INCORRECT_SERVICE_ADDR = "MSGSERVER_ERRID_INCORRECT_SERVICE_ADDR";
static public final String MSGSERVER_ERRID_NEEDSENDLIST_MAX_RETRY = "MSGSERVER_ERRID_NEEDSENDLIST_MAX_RETRY";
static public final String MSGSERVER_ERRID_DUPLICATE_LOGIN = "MSGSERVER_ERRID_DUPLICATE_LOGIN";
//消息通知
public static final String SOCK_REV_MSG = "SOCK_REV_MSG";//收到消息,XHIMMessage
/**
 * starSocketSendMsgFin raises the success key. sendOnlineMessage and sendMessage raise the failed
 * key synchronously when the native send returns a negative value. Both carry msg.msgIndex.
 */
public static final String SOCK_SEND_MSG_SUCESS = "SOCK_SEND_MSG_SUCESS";//发送消息成功,int
public static final String SOCK_SEND_MSG_FAILED = "SOCK_SEND_MSG_FAILED";//发送消息失败,int

/**
 * The group success and failed keys are both raised by starSocketSendGroupMsgFin, chosen by
 * whether its result equals successStatus.
 */
public static final String SOCK_SEND_GROUP_MSG_SUCESS = "SOCK_SEND_GROUP_MSG_SUCESS";//发送群消息成功,int
public static final String SOCK_SEND_GROUP_MSG_FAILED = "SOCK_SEND_GROUP_MSG_FAILED";//发送群消息失败,int

public static final String SOCK_SEND_SYSTEM_GROUP_MSG_SUCCESS = "SOCK_SEND_SYSTEM_GROUP_MSG_SUCCESS";//发送群系统消息成功,int
public static final String SOCK_SEND_SYSTEM_GROUP_MSG_FAILED = "SOCK_SEND_SYSTEM_GROUP_MSG_FAILED";//发送群系统消息失败,int

public static final String SOCK_SEND_SYSTEM_MSG_SUCCESS = "SOCK_SEND_SYSTEM_MSG_SUCCESS";//发送个人系统消息成功,int
public static final String SOCK_SEND_SYSTEM_MSG_FAILED = "SOCK_SEND_SYSTEM_MSG_FAILED";//发送个人系统消息失败,int

//Group group 消息
public static final String SOCK_CREATE_GROUP_SUCCESS = "SOCK_CREATE_GROUP_SUCCESS"; //创建 group 成功
/**
 * Success payloads are the group id. Failure payloads are the raw result string from the native
 * layer. They are raised only when the reply's request index matches the latest stored index for
 * that operation.
 */
public static final String SOCK_CREATE_GROUP_FAILED = "SOCK_CREATE_GROUP_FAILED"; //创建 group 失败
public static final String SOCK_DELETE_GROUP_SUCCESS = "SOCK_DELETE_GROUP_SUCCESS"; //删除 group 成功
public static final String SOCK_DELETE_GROUP_FAILED = "SOCK_DELETE_GROUP_FAILED"; //刪除 group 失败
public static final String SOCK_ADDUSER_TO_GROUP_SUCCESS = "SOCK_ADDUSER_TO_GROUP_SUCCESS"; //加入 group 成功
public static final String SOCK_ADDUSER_TO_GROUP_FAILED = "SOCK_ADDUSER_TO_GROUP_FAILED"; //加入 group 失败
public static final String SOCK_DELUSER_TO_GROUP_SUCCESS = "SOCK_DELUSER_TO_GROUP_SUCCESS";//REMOVE_GROUP_MEMBER_SUCCESS


/**
 * Private chat room messages are raised only for parsed messages of type 1; type 0 goes to
 * onMessageAck. GET_ONLINE_NUMBER carries "roomId:number".
 */
public static final String STAR_CHATROOM_EVENT_REV_PRIVATE_MSG = "STAR_CHATROOM_EVENT_REV_PRIVATE_MSG";		//收到私有消息,XHIMMessage
public static final String STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER = "STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER";	//获取聊天室在线人数,roomId:number
public static final String STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE = "STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE";	//无权发送消息，需要开通服务
public static final String STAR_CHATROOM_EVENT_SEND_MSG_OK = "STAR_CHATROOM_EVENT_SEND_MSG_OK";			//发送聊天室消息成功,XHIMMessageIndex
public static final String STAR_CHATROOM_EVENT_SEND_MSG_FAILED = "STAR_CHATROOM_EVENT_SEND_MSG_FAILED";	//发送聊天室消息失败,XHIMMessageIndex
/**
 * QUERY_ALL_LIST_FAILED is also raised, with the payload "null", when the success handler receives
 * the literal text "null" instead of a list.
 */
public static final String STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK = "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK";	//获取上次写入的列表
public static final String STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED = "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED";	//获取上次写入的列表失败
public static final String STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK = "STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK";	//写入共享列表
public static final String STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED = "STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED";	//写入共享列表失败
public static final String STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK = "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK";			//删除列表中信息
public static final String STAR_CHATROOM_EVENT_DELETE_FROM_LIST_FAILED = "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_FAILED";//删除列表中失败


/**
 * StarChatRoomScheduleConn passes this id as the payload of STAR_CHATROOM_EVENT_ERROR whenever it
 * cannot get a chat room server address, whatever the cause.
 */
public static final String IO_ERR_CHATROOM_SCHEDULE = "IO_ERR_CHATROOM_SCHEDULE";	//与聊天室连接相关的error


/**
 * The payload is a string of the form "delay | jitter | loss", built by voipEchoFin.
 */
public static final String STAR_VOIP_ECHO_FIN = "STAR_VOIP_ECHO_FIN";

/**
 * Direct-link connect results are raised only while no test callback is registered. Once
 * startDirectLinkTest has set one, results go to that callback instead.
 */
public static final String STAR_EVENT_VOIP_P2P_CONNECT_OK = "STAR_EVENT_VOIP_P2P_CONNECT_OK";
public static final String STAR_EVENT_VOIP_P2P_CONNECT_FAIL = "STAR_EVENT_VOIP_P2P_CONNECT_FAIL";

public static final String STAR_EVENT_VOIP_P2P_CONNECT_ERROR = "STAR_EVENT_VOIP_P2P_CONNECT_ERROR";

    static {
        // Loads starCore and then selroBex. If either fails, UnsatisfiedLinkError is thrown out of
        // class initialization and no member of this class can be used.
        System.loadLibrary("starCore");
        System.loadLibrary("selroBex");
    }

    public final int timeoutMs = 8000;
    /**
     * retryIntervalMs is the sleep between login retries, between schedule retries, and before
     * reLogin restarts. maxRetries limits only the login retries on code -2: retry counts 0 to 4
     * give five attempts and about 12 s of sleep. Schedule retries have no limit other than
     * isRunning.
     */
    public final int retryIntervalMs = 3000;
    public final int maxRetries = 4;

    /**
     * The same action strings appear as literals in StarChatRoomScheduleConn and
     * startChatRoomSchedule. Any change has to be made in every place.
     */
    private final String createRoomAction = "createRoom";
    private final String joinRoomAction = "joinRoom";

/**
 * Resolves a chat room server, then creates or joins the room through the native calls. Every path
 * that does not end in a native call raises starChatRoomError(IO_ERR_CHATROOM_SCHEDULE), except an
 * action string other than joinRoom or createRoom, which returns silently.
 */
private class StarChatRoomScheduleConn implements Runnable{
    String roomAction = "";
    String roomId = "";
    String roomName = "";
    int maxUsers;
    /**
     * For joinRoom, roomIdOrName is stored as the room id and maxUsers is ignored;
     * requestJoinChatRoom passes -1 for it. For any other action it is the new room's name, and
     * maxUsers is kept.
     */
    public StarChatRoomScheduleConn(String roomAction,String roomIdOrName,int maxUsers){
        this.roomAction = roomAction;
        if(roomAction.equals("joinRoom")){
            this.roomId = roomIdOrName;
        }else{
            this.roomName = roomIdOrName;
            this.maxUsers = maxUsers;
        }
    }
    @Override
    public void run() {
        // Direct mode skips HTTP and only resolves chatRoomDirectHost to a numeric address. An
        // UnknownHostException falls through to the single error event at the end of run.
        if(useDirectServers){
            try {
                InetAddress chatAddr = InetAddress.getByName(chatRoomDirectHost);
                String chatRoomIp = chatAddr.getHostAddress();
                int chatRoomPort = chatRoomDirectPort;
                StarLog.d(logTag, "Get liveRoom server url:" + chatRoomIp + ":" + chatRoomPort);
                //test emoji
                byte[] emo = {(byte)0xF0, (byte)0x9F,  (byte)0x98, (byte)0x81 };
                // Builds a String from the four bytes above using the platform default charset and
                // passes it to a native test hook before the room call. The hook's result is not
                // checked.
                String emoji = new String(emo);
                chatroomEmojiTest(emoji);

                // The returns after the dispatch are what keep the trailing error event from
                // firing on success.
                if(roomAction.equals("joinRoom")){
                    joinChatRoom(chatRoomIp,chatRoomPort,agentId, userId,starToken,roomId);
                }else if(roomAction.equals("createRoom")){
                    createChatRoom(chatRoomIp,chatRoomPort,agentId, userId,starToken,maxUsers,chatRoomMemberLimit,roomName);
                }
                return;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                StarLog.e(logTag, "=============Exception: " + e.toString());
            }
        }else{
            // Schedule mode posts userId=agentId_userId to the chat room schedule endpoint. The
            // response must be JSON like {"status":1,"data":"a:9000"}; data is split at the colon
            // into host a and port 9000, and the host is resolved before the native call.
            StringBuffer result = new StringBuffer();
            try {
                String baseUrl = "http://"+chatRoomScheduleHost+":"+chatRoomSchedulePort;
                String param = "userId=" + loginUserId;
                StarLog.d(logTag, "====== start request url======"+baseUrl+"  post:"+param);
                URL url = new URL(baseUrl);
                HttpURLConnection conn1 = (HttpURLConnection) url.openConnection();
                conn1.setRequestMethod("POST");
                conn1.setDoOutput(true);
                conn1.setDoInput(true);
                PrintWriter out = new PrintWriter(conn1.getOutputStream());
                out.print(param);
                out.flush();
                // A non-200 status raises the error right away and returns, so it does not pass
                // through the catch clauses.
                if (conn1.getResponseCode() == 200) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        result.append(line);
                    }
                    String resultStr = result.toString();
                    StarLog.d(logTag, "=============chatroomServer:" + resultStr);

                    JSONObject j = new JSONObject(resultStr);
                    // The status key is read with getInt, so both 1 and "1" pass. A missing status
                    // or any other value raises the error without reading data.
                    if(j.has("status") && j.getInt("status") == 1) {
                        String dataStr  = j.getString("data");
                        String addr = dataStr.split(":")[0];
                        InetAddress inetAddr = InetAddress.getByName(addr);
                        String liveRoomIp = inetAddr.getHostAddress();
                        int liveRoomPort = Integer.valueOf(dataStr.split(":")[1]);
                        StarLog.d(logTag, "Get liveRoom server url:" + liveRoomIp + ":" + liveRoomPort);
                        //test emoji
                        byte[] emo = {(byte)0xF0, (byte)0x9F,  (byte)0x98, (byte)0x81 };
                        String emoji = new String(emo);
                        chatroomEmojiTest(emoji);

                        if(roomAction.equals("joinRoom")){
                            joinChatRoom(liveRoomIp,liveRoomPort,agentId, userId,starToken,roomId);
                        }else if(roomAction.equals("createRoom")){
                            createChatRoom(liveRoomIp,liveRoomPort,agentId, userId,starToken,maxUsers,chatRoomMemberLimit,roomName);
                        }
                        return;
                    } else {
                        StarLog.e(logTag, "=============Exception：数据异常 ");
                        starChatRoomError(IO_ERR_CHATROOM_SCHEDULE);
                        return;
                    }
                } else {
                    starChatRoomError(IO_ERR_CHATROOM_SCHEDULE);
                    return;
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
                StarLog.e(logTag, "=============Exception: " + e.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                StarLog.e(logTag, "=============Exception: " + e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                StarLog.e(logTag, "=============Exception: " + e.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                StarLog.e(logTag, "=============Exception: " + e.toString());
            }
        }
        // Reached after a caught exception in either mode. Every kind of failure produces the same
        // IO_ERR_CHATROOM_SCHEDULE payload, so listeners cannot tell them apart.
        starChatRoomError(IO_ERR_CHATROOM_SCHEDULE);
        return;
    }
}

    /**
     * Runs the whole connect sequence on connectThread: HTTP login for a token, message-server
     * schedule with retries, then the native msgServerStart. If the start fails, it ends by
     * calling reLogin, which starts a fresh StarConnection.
     */
    private class StarConnection implements Runnable{

        private String authKey;

        public StarConnection(String authKey) {
            this.authKey = authKey;
        }

        @Override
        public void run() {
            // The literal authKey "AUTHKEY-FREE" selects free mode. HTTP login and scheduling are
            // skipped, the direct message-server host is used, and that literal becomes the token.
            if(!authKey.equals("AUTHKEY-FREE")){ //普通模式
                // Only an empty token triggers the login loop. startConnect always clears the
                // token before starting this runnable, so the "logined before" branch is not taken
                // on that path.
                if (starToken.equals("") ) {
                    String errorMsg = "";
                    int retry = 0;
                    int errorCode = -1;
                    while (true) {
                        JSONObject res = loginStarServer();
                        try {
                            // If res cannot be read, errorCode keeps its previous value, which is
                            // -1 on the first pass. Code 0 ends the loop, -1 reports failure, and
                            // -2 retries.
                            errorCode = res.has("code") ? res.getInt("code") : -1;
                            errorMsg = res.has("data") ? res.getString("data") : "Login Failed";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (errorCode == 0) {
                            callback.onEvent(SOCK_AGENT_LOGIN_SUCCESS,"");
                            StarLog.d(logTag, "Login starConnect server success");
                            break;
                        } else if( errorCode == -1) {
                            callback.onEvent(SOCK_AGENT_LOGIN_FAILED,errorMsg);
                            return;
                        } else if( errorCode == -2) {
                            // Checked before each retry so that clearSession, which clears
                            // isRunning, can end the loop without an event.
                            if (!isRunning.get()) {
                                return;
                            }
                            // With maxRetries = 4, the -2 responses at retry counts 0 through 3
                            // sleep and retry, and the fifth consecutive -2 reports failure with
                            // the last server message.
                            if (retry == maxRetries) {
                                callback.onEvent(SOCK_AGENT_LOGIN_FAILED,errorMsg);
                                return;
                            }
                            retry++;
                            StarLog.d(logTag, "Login starConnect server failed retry=" + retry);
                            // If the sleep is interrupted, the thread reports a login failure and
                            // ends instead of retrying.
                            try {
                                Thread.sleep(retryIntervalMs);
                            } catch (Exception e) {
                                e.printStackTrace();
                                StarLog.e("Exception", e.getMessage());
                                callback.onEvent(SOCK_AGENT_LOGIN_FAILED,errorMsg);
                                return;
                            }
                        }

                    }
                }else{
                    StarLog.d(logTag, "Has been logined before");
                    callback.onEvent(SOCK_AGENT_LOGIN_SUCCESS, "");
                }
                // Login has succeeded here. The isRunning check stops a connect that was cancelled
                // during login before any schedule request is made.
                StarLog.d(logTag, "msgServer..isRunningAtom="+isRunning);
                if (!isRunning.get()) {
                    return;
                }
                int retry = 0;
                // Retries the schedule with no limit, raising SOCK_CONN_IS_OFFLINE and sleeping
                // 3000 ms after each failure, until it succeeds or isRunning is cleared.
                while (!requestSchedule()) {
                    if (!isRunning.get()) {
                        return;
                    }
                    retry++;
                    callback.onEvent(SOCK_CONN_IS_OFFLINE, null);
                    StarLog.e(logTag, "Request schedule server failed retry=" + retry);
                    try {
                        Thread.sleep(retryIntervalMs);
                    } catch (Exception e) {
                        e.printStackTrace();
                        StarLog.e("Exception", e.getMessage());
                        callback.onEvent(SOCK_AGENT_LOGIN_FAILED,null);
                        return;
                    }
                }
                StarLog.d(logTag, "Req shedule server success,msgServer add = "+msgServerAddress+":"+msgServerPort);
                if (!isRunning.get()) {
                    return;
                }
                StarLog.d(logTag, "start connect to msgServer...");
                StarLog.d(logTag, "msgServerStart("+msgServerAddress+","+msgServerPort+","+agentId+","+userId+")");
                //test emoji
                byte[] emo = {(byte)0xF0, (byte)0x9F,  (byte)0x98, (byte)0x81 };
                String emoji = new String(emo);
                msgServerEmojiTest(emoji);

                // Anything other than -1 counts as a started server and raises the second
                // login-success event. A return of -1 falls through to reLogin at the end of run.
                if(msgServerStart(msgServerAddress, msgServerPort, agentId, userId,starToken) != -1){
                    StarLog.d(logTag,"msgServer..starSocketLoginSuccess.");
                    callback.onEvent(SOCK_AGENT_LOGIN_SUCCESS, "");
                    return;
                }

            }else{
                if (!isRunning.get()) {
                    return;
                }
                // Free mode sets the token without any server call. The token later goes to every
                // native call that takes userToken.
                starToken = "AUTHKEY-FREE";
                StarLog.d(logTag, "start connect to msgServer...");
                try {
                    // On UnknownHostException the name is kept unresolved and passed to
                    // msgServerStart as it is.
                    InetAddress msgServerAddr = InetAddress.getByName(msgServerDirectHost);
                    msgServerDirectHost = msgServerAddr.getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

                StarLog.d(logTag, "msgServerStart("+msgServerDirectHost+","+msgServerDirectPort+","+agentId+","+userId+","+starToken+")");

                //test emoji
                byte[] emo = {(byte)0xF0, (byte)0x9F,  (byte)0x98, (byte)0x81 };
                String emoji = new String(emo);
                msgServerEmojiTest(emoji);

                // Free mode raises no login event here when the start succeeds. A failure falls
                // through to reLogin, as in the normal path.
                if(msgServerStart(msgServerDirectHost, msgServerDirectPort, agentId, userId,starToken) != -1){
                    StarLog.d(logTag,"msgServer..starSocketLogin.");
                    return;
                }
            }
            // reLogin sleeps on this thread and then calls startConnect, which sets isRunning back
            // to true and starts a new thread. The restart therefore goes ahead even if
            // clearSession ran during that sleep.
            StarLog.d(logTag,"msgServer..starSocketReLogin.");
            reLogin();
        }

    }

    /**
     * Filled by setScheduleConfig with an already-resolved address. doVoipCalling and
     * doVoipResponse read these, so until setScheduleConfig runs they send "" and port 0.
     */
    public static String voipProtocolType = "";
    public static String voipServerIp = "";
    public static int voipServerPortNumber = 0;
    /**
     * Both target ids are set by startVoipSchedule2. They are static, so a second call from any
     * instance replaces them.
     */
    public static String scheduleTargetId = null;
    public static String callTargetId = null;


    /**
     * Each argument must be "host:port"; a null argument throws NullPointerException. With fewer
     * than two parts the field keeps its old value. Extra parts are ignored: "a:1:2" gives host a
     * and port 1. A non-numeric port throws NumberFormatException to the caller, and any fields
     * already parsed stay set.
     */
    public static void initSdkHosts(String msgServerHOSTs,String liveSrcHOSTs,String liveVdnHOSTs,String chatroomHOSTs,String voipHOSTs){
        useDirectServers = true;//是否使用直连服务器，不走接口
        String[] msgServers = msgServerHOSTs.split(":");
        if(msgServers.length>1) {
            msgServerDirectHost = msgServers[0];
            msgServerDirectPort = Integer.parseInt(msgServers[1]);
        }
        String[] liveSrcServers = liveSrcHOSTs.split(":");
        if(liveSrcServers.length>1) {
            liveSrcDirectHost = liveSrcServers[0];
            liveSrcDirectPort = Integer.parseInt(liveSrcServers[1]);
        }
        String[] liveVdnServers = liveVdnHOSTs.split(":");
        if(liveVdnServers.length>1) {
            liveVdnDirectHost = liveVdnServers[0];
            liveVdnDirectPort = Integer.parseInt(liveVdnServers[1]);
        }
        String[] chatRoomServers = chatroomHOSTs.split(":");
        if(chatRoomServers.length>1) {
            chatRoomDirectHost = chatRoomServers[0];
            chatRoomDirectPort = Integer.parseInt(chatRoomServers[1]);
        }
        String[] voipServers = voipHOSTs.split(":");
        if(voipServers.length>1) {
            voipServerHost = voipServers[0];
            voipServerPort = Integer.parseInt(voipServers[1]);
        }
        StarLog.d("after initSDK","serverHOSTs "+msgServerHOSTs+"|"+liveSrcHOSTs+"|"+liveVdnHOSTs+"|"+chatroomHOSTs+"|"+voipHOSTs);
    }

    /**
     * Parsed like initSdkHosts but clears useDirectServers. The last argument writes the same
     * voipServerHost and voipServerPort fields as the direct configuration, so the two init
     * methods overwrite each other.
     */
    public static void initScheduleHosts(String scheduleHOSTs,String msgServerScheduleHOSTs,String liveSrcScheduleHOSTs,String liveVdnScheduleHOSTs,String chatRoomScheduleHOSTs,String voipServerScheduleHOSTs){
        useDirectServers = false;//是否使用直连服务器，不走接口
        String[] loginServers = scheduleHOSTs.split(":");
        if(loginServers.length>1) {
            loginHost = loginServers[0];
            loginPort = Integer.parseInt(loginServers[1]);
        }
        String[] scheduleServers = msgServerScheduleHOSTs.split(":");
        if(scheduleServers.length>1) {
            scheduleHost = scheduleServers[0];
            schedulePort = Integer.parseInt(scheduleServers[1]);
        }
        String[] liveSrcSchedules = liveSrcScheduleHOSTs.split(":");
        if(liveSrcSchedules.length>1) {
            liveSrcScheduleHost = liveSrcSchedules[0];
            liveSrcSchedulePort = Integer.parseInt(liveSrcSchedules[1]);
        }
        String[] liveVdnSchedules = liveVdnScheduleHOSTs.split(":");
        if(liveVdnSchedules.length>1) {
            liveVdnScheduleHost = liveVdnSchedules[0];
            liveVdnSchedulePort = Integer.parseInt(liveVdnSchedules[1]);
        }
        String[] chatRoomSchedules = chatRoomScheduleHOSTs.split(":");
        if(chatRoomSchedules.length>1) {
            chatRoomScheduleHost = chatRoomSchedules[0];
            chatRoomSchedulePort = Integer.parseInt(chatRoomSchedules[1]);
        }
        String[] voipSchedules = voipServerScheduleHOSTs.split(":");
        if(voipSchedules.length>1) {
            voipServerHost = voipSchedules[0];
            voipServerPort = Integer.parseInt(voipSchedules[1]);
        }
        StarLog.d("after initSDK","scheduleHOSTs "+scheduleHOSTs+"|"+msgServerScheduleHOSTs+"|"+liveSrcScheduleHOSTs+"|"+liveVdnScheduleHOSTs+"|"+chatRoomScheduleHOSTs+"|"+voipServerScheduleHOSTs);
    }
    /**
     * Set only by the constructor. Most handlers call it without a null check, so a null callback
     * makes them throw NullPointerException; only the chat room, echo and resize handlers check
     * for null.
     */
    IStarSocketCallback callback = null;
    public StarSocket(IStarSocketCallback callback){
        this.callback = callback;
    }
    /**
     * Read by every worker Runnable when it runs, not when it is created, so a later init call
     * also changes requests that are already queued.
     */
    private static Boolean useDirectServers = false;

    /**
     * Posts userId and authKey to the login endpoint and returns a JSONObject {code, data}. Code 0
     * means the token in data was stored in starToken and in preferences; every failure returns
     * code -1 with a reason and clears the token.
     */
    private JSONObject loginStarServer()
    {
        JSONObject res = new JSONObject();
        StringBuffer result = new StringBuffer();
        try {
            String baseUrl = "http://"+loginHost+":"+loginPort;
            // The parameters are concatenated without URL encoding. The log line below prints only
            // the user id, not the full parameter string.
            String param = "userId=" + loginUserId + "&authKey=" + authKey;
            StarLog.d(logTag, "====== start request url======"+baseUrl+"  post:userId="+loginUserId);
            URL url = new URL(baseUrl);
            HttpURLConnection conn1 = (HttpURLConnection) url.openConnection();
            conn1.setRequestMethod("POST");
            conn1.setDoOutput(true);
            conn1.setDoInput(true);
            PrintWriter out = new PrintWriter(conn1.getOutputStream());
            out.print(param);
            out.flush();
            // A non-200 status returns "NetWork Error" before reading the body, so server error
            // text in the body is never seen.
            if (conn1.getResponseCode() != 200) {
                starToken = "";
                res.put("code", -1);
                res.put("data", "NetWork Error");
                return res;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
            String resultStr = result.toString();
            StarLog.d(logTag, "=============loginStarServer response received");
            JSONObject j = new JSONObject(resultStr);
            // status is read as a string and parsed; "1" and 1 both succeed. On success data is
            // the token itself, and it is persisted under the key starToken.
            if(Integer.parseInt(j.getString("status"))==1) {
                starToken = j.getString("data");
                saveStringPref("starToken", starToken);
                res.put("code", 0);
                res.put("data", "Login success");
                return res;
            }
            starToken = "";
            String errorMsg = j.has("data") ? j.getString("data") : "Unknow Error";
            res.put("code", -1);
            res.put("data", errorMsg);
            return res;
        } catch (ProtocolException e) {
            e.printStackTrace();
            StarLog.d(logTag, "=============Exception: " + e.toString());
            starToken = "";
            try {
                res.put("code", -1);
                res.put("data", "ProtocolException");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return res;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            StarLog.d(logTag, "=============Exception: " + e.toString());
            starToken = "";
            try {
                res.put("code", -1);
                res.put("data", "MalformedURLException");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return res;
        } catch (IOException e) {
            e.printStackTrace();
            StarLog.d(logTag, "=============Exception: " + e.toString());
            starToken = "";
            try {
                res.put("code", -1);
                res.put("data", "IOException");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return res;
        } catch (JSONException e) {
            e.printStackTrace();
            StarLog.d(logTag, "=============Exception: " + e.toString());
            starToken = "";
            try {
                res.put("code", -1);
                res.put("data", "JSONException");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return res;
        }
    }

    /**
     * Posts userId to the message-server schedule endpoint. On status 1, data "a:7000" is split so
     * that host a is resolved into msgServerAddress and 7000 goes into msgServerPort. Every other
     * outcome, including exceptions, returns false, and the only trace is a stack trace.
     */
    private Boolean requestSchedule()
    {
        StringBuffer result = new StringBuffer();
        try {
            String baseUrl = "http://"+scheduleHost+":"+schedulePort;
            String param = "userId=" + loginUserId;
            StarLog.d(logTag, "====== start request url======"+baseUrl+"  post:"+param);
            URL url = new URL(baseUrl);
            HttpURLConnection conn1 = (HttpURLConnection) url.openConnection();
            conn1.setRequestMethod("POST");
            conn1.setDoOutput(true);
            conn1.setDoInput(true);
            PrintWriter out = new PrintWriter(conn1.getOutputStream());
            out.print(param);
            out.flush();
            if (conn1.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    result.append(line);
                }
                String resultStr = result.toString();
                JSONObject j = new JSONObject(resultStr);
                if(Integer.parseInt(j.getString("status"))==1) {
                    String dataStr  = j.getString("data");
                    String addr = dataStr.split(":")[0];
                    InetAddress inetAddr = InetAddress.getByName(addr);
                    msgServerAddress = inetAddr.getHostAddress();
                    msgServerPort = Integer.valueOf(dataStr.split(":")[1]);
                    StarLog.d(logTag, "=============sche success: " + msgServerAddress+":"+msgServerPort);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Each request gets its own thread, with no queue and no cancellation. Outcomes arrive only as
     * events, so two quick requests may finish in either order.
     */
    private void startChatRoomSchedule(String roomAction, String roomIdOrName, int maxUsers) {
        final StarChatRoomScheduleConn conn = new StarChatRoomScheduleConn(roomAction, roomIdOrName, maxUsers);
        new Thread() {
            @Override
            public void run() {
                conn.run();
            }
        }.start();
    }

    public void requestCreateChatRoom(String roomName, int maxUsers) {
        startChatRoomSchedule("createRoom", roomName, maxUsers);
    }

    public void requestJoinChatRoom(String roomId) {
        startChatRoomSchedule("joinRoom", roomId, -1);
    }

    /**
     * The host chosen here is passed straight to the native list call: the schedule host in
     * schedule mode, the direct host otherwise. No schedule response is fetched first. Results
     * come back through the ...ChatRoomList handlers.
     */
    public void requestSaveToChatRoomList(final String ownerId, final int listType, final String roomId, final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveToChatRoomList(useDirectServers ? chatRoomDirectHost : chatRoomScheduleHost,
                        useDirectServers ? chatRoomDirectPort : chatRoomSchedulePort, ownerId, listType, roomId, data);
            }
        }).start();
    }

    public void requestDelFromChatRoomList(final String ownerId, final int listType, final String roomId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                delFromChatRoomList(useDirectServers ? chatRoomDirectHost : chatRoomScheduleHost,
                        useDirectServers ? chatRoomDirectPort : chatRoomSchedulePort, ownerId, listType, roomId);
            }
        }).start();
    }

    public void requestQueryAllChatRoomList(final String ownerId, final String listTypes) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                queryAllChatRoomList(useDirectServers ? chatRoomDirectHost : chatRoomScheduleHost,
                        useDirectServers ? chatRoomDirectPort : chatRoomSchedulePort, ownerId, listTypes);
            }
        }).start();
    }

    /**
     * Chat room natives. The int results of the list calls made from the request... methods are
     * discarded, so their outcome is visible only through the handler methods.
     */
    public native int createAndJoinChatRoom(String host, int port, String agentId, String userId, String userToken, int maxMember, int memberLimit, String chatRoomName);
    public native int joinChatRoom(String host, int port, String agentId, String userId, String userToken, String roomId);

    public native int deleteChatRoom();
    public native int saveToChatRoomList(String host, int port, String ownerId, int listType, String roomId, String data);
    public native int delFromChatRoomList(String host, int port, String ownerId, int listType, String roomId);

    public native int queryAllChatRoomList(String host, int port, String ownerId, String listTypes);

    /**
     * This overload takes the full server parameters and is the one StarChatRoomScheduleConn
     * calls. The no-argument createChatRoom below has the same name.
     */
    public native int createChatRoom(String host, int port, String agentId, String userId, String userToken, int maxMember, int memberLimit, String chatRoomName);

    public native int sendSystemMsgToUser(int msgIndex, String targetId,int isPush, String msg, String pushInfo);//发送系统消息给某个用户
    public native int kickOutUser(String userId);
    public native int banToSendMsg(String userId, int tmSec);


    public native void createChatRoom();
    public native void queryRoomOnlineNumber(String roomId);
    private native void chatroomEmojiTest(String testString);
    public native void stopChatRoomConnection();
    public native int sendChat(String jsonData);
    public native int sendPrivateChat(String recvAgentId,String jsonData);
    /**
     * Null-checked, unlike most handlers. StarChatRoomScheduleConn uses it as its single error
     * path.
     */
    public void starChatRoomError(String data)
    {
        StarLog.e(logTag, "========starChatRoomError=============");
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_ERROR, data);
        }
    }


    /**
     * msgServerAddress and msgServerPort are written by requestSchedule and read right after it on
     * the same connect thread. connectThread holds only the latest thread from startConnect;
     * nothing here joins or interrupts it.
     */
    private String msgServerAddress = null;
    private int msgServerPort;
    private Thread connectThread = null;
    private native int msgServerStart(String host,int port,String agentLogin,String userLogin,String starToken);
    private native void msgServerStop();
    private native void msgServerEmojiTest(String testString);

    /**
     * isPush is 0 from sendOnlineMessage and 1 from sendMessage. A negative return is treated as
     * failure by both callers.
     */
    public native int sendMsg(int msgIndex, String targetId, int isPush, String msg,String pushInfo,int msgType);

    /**
     * is_broadcast is 0 from sendGroupMessage and 1 from sendSystemGroupMessage. The callers pass
     * msg.targetId as group_name and ignore the result.
     */
    public native int
    sendGroupMsg(String group_id, int group_msg_index, String group_name, int is_broadcast, String msg, String push_info,int msg_type);
    public native int
    sendSystemGroupMsg(int group_msg_index, String group_id, int is_broadcast, String msg, String push_info
    );

    public native int setPushMode(String pushMode);
    public native int getPushMode();
    public native int getAllUserList(int pageIndex);
    public native int getALiveUserNum();
    public native void interface_saveFile(int oid);
    public native void interface_init_log_dir(String logDir);
    private native void interface_configLog(int configWrite,int configWriteDebug,int configWriteError);
    /**
     * All switches and sizes go in as ints, in this fixed order of parameters. Reordering them on
     * either side silently swaps values.
     */
    public native void interface_doGlobalSetting(int audioCallback,int videoSrcCallback,int isAudioSrcCallback,int isVideoSrcCallback,
                                                 int platFormType,int largeStreamResolution,int largeStreamFrameRate,
                                                 int smallStreamResolution,int smallStreamFrameRate,int enableAudio,int enableVideo,
                                                 int maxRecvCacheNumberPerAudioUser,int maxSendCacheNumber,int maxRecvCacheTimePerAudioUser,int cacheTimePerAudioUser,
                                                 int maxRecvCacheNumberPerVideoUser,int maxRecvCacheTimePerVideoUser);
    /**
     * Called from startLiveVdnDownload only after the VDN scheduler has filled liveVdnHost and
     * liveVdnPort.
     */
    public native int interface_starLiveApplyDownload(String host,int port,String agentId,String userId,String userToken,String channelId,int oid);
    public native void interface_stopLiveDownload();

    public native void interface_setVdnDownloadStreamConfig(byte[] data,int dataLength);
    public native void interface_setPeerStreamDownloadConfig(byte[] data,int dataLength);
    public native void interface_querySrcChannelOnlineNumber(String streamId);
    public native void interface_queryVdnChannelOnlineNumber();
    /**
     * The channel-creation natives are chosen by startLiveSrcScheduleWithType. The login and group
     * variants also take loginUserId as their extra argument.
     */
    public native int interface_starLiveCreateLoginChannel(String host,int port,String agentId,String userId,String userToken,String channelId,int oid,String payload,String extra,int isRealTime);
    public native int interface_starLiveCreatePublicChannel(String host,int port,String agentId,String userId,String userToken,String channelId,int oid,String payload,int isRealTime);
    public native int interface_starLiveCreateGroupChannel(String host,int port,String agentId,String userId,String userToken,String channelId,String payload,String extra);
    public native int interface_starLiveCreateBroadcastChannel(String host,int port,String agentId,String userId,String userToken,String channelId,int oid,String payload,int isRealTime);
    public native void interface_stopUploadSrcServer();
    /**
     * Called from startLiveSrcUpload with liveSrcHost and liveSrcPort set by the source scheduler.
     */
    public native int interface_starLiveStartUploadSrcServer(String host,int port,String agentId,String userId,String userToken,String channelId,int oid,int mode);
    public native void interface_deleteChannel();

    public native int interface_setSurface(Surface s,int oid,int upId);
    public native void interface_setUploader(String uploaderId);
    public native void interface_unsetUploader(String uploaderId);
    public native void interface_muteUploader(String uploaderId);
    public native void interface_unmuteUploader(String uploaderId);
    public native void interface_setAudioType(int audioSource,int audioStreamType);
    /**
     * Takes the device API level and audio settings as plain ints; the parameter names give the
     * meaning of each position.
     */
    public native void interface_doAndroidConfig(int deviceApiLevel,int audioSource,int audioStreamType,int useSelfAEC,int useSystemAEC,int systemAECDelay);
    public native void interface_stopVoip(int oid);
    public native void interface_turnOnSocketServerCallback(int postWorld, int businessGroup);

    public native int
    interface_startLiveSrcEncoder(int audioSampleRateInHz, int audioChannels, int audioBitRate,
                                  byte[] spsBig, int spsLenBig, byte[] ppsBig, int ppsLenBig,
                                  byte[] spsSmall, int spsLenSmall, byte[] ppsSmall,int ppsLenSmall, int rotation, int streamIndex);



    public native int interface_cropSmall(int w, int h, byte[] srcY, byte[] dstY, int dst_w, int dst_h, int rotation);
    public native void interface_stopCodec(int stopDec,int oid);

    public native void interface_refreshPreviewOpenGLSurfaceBig(int oid);
    public native void interface_refreshPreviewOpenGLSurfaceSmall(int oid);
    public native int interface_setPreviewSurfaceBig(Surface s,int oid);
    public native int interface_setPreviewSurfaceSmall(Surface s,int oid);
    public native int interface_setPreviewOpenGLSurfaceBig(int oid);
    public native int interface_setPreviewOpenGLSurfaceSmall(int oid);
    public native void interface_setPreviewOpenGLViewPortBig(int w,int h,int oid);
    public native void interface_setPreviewOpenGLViewPortSmall(int w,int h,int oid);
    public native void interface_setPreviewOpenGLScaleTypeBig(int scaleType,int oid);
    public native void interface_setPreviewOpenGLScaleTypeSmall(int scaleType,int oid);



    public native void interface_refreshOpenGLSurface(int index,int oid);
    public native int interface_setOpenGLSurface(int oid,int index);
    public native void interface_setOpenGLViewPort(int upId, int w,int h,int oid);
    public native void interface_setOpenGLScaleType(int upId, int type,int oid);



    public native void interface_stopLoopback(int oid);


    public native void interface_pushRtmp(String rtmpUrl);
    public native void interface_stopPushRtmp();
    public native void interface_setRuntimeAudioEnable(int enable);
    public native void interface_setRuntimeVideoEnable(int enable);
    public native void interface_insertAudioRaw(byte[] data,int dataLen);
    public native void interface_insertProcessedRawAudio(byte[] data,int dataLen);
    public native void interface_insertRealtimeData(int upId,byte[] data,int dataLen);
    public native void interface_insertVideoRaw(byte[] dataY,int dataLen,int streamType,int oid);
    public native void interface_insertVideoNalu(byte[] data,int dataLen,int oid);
    /**
     * pushVideoPreview passes its own arguments positionally into w, h and flag, and it always
     * passes 23 as flag.
     */
    public native void interface_insertPreviewRawNv12(int resolution,byte[] dataNV12,int dataLength,int w,int h,int flag,int oid);
    public native void interface_initStarVoipDirectLink();

    /**
     * doVoipCalling and doVoipResponse pass the resolved VoIP address, the current token, and
     * BusinessIndexUtils.getIndex(targetId) as index.
     */
    public native void interface_voipCalling(String serverIp,int port,String agentId, String userId,String userToken,String targetId,int index);
    public native void interface_voipResponse(String serverIp,int port,String agentId, String userId,String userToken,String targetId,int index);
    public native void interface_stopStarVoipDirectLink(int oid);
    public native void interface_connectFarVoip(String VoipServerAddr);
    public native void interface_closeFarVoip();
    public native void interface_startTransVoipData();
    public native void interface_sendMsgDataToFar(String data,int length);
    public native void interface_voipEchoTest(String serverHost,int serverPort);
    public native void interface_voipSpeedTest(String serverHost,int serverPort);

    /**
     * The VoIP, direct-link, loopback and live encoders share one parameter list. startEncoder
     * chooses among them by push type and always passes 16000 Hz and one channel.
     */
    public native int interface_startVoipEncoder(int audioSampleRateInHz, int audioChannels, int audioBitRate,
                                                 byte[] spsBig, int spsLenBig, byte[] ppsBig, int ppsLenBig,
                                                 byte[] spsSmall, int spsLenSmall, byte[] ppsSmall,int ppsLenSmall, int rotation, int streamIndex);

    public native int interface_startVoipDirectLinkEncoder(int audioSampleRateInHz, int audioChannels, int audioBitRate,
                                                 byte[] spsBig, int spsLenBig, byte[] ppsBig, int ppsLenBig,
                                                 byte[] spsSmall, int spsLenSmall, byte[] ppsSmall,int ppsLenSmall, int rotation, int streamIndex);
    public native int interface_initLoopbackEncoder(int audioSampleRateInHz, int audioChannels, int audioBitRate,
                                                    byte[] spsBig, int spsLenBig, byte[] ppsBig, int ppsLenBig,
                                                    byte[] spsSmall, int spsLenSmall, byte[] ppsSmall,int ppsLenSmall, int rotation, int streamIndex);

    /**
     * Both conversion calls take separate destination Y, U and V arrays, each with its own length.
     * The raw variant also takes a separate UV plane.
     */
    public native int interface_rotateAndCropVideoRawToNV12(int cropWidth, int cropHeight,
                                                            byte[] srcY, byte[] srcUV, int srcFrameDataLen,
                                                            byte[] dstY, int dstFrameYDataLen,
                                                            byte[] dstU, int dstFrameUDataLen,
                                                            byte[] dstV, int dstFrameVDataLen,
                                                            int rotation, int cropType,
                                                            int paddingTopLen );
    public native int interface_rotateAndCropToNV12(int cropWidth, int cropHeight, byte[] srcY, int srcFrameDataLen,
                                                    byte[] dstY, int dstFrameYDataLen,
                                                    byte[] dstU, int dstFrameUDataLen,
                                                    byte[] dstV, int dstFrameVDataLen,
                                                    int rotation, int cropType,
                                                    int paddingTopLen
    );

    public native int interface_starReportStats(String collectClientId,String businessId,String collectType,String appKey,String statsProperty);

    public native int interface_NV21ToARGB(int width, int height, int[] argb,byte[] nv21, int cropType);
    public native int interface_ARGBToNV21(int width, int height, byte[] nv21,int[] argb, int cropType);
    public native int interface_getRelativeTime();


    /**
     * Does nothing when no application context has been given. commit() writes synchronously, so
     * the disk write blocks the calling thread; the login path calls this from connectThread.
     */
    private void saveStringPref(String key, String value) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(key, value);
        e.commit();
    }
    /**
     * Returns "" both when there is no context and when the key is missing, so the two cases
     * cannot be told apart.
     */
    private String loadStringPref(String key) {
        if (appContext == null) {
            return "";
        }
        SharedPreferences sp = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    String logTag = "StarSocket";
    /**
     * Written by startConnect and clearSession on the caller's thread and read by the connect
     * thread, which is why it is atomic.
     */
    AtomicBoolean isRunning = new AtomicBoolean(false);
    String agentId = null;
    String userId = null;
    /**
     * Built by startConnect as agentId + "_" + userId; for example a1 and u9 give "a1_u9". It is
     * the user id sent to the login and schedule endpoints.
     */
    private String loginUserId = null;
    private String authKey = null;
    /**
     * "" means no token, "AUTHKEY-FREE" marks free mode, and any other value is the token from the
     * login server. Every native connect call receives the current value.
     */
    String starToken = "";
    private Context appContext = null;
    /**
     * Only the first argument of interface_configLog comes from the caller; the other two are
     * always the fixed values shown.
     */
    public void setLogLevel(int level){
        interface_configLog(level,31,1);
    }

    /**
     * Chooses one native encoder by pushType. Every branch passes 16000 Hz, one channel and
     * config.bitRate together with the caller's SPS/PPS buffers. Any other pushType returns -1
     * without a native call.
     */
    public int startEncoder(StarAudioConfig config, byte[] spsBig, int spsLenBig, byte[] ppsBig, int ppsLenBig,
                            byte[] spsSmall, int spsLenSmall, byte[] ppsSmall, int ppsLenSmall,
                            String pushType, int rotation, int oid)
    {
        // The VoIP branch is the only one that also logs the VoIP server address and the user ids,
        // next to the encoder settings.
        if (pushType == "PUSHER_TYPE_VOIP") {
            String codecTypeSmall = XHConstants.XHCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_NOT_USE.toString();
            StarLog.d("@#@# Setting",
                    "initVoipEncoder: |starCodecTypeSmall = " + codecTypeSmall
                    + "|audioSampleRateInHz = 16000|audioChannels = 1|audioBitRate = " + config.bitRate + "|spsBig = " + spsBig
                    + "|spsLenBig = " + spsLenBig + "|ppsBig = " + ppsBig + "|ppsLenBig = " + ppsLenBig + "|spsSmall = " + spsSmall
                    + "|spsLenSmall = " + spsLenSmall + "|ppsSmall = " + ppsSmall + "|ppsLenSmall = " + ppsLenSmall + "|scheduleServer = " + voipServerIp
                    + "|schedulePort = " + voipServerPortNumber + "|agentId = " + agentId + "|userid = " + userId
                    + "|rotation = " + rotation + "|oid = " + oid);
            int result = interface_startVoipEncoder(16000, 1, config.bitRate, spsBig, spsLenBig, ppsBig, ppsLenBig,
                    spsSmall, spsLenSmall, ppsSmall, ppsLenSmall, rotation, oid);
            StarLog.d("Setting", "initVoipEncoder() = " + result);
            return result;
        }
        if (pushType == "PUSHER_TYPE_LOOP") {
            StarLog.d("@#@# Setting",
                    "interface_initLoopbackEncoder: |audioSampleRateInHz = 16000|audioChannels = 1|audioBitRate = "
                    + config.bitRate + "|spsBig = " + spsBig + "|spsLenBig = " + spsLenBig + "|ppsBig = " + ppsBig + "|ppsLenBig = " + ppsLenBig
                    + "|spsSmall = " + spsSmall + "|spsLenSmall = " + spsLenSmall + "|ppsSmall = " + ppsSmall + "|ppsLenSmall = " + ppsLenSmall
                    + "|rotation = " + rotation + "|oid = " + oid);
            int result = interface_initLoopbackEncoder(16000, 1, config.bitRate, spsBig, spsLenBig, ppsBig, ppsLenBig,
                    spsSmall, spsLenSmall, ppsSmall, ppsLenSmall, rotation, oid);
            StarLog.d("", "interface_initLoopbackEncoder = " + result);
            return result;
        }
        if (pushType == "PUSHER_TYPE_LIVE") {
            StarLog.d("@#@# Setting",
                    "interface_startLiveSrcEncoder: |audioSampleRateInHz = 16000|audioChannels = 1|audioBitRate = "
                    + config.bitRate + "|spsBig = " + spsBig + "|spsLenBig = " + spsLenBig + "|ppsBig = " + ppsBig + "|ppsLenBig = " + ppsLenBig
                    + "|spsSmall = " + spsSmall + "|spsLenSmall = " + spsLenSmall + "|ppsSmall = " + ppsSmall + "|ppsLenSmall = " + ppsLenSmall
                    + "|rotation = " + rotation + "|oid = " + oid);
            int result = interface_startLiveSrcEncoder(16000, 1, config.bitRate, spsBig, spsLenBig, ppsBig, ppsLenBig,
                    spsSmall, spsLenSmall, ppsSmall, ppsLenSmall, rotation, oid);
            StarLog.d("", "interface_startLiveSrcEncoder = " + result);
            return result;
        }
        if (pushType == "PUSHER_TYPE_VOIP_P2P") {
            StarLog.d("@#@# Setting",
                    "interface_startVoipDirectLinkEncoder: |audioSampleRateInHz = 16000|audioChannels = 1|audioBitRate = "
                    + config.bitRate + "|spsBig = " + spsBig + "|spsLenBig = " + spsLenBig + "|ppsBig = " + ppsBig + "|ppsLenBig = " + ppsLenBig
                    + "|spsSmall = " + spsSmall + "|spsLenSmall = " + spsLenSmall + "|ppsSmall = " + ppsSmall + "|ppsLenSmall = " + ppsLenSmall
                    + "|rotation = " + rotation + "|oid = " + oid);
            int result = interface_startVoipDirectLinkEncoder(16000, 1, config.bitRate, spsBig, spsLenBig, ppsBig, ppsLenBig,
                    spsSmall, spsLenSmall, ppsSmall, ppsLenSmall, rotation, oid);
            StarLog.d("", "interface_startLiveSrcEncoder = " + result);
            return result;
        }
        // -1 is the only value this method produces itself; every other result comes from the
        // native encoder that was called.
        return -1;
    }

    public void stopCodec(int type,int oid){
        StarLog.d(logTag,"@#@# stopcodec(stopDec:" + type+" ,oid:"+oid +")" );
        interface_stopCodec(type,oid);
    }
    /**
     * Null frames are dropped silently. The length passed down is always data.length, so callers
     * cannot send a partial buffer.
     */
    public void pushVideoPreview(int resolution,int format,int cropType,byte[] data,int oid)
    {
        if(data != null) {
            StarLog.v(logTag, ".=====pushVideoPreview=====  isBig:" + resolution+" dataLen = "+data.length+" oid = "+oid);
            interface_insertPreviewRawNv12(resolution,data,data.length,format,cropType,23,oid);
        }
    }

    public void setSurfaceView(int oId,int upId ,Surface surfaceView){
        StarLog.d(logTag, "=====GL_SetSurfaceView=====upId:" + upId+" oid="+oId);
        interface_setSurface(surfaceView,oId,upId);
    }

    /**
     * Binds one MediaGLSurfaceView to a pair (oid, upId). refreshMedia asks the native layer to
     * draw that upId, and requestRender lets starOpenglRefresh trigger a redraw of this view.
     */
    @KeepMe
    class ViewInfo implements IMediaViewInfo {
        int oid;
        int upId;
        MediaGLSurfaceView glSurfaceView;

        public ViewInfo(int oId,int upId,MediaGLSurfaceView glSurfaceView){
            this.oid = oId;
            this.upId = upId;
            this.glSurfaceView = glSurfaceView;
        }

        @Override
        public void refreshMedia() {
            StarLog.d(logTag,"=====interface_refreshOpenGLSurface=====upId:" + upId + " oid="+oid );
            // Counts refreshes in the shared tick counter only for the upId that equals
            // SelroBexCore.updateInterval; every other upId draws without counting.
            if(SelroBexCore.updateInterval == upId){
                SelroBexCore.tickCount++;
            }
            interface_refreshOpenGLSurface(upId,oid);
        }

        public void requestRender() {
            glSurfaceView.requestRender();
        }

        @Override
        public void setMediaViewport(int w, int h) {
            StarLog.d(logTag,"=====GL_setOpenGLViewPort=====upId:" + upId+"|width:" + w+"|height:" + h);
            interface_setOpenGLViewPort(upId,w,h,oid);
        }

    };
    /**
     * Preview counterpart of ViewInfo. isBig equal to 1 selects the big-stream native calls; any
     * other value selects the small-stream calls.
     */
    @KeepMe
    class PreviewInfo implements IMediaViewInfo {
        int oid;
        int isBig;
        MediaGLSurfaceView glSurfaceView;

        public PreviewInfo(int oId,int isBig,MediaGLSurfaceView glSurfaceView){
            this.oid = oId;
            this.isBig = isBig;
            this.glSurfaceView = glSurfaceView;
        }

        @Override
        public void refreshMedia() {
            if(isBig == 1){
                interface_refreshPreviewOpenGLSurfaceBig(oid);
            }else{
                interface_refreshPreviewOpenGLSurfaceSmall(oid);
            }
        }

        public void requestRender() {
            glSurfaceView.requestRender();
        }

        @Override
        public void setMediaViewport(int w, int h) {
            StarLog.d(logTag,"=====GL_setOpenGLViewPortPreview=====isBig:" + isBig+"|width:" + w+"|height:" + h);
            if(isBig == 1) {
                interface_setPreviewOpenGLViewPortBig(w, h, oid);
            }else {
                interface_setPreviewOpenGLViewPortSmall(w, h, oid);
            }
        }

    };
    /**
     * Raw map from boxed oid to an inner map from the upId string to ViewInfo. Lookups must use
     * the same key types: starOpenglRefresh builds upId + "" for the inner key.
     */
    private Map glViewMap;
    /*设置GLSurfaceView*/
    public void setGLSurfaceView(int oId,int upId,MediaGLSurfaceView glSurfaceView){
        // Registers the view under (oid, upId), replacing any earlier view for that pair. It then
        // tells the native layer to use it and sends the view's current size and scale type;
        // before layout, getWidth and getHeight return 0.
        StarLog.d(logTag, "=====GL_setGLSurfaceView=====upId:" + upId+" oid="+oId);

        if(glViewMap == null){
            glViewMap = new HashMap();
        }
        if( !glViewMap.containsKey(oId)){
            Map map = new HashMap();
            glViewMap.put(oId,map);
        }
        Map glMap = (Map) glViewMap.get(oId);
        String key = upId+"";
        ViewInfo viewInfo = new ViewInfo(oId, upId, glSurfaceView);
        // The view is linked to its ViewInfo before the native surface is set, so a refresh that
        // arrives immediately already finds it.
        glSurfaceView.setViewInfo(viewInfo);
        glMap.put(key,viewInfo);
        glViewMap.put(oId,glMap);

        interface_setOpenGLSurface(oId,upId);

        StarLog.d(logTag, "viewPortSize upid="+upId+" w="+glSurfaceView.getWidth()+" h="+glSurfaceView.getHeight() +" oid="+oId);
        interface_setOpenGLViewPort(upId, glSurfaceView.getWidth(), glSurfaceView.getHeight(), oId);
        interface_setOpenGLScaleType(upId, glSurfaceView.getScaleType(), oId);
    }
    //移除GLSurfaceView
    public void removeGLSurfaceView(int oId,int upId)
    {
        // Removes only the Java entry and makes no native call, so later starOpenglRefresh calls
        // for this pair find no view and do nothing.
        String key = upId+"";
        StarLog.d(logTag, "=====GL_removeGLSurfaceView=====upId:" + upId+" oid="+oId);
        if(glViewMap != null && glViewMap.containsKey(oId)) {
            Map glMap = (Map)glViewMap.get(oId);
            glMap.remove(key);
            glViewMap.put(oId, glMap);
        }
    }
    public void setPreviewSurfaceView(int oid,int isBig,Surface preview)
    {
        StarLog.d(logTag, "=====GL_setPreviewSurfaceView=====isBig:" + isBig+" oid="+oid);
        if (isBig == 1)
        {
            interface_setPreviewSurfaceBig( preview,oid);
        }
        else
        {
            interface_setPreviewSurfaceSmall( preview,oid);
        }
    }
    /**
     * One PreviewInfo per oid for each stream size. A second registration for the same oid
     * replaces the first.
     */
    private Map previewBigMap;
    private Map previewSmallMap;
    /**
     * Same steps as setGLSurfaceView, but the big or small preview map and natives are chosen by
     * whether isBig equals 1.
     */
    public void setPreviewGLSurfaceView(int oid,int isBig,MediaGLSurfaceView previewGlSurfaceView)
    {
        StarLog.d(logTag, "=====GL_setPreviewGLSurfaceView=====isBig:" + isBig+" oid="+oid);
        if (isBig == 1)
        {
            if(previewBigMap == null){
                previewBigMap = new HashMap();
            }
            PreviewInfo preview = new PreviewInfo(oid,isBig,previewGlSurfaceView);
            previewBigMap.put(oid,preview);
            previewGlSurfaceView.setViewInfo(preview);
            interface_setPreviewOpenGLSurfaceBig( oid);
            StarLog.d("Setting","interface_setPreviewOpenGLViewPortBig"+"  w="+previewGlSurfaceView.getWidth()+" h="+previewGlSurfaceView.getHeight() +" oid="+oid);
            interface_setPreviewOpenGLViewPortBig(previewGlSurfaceView.getWidth(), previewGlSurfaceView.getHeight(), oid);
            interface_setPreviewOpenGLScaleTypeBig(previewGlSurfaceView.getScaleType(), oid);
        }
        else
        {
            if(previewSmallMap == null){
                previewSmallMap = new HashMap();
            }
            PreviewInfo preview = new PreviewInfo(oid,isBig,previewGlSurfaceView);
            previewSmallMap.put(oid,preview);
            previewGlSurfaceView.setViewInfo(preview);
            interface_setPreviewOpenGLSurfaceSmall( oid);
            StarLog.d("Setting","interface_setPreviewOpenGLViewPortSmall"+"  w="+previewGlSurfaceView.getWidth()+" h="+previewGlSurfaceView.getHeight() +" oid="+oid);
            interface_setPreviewOpenGLViewPortSmall(previewGlSurfaceView.getWidth(), previewGlSurfaceView.getHeight(), oid);
            interface_setPreviewOpenGLScaleTypeSmall(previewGlSurfaceView.getScaleType(), oid);
        }
    }

    /**
     * Removes the GL views of only the given oid, but clears the previews of every oid and sets
     * both preview maps to null. The next setPreviewGLSurfaceView creates them again.
     */
    public void clearGLSurfaceView(int oid) {
        StarLog.d(logTag, "=====xxGL_clearGLSurfaceView=====  oid="+oid);
        if(glViewMap != null && glViewMap.containsKey(oid)) {
            ((Map) glViewMap.get(oid)).clear();
            glViewMap.remove(oid);
        }

        if(previewBigMap != null){
            previewBigMap.clear();
        }
        if(previewSmallMap != null){
            previewSmallMap.clear();
        }
        previewBigMap = null;
        previewSmallMap = null;
    }

    /**
     * A frame is sent only when its array length equals dataLen exactly, so a larger reused buffer
     * is dropped. isVdn is sent as 1 or 0.
     */
    public void pushVideoRaw(Boolean isVdn,byte[] frameData,int dataLen,int oid)
    {
        if(frameData != null && frameData.length == dataLen){
            StarLog.v(logTag,".=====pushVideoRaw=====  isBig:"+isVdn+" dataLen = "+frameData.length+" oid = "+oid);
            interface_insertVideoRaw( frameData,dataLen,isVdn?1:0,oid);
        }
    }

    /**
     * Null data is ignored, and the whole array is always sent as one NAL unit.
     */
    public void pushVideoNalu(byte[] data,int oid)
    {
        if(data != null){
            StarLog.v(logTag,".=====pushVideoNalu=====  dataLen = "+data.length+" oid = "+oid);
            interface_insertVideoNalu(data,data.length,oid);
        }
    }

    //==================================================================================================================

    public void writeLogError(String log){interface_writeLoge(log);}
    /**
     * Each public writeLog... or setLogFile method passes its argument unchanged to the private
     * native method below it.
     */
    private native void interface_writeLoge(String log);

    public void writeLogDebug(String log){interface_writeLogd(log);}
    private native void interface_writeLogd(String log);

    public void writeLogVerbose(String log){interface_writeLogv(log);}
    private native void interface_writeLogv(String log);

    public void setLogFile(String dirPath){interface_setLogFile(dirPath);}
    private native void interface_setLogFile(String dirPath);


    /**
     * Stores the identity, clears the token, sets isRunning, and starts a new StarConnection
     * thread. An earlier connect thread is not stopped, so two connects in a row run side by side.
     */
    public void startConnect(Context appContext, String agentId, String userId, String authKey)
    {
        StarLog.d(logTag,"===startConnect===");
        // A null context keeps the stored one; reLogin relies on this when it passes null. The
        // application context is stored rather than the caller's.
        if (appContext != null) {
            this.appContext = appContext.getApplicationContext();
        }
        this.agentId = agentId;
        this.userId = userId;
        this.loginUserId = this.agentId + "_" + this.userId;
        this.authKey = authKey;
        this.starToken = "";
        loadStringPref("starToken");
        // Set before the thread starts, so the connect thread's first isRunning check passes.
        isRunning.set(true);
        connectThread = new Thread(new StarConnection(this.authKey));
        connectThread.start();
    }
    /**
     * Makes no network request. It fills a StarScheduleInfo from the configured VoIP host and port
     * with type TCP and the current time, and raises SCHEDULE_OK synchronously on the caller's
     * thread.
     */
    public void startVoipSchedule2(String targetId){
        StarLog.d(logTag,"startVoipSchedule();");
        scheduleTargetId = targetId;
        callTargetId = targetId;
        StarScheduleInfo info = new StarScheduleInfo();
        info.scheduleTargetId = scheduleTargetId;
        info.scheduleType = "TCP";
        info.scheduleServer = voipServerHost;
        info.schedulePort = voipServerPort;
        info.ts = System.currentTimeMillis();
        callback.onEvent(STAR_EVENT_VOIP_SCHEDULE_OK, info);
    }
    /** Uploads the log file written under logDir (star.rtc) to the log server. */
    public void startPushThread(String logDir, Context context) {
        // Runs the upload synchronously on the calling thread and starts no thread. A missing
        // star.rtc file is only logged, and upload errors never reach the callback.
        File file = new File(logDir + "/star.rtc");
        if (!file.exists()) {
            StarLog.e("UploadLogs", "Failed:log file not found");
            return;
        }
        try {
            boolean ok = PostHttpFile.postFile("http://api.media-service.example/public/upload_log.php?userid=" + userId, file);
            StarLog.d("UploadLogs", ok ? "Success" : "Failed");
        } catch (Exception e) {
            StarLog.e("UploadLogs", "Failed:" + e.getMessage());
        }
    }
    /**
     * Only logs. starLiveApplyUploadChannelOK calls it before raising the upload-OK event.
     */
    public void startAudioRecorder2(){
        StarLog.d(logTag,"startAudioRecorder()");
    }
    /**
     * Expects the keys VoIP_protocal_type, VoIP_server_IP and VoIP_server_Port. Fields are
     * assigned in that order, so a failure part-way keeps the earlier ones: if the IP cannot be
     * resolved, only the protocol type is updated.
     */
    public void setScheduleConfig(String jsonData){
        StarLog.d(logTag,"=====VOIP:setScheduleConfig====="+jsonData);
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            voipProtocolType = jsonObject.getString("VoIP_protocal_type");
            InetAddress serverInet = InetAddress.getByName(jsonObject.getString("VoIP_server_IP"));
            voipServerIp = serverInet.getHostAddress();
            voipServerPortNumber = jsonObject.getInt("VoIP_server_Port");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }
    /**
     * The voip... handlers below each log and forward their argument unchanged under the matching
     * STAR_EVENT_VOIP key, without a null check on callback.
     */
    @KeepMe
    public void voipCallingAck(){
        StarLog.d(logTag,"=====VOIP:CallingAck=====");
        callback.onEvent(STAR_EVENT_VOIP_CALLING_ACK,null);
    }
    @KeepMe
    public void voipCallingOk(String data){
        StarLog.d(logTag,"=====VOIP:CallingOK====="+data);
        callback.onEvent(STAR_EVENT_VOIP_CALLING_OK,data);
    }
    @KeepMe
    public void voipCallingFailed(String error){
        StarLog.e(logTag,"=====VOIP:CallingFailed====="+error);
        callback.onEvent(STAR_EVENT_VOIP_CALLING_FAIL,error);
    }

    @KeepMe
    public void voipError(String error){
        StarLog.e(logTag,"=====VOIP:voipError====="+error);
        callback.onEvent(STAR_EVENT_VOIP_ERROR, error);
    }
    @KeepMe
    public void voipResponseOk(String data){
        StarLog.d(logTag,"=====VOIP:voipResponseOK====="+data);
        callback.onEvent(STAR_EVENT_VOIP_RESPONSE_OK, data);
    }
    @KeepMe
    public void voipResponseFailed(String error){
        StarLog.e(logTag,"=====VOIP:voipResponseFailed====="+error);
        callback.onEvent(STAR_EVENT_VOIP_RESPONSE_FAIL, error);
    }

    public void stopAudioRecorder(){
    }
    /**
     * Uses voipServerHost and voipServerPort from the init methods, not the address set by
     * setScheduleConfig.
     */
    public void voipEchoTest(){
        interface_voipEchoTest(voipServerHost,voipServerPort);
    }
    @KeepMe
    public void voipStopOK(int code){
        StarLog.d(logTag,"=====VOIP:voipStopOk====="+code);
        callback.onEvent(STAR_EVENT_VOIP_STOP_OK, code);
    }
    /**
     * Uses the resolved address set by setScheduleConfig, so that method has to run first. The
     * index passed down comes from BusinessIndexUtils for the same targetId.
     */
    public void doVoipCalling(String targetId){
        StarLog.d(logTag,"=====doVoipCalling=====");
        interface_voipCalling(voipServerIp, voipServerPortNumber, agentId, userId, starToken, targetId,BusinessIndexUtils.getIndex(targetId));
    }
    public void doVoipResponse(String targetId){
        StarLog.d(logTag,"=====VOIP:doVoipResponse=====");
        interface_voipResponse( voipServerIp, voipServerPortNumber, agentId, userId, starToken, targetId,BusinessIndexUtils.getIndex(targetId));
    }
    //=================================================================================================================================================

    @KeepMe
    public void liveSrcUploaderAdd(String uploaderId,int oid){
        // Wraps the uploader as {userId, upId} and raises ADD_UPLOADER, except when the uploader
        // is the local userId.
        StarLog.d(logTag,"@@@@@====liveSrcUploaderAdd==== "+uploaderId+"|"+oid);
        JSONObject result = new JSONObject();
        try {
            result.put("userId",uploaderId);
            result.put("upId",oid);
        }catch (JSONException e){
            e.printStackTrace();
        }
        if(!uploaderId.equals(userId)) {//忽略自己
            callback.onEvent(STARLIVE_EVENT_LIVE_ADD_UPLOADER, result);
        }
    }
    @KeepMe
    public void liveSrcUploaderRemove(String uploaderId,int oid){
        // Same self-filter as the add handler: leaving uploaders are not reported when they are
        // the local user.
        StarLog.d(logTag,"@@@@@====liveSrcUploaderRemove==== "+uploaderId+"|"+oid );
        JSONObject result = new JSONObject();
        try {
            result.put("userId",uploaderId);
            result.put("upId",oid);
        }catch (JSONException e){
            e.printStackTrace();
        }
        if(!uploaderId.equals(userId)) {//忽略自己
            callback.onEvent(STARLIVE_EVENT_LIVE_REMOVE_UPLOADER, result);
        }
    }
    @KeepMe
    public void liveVdnUploaderAdd(String uploaderId,int oid){
        StarLog.d(logTag,"@@@@@liveVdnUploaderAdd: "  +uploaderId+"|"+oid);
        JSONObject result = new JSONObject();
        try {
            result.put("userId",uploaderId);
            result.put("upId",oid);
        }catch (JSONException e){
            e.printStackTrace();
        }
        if(!uploaderId.equals(userId)) {//忽略自己
            callback.onEvent(STARLIVE_EVENT_LIVE_ADD_UPLOADER, result);
        }
    }
    @KeepMe
    public void liveVdnUploaderRemove(String uploaderId,int oid){
        // Unlike the other three uploader handlers, this one raises REMOVE_UPLOADER for every
        // uploader, including the local userId.
        StarLog.d(logTag,"@@@@@liveVdnUploaderRemove: " +uploaderId+"|"+oid );
        JSONObject result = new JSONObject();
        try {
            result.put("userId",uploaderId);
            result.put("upId",oid);
        }catch (JSONException e){
            e.printStackTrace();
        }
        callback.onEvent(STARLIVE_EVENT_LIVE_REMOVE_UPLOADER,result);
    }

    //=================================================================================================================

    public void reLogin()
    {
        // Clears the token, stops the message server, waits retryIntervalMs, then calls
        // startConnect with the stored identity and a null context. The wait blocks the calling
        // thread, which is the connect thread or the thread that delivered a NO_AUTH error.
        StarLog.d(logTag, "starSock need reLogin!");
        starToken = "";
        saveStringPref("", "");
        msgServerStop();
        try {
            Thread.sleep(retryIntervalMs);
        } catch (Exception e) {
            e.printStackTrace();
            StarLog.e("Exception", e.getMessage());
            callback.onEvent(SOCK_AGENT_LOGIN_FAILED,null);
            return;
        }
        // A null context keeps the application context already stored, so preferences keep working
        // after the restart.
        startConnect(null, agentId, userId, authKey);
    }
    public void logout()
    {
        clearSession();
    }
    public void clearSession() {
        // Clears isRunning first, so the login and schedule loops stop at their next check. A
        // thread that is already sleeping finishes its sleep before it sees the flag.
        StarLog.d(logTag, "退出时，清除starToken");
        isRunning.set(false);
        starToken = "";
        saveStringPref("", "");
        msgServerStop();
    }

    /**
     * Resolves a VDN server for channelId and stores it in liveVdnHost and liveVdnPort. In
     * schedule mode the response data is an object {ip, port}, not the "host:port" string used by
     * the chat room and message-server schedules.
     */
    private class StarLiveVdnScheduleConn implements Runnable{
        /**
         * This field shadows StarSocket.callback inside the runnable: onResult goes to this
         * IStarCallback, while starLiveVdnError raises its event on the outer socket callback.
         */
        private IStarCallback callback;
        private String channelId;

        public StarLiveVdnScheduleConn(String channelId,IStarCallback callback){
            this.callback = callback;
            this.channelId = channelId;
        }
        @Override
        public void run() {
            if(!useDirectServers){
                StringBuffer result = new StringBuffer();
                try {
                    String baseUrl = "http://"+liveVdnScheduleHost+":"+liveVdnSchedulePort;
                    String param = "channelId=" + channelId+"&userId=" + agentId+"_"+userId;
                    StarLog.d(logTag, "====== start request url======"+baseUrl+"  post:"+param);
                    URL url = new URL(baseUrl);
                    HttpURLConnection conn1 = (HttpURLConnection) url.openConnection();
                    conn1.setRequestMethod("POST");
                    conn1.setDoOutput(true);
                    conn1.setDoInput(true);
                    PrintWriter out = new PrintWriter(conn1.getOutputStream());
                    out.print(param);
                    out.flush();
                    if (conn1.getResponseCode() == 200) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            result.append(line);
                        }
                        String resultStr = result.toString();
                        StarLog.d(logTag, "=============VDN_SCHEDULE:" + resultStr);

                        JSONObject j = new JSONObject(resultStr);
                        // When status is not 1 but data is present, the server's text becomes the
                        // error payload. Without data, control falls to the generic IO error
                        // below.
                        if(j.has("status") && j.getInt("status") == 1) {
                            JSONObject scheduleData = j.getJSONObject("data");
                            InetAddress inetAddr = InetAddress.getByName(scheduleData.getString("ip"));
                            liveVdnHost = inetAddr.getHostAddress();
                            liveVdnPort = scheduleData.getInt("port");
                            StarLog.d(logTag, "Get live vdn server url:" + liveVdnHost + ":" + liveVdnPort);
                            callback.onResult(true, "", "");
                            return;
                        } else {
                            StarLog.e(logTag, "=============Exception：数据异常 ");
                            if(j.has("data"))
                            {
                                starLiveVdnError(j.getString("data"));
                                return;
                            }
                        }
                    }
                    starLiveVdnError("STAR_LIVE_VDN_SCHEDULE_ERRID_IO_ERR");
                    return;
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    StarLog.e(logTag, "=============Exception: " + e.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    StarLog.e(logTag, "=============Exception: " + e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    StarLog.e(logTag, "=============Exception: " + e.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    StarLog.e(logTag, "=============Exception: " + e.toString());
                }
            }else{
                try {
                    InetAddress liveVdnAddr = InetAddress.getByName(liveVdnDirectHost);
                    liveVdnHost = liveVdnAddr.getHostAddress();
                    liveVdnPort = liveVdnDirectPort;
                    StarLog.d(logTag, "Get live vdn server url:" + liveVdnHost + ":" + liveVdnPort);
                    callback.onResult(true, "", "");
                    return;
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    StarLog.e(logTag, "=============Exception: " + e.toString());
                }
            }
            // Reached after a caught exception in either mode. onResult is never called with
            // false; failures appear only as STARLIVE_EVENT_LIVE_VDN_ERROR.
            starLiveVdnError("STAR_LIVE_VDN_SCHEDULE_ERRID_IO_ERR");
        }
    }

    /**
     * The download is applied only when the scheduler succeeds. The callback has no else branch
     * because the runnable reports failures itself.
     */
    public void startLiveVdnDownload(final int oid, final String channelId){
        new Thread(new StarLiveVdnScheduleConn(channelId, new IStarCallback() {
            public void onResult(boolean success, String error, String ext) {
                if(success) {
                    interface_starLiveApplyDownload(liveVdnHost, liveVdnPort, agentId, userId, starToken, channelId, oid);
                }
            }
        })).start();
    }

    public void stopLiveDownload(){
        StarLog.d(logTag, "@@@@@====interface_stopLiveDownload()before==== ");
        interface_stopLiveDownload();
        StarLog.d(logTag, "@@@@@====interface_stopLiveDownload()after==== ");
    }

    //----------------------------------------
    private class StarLiveSrcScheduleConn implements Runnable{
        /**
         * Source-side counterpart of the VDN scheduler. It posts only userId and stores
         * liveSrcHost and liveSrcPort on success, and its callback field likewise shadows the
         * outer one.
         */
        private IStarCallback callback;

        public StarLiveSrcScheduleConn(IStarCallback callback){
            this.callback = callback;
        }

        @Override
        public void run() {
            if(!useDirectServers){
                StringBuffer result = new StringBuffer();
                try {
                    String baseUrl = "http://"+liveSrcScheduleHost+":"+liveSrcSchedulePort;
                    String param = "userId=" + agentId+"_"+userId;
                    StarLog.d(logTag, "====== start request url======"+baseUrl+"  post:"+param);
                    URL url = new URL(baseUrl);
                    HttpURLConnection conn1 = (HttpURLConnection) url.openConnection();
                    conn1.setRequestMethod("POST");
                    conn1.setDoOutput(true);
                    conn1.setDoInput(true);
                    PrintWriter out = new PrintWriter(conn1.getOutputStream());
                    out.print(param);
                    out.flush();
                    if (conn1.getResponseCode() == 200) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            result.append(line);
                        }
                        String resultStr = result.toString();
                        StarLog.d(logTag, "=============SRC_SCHEDULE:" + resultStr);

                        JSONObject j = new JSONObject(resultStr);
                        if(j.has("status") && j.getInt("status") == 1) {
                            JSONObject scheduleData = j.getJSONObject("data");
                            InetAddress inetAddr = InetAddress.getByName(scheduleData.getString("ip"));
                            liveSrcHost = inetAddr.getHostAddress();
                            liveSrcPort = scheduleData.getInt("port");
                            StarLog.d(logTag, "Get live src server url:" + liveSrcHost + ":" + liveSrcPort);
                            callback.onResult(true, "", "");
                            return;
                        } else {
                            StarLog.e(logTag, "=============Exception：数据异常 ");
                            if(j.has("data"))
                            {
                                starLiveSrcError(j.getString("data"));
                                return;
                            }
                        }
                    }
                    starLiveSrcError("STAR_LIVE_SRC_SCHEDULE_ERRID_IO_ERR");
                    return;
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    StarLog.e(logTag, "=============Exception: " + e.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    StarLog.e(logTag, "=============Exception: " + e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    StarLog.e(logTag, "=============Exception: " + e.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    StarLog.e(logTag, "=============Exception: " + e.toString());
                }
            }else{
                try {
                    InetAddress liveSrcAddr = InetAddress.getByName(liveSrcDirectHost);
                    liveSrcHost = liveSrcAddr.getHostAddress();
                    liveSrcPort = liveSrcDirectPort;
                    StarLog.d(logTag, "Get live src schedule url:" + liveSrcHost + ":" + liveSrcPort);
                    callback.onResult(true, "", "");
                    return;
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    StarLog.e(logTag, "=============Exception: " + e.toString());
                }
            }
            starLiveSrcError("STAR_LIVE_SRC_SCHEDULE_ERRID_IO_ERR");
        }

    }
    /**
     * Written by the scheduler threads and read by their success callbacks on the same thread. If
     * two schedules overlap, the last one to finish decides the stored address.
     */
    String liveSrcHost;
    int liveSrcPort;
    String liveVdnHost;
    int liveVdnPort;

    /**
     * mode is passed to the native upload unchanged, once the source scheduler has reported
     * success.
     */
    public void startLiveSrcUpload(final int oid, final String channelId, final int mode){
        new Thread(new StarLiveSrcScheduleConn(new IStarCallback() {
            public void onResult(boolean success, String error, String ext) {
                if(success) {
                    interface_starLiveStartUploadSrcServer(liveSrcHost, liveSrcPort, agentId, userId, starToken, channelId, oid, mode);
                }
            }
        })).start();
    }

    /**
     * The native channel call is chosen by starLiveType. LOGIN and GROUP pass loginUserId as
     * extra, GROUP omits oid and isRealTime, and any other type does nothing.
     */
    public void startLiveSrcScheduleWithType(final String streamId,final int oid,final StarLiveType starLiveType,final int isRealTime,final String payload){
        new Thread(new StarLiveSrcScheduleConn(new IStarCallback() {
            public void onResult(boolean success, String error, String ext) {
                if(success) {
                    switch (starLiveType) {
                        case LOGIN:
                            interface_starLiveCreateLoginChannel(liveSrcHost,liveSrcPort,agentId,userId,starToken,streamId,oid,payload,loginUserId,isRealTime);
                            break;
                        case PUBLIC:
                            interface_starLiveCreatePublicChannel(liveSrcHost,liveSrcPort,agentId,userId,starToken,streamId,oid,payload,isRealTime);
                            break;
                        case GROUP:
                            interface_starLiveCreateGroupChannel(liveSrcHost,liveSrcPort,agentId,userId,starToken,streamId,payload,loginUserId);
                            break;
                        case BROADCAST:
                            interface_starLiveCreateBroadcastChannel(liveSrcHost,liveSrcPort,agentId,userId,starToken,streamId,oid,payload,isRealTime);
                            break;
                        default:
                    }
                }else{
                    starLiveSrcError("STAR_LIVE_SRC_SCHEDULE_ERRID_IO_ERR");
                }
            }
        })).start();
    }
    public void stopStarLivePush(){
        StarLog.d(logTag,"====stopStarLivePush==== ");
        interface_stopUploadSrcServer();
    }
    public void deleteChannel(){
        interface_deleteChannel();
    }
    @KeepMe
    public void deleteChannelOk(String result){
        StarLog.d(logTag,"@@@@@====deleteChannelOk==== "+result);
        callback.onEvent(STARLIVE_EVENT_LIVE_SRC_CHANNEL_CLOSE_OK, result);
    }
    @KeepMe
    public void deleteChannelFailed(String error){
        StarLog.e(logTag,"@@@@@====deleteChannelFailed==== "+error);
        callback.onEvent(STARLIVE_EVENT_LIVE_SRC_CHANNEL_CLOSE_FAILED, error);
    }
    @KeepMe
    public void starLiveCreateChannelOk(String streamId){
        StarLog.d(logTag,"@@@@@====starLiveCreateChannelOk==== "+streamId);
        callback.onEvent(STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK, streamId);
    }
    @KeepMe
    public void starLiveCreateChannelFailed(String error){
        StarLog.e(logTag,"@@@@@====starLiveCreateChannelFailed==== "+error);
        callback.onEvent(STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE, error);
    }
    /**
     * Only the channel id reaches the event; the stream id is logged. startAudioRecorder2 runs
     * first and only logs.
     */
    @KeepMe
    public void starLiveApplyUploadChannelOK(String streamId,String channelId){
        StarLog.d(logTag,"@@@@@====starLiveApplyUploadChannelOK==== "+streamId+"||"+channelId);
        startAudioRecorder2();
        callback.onEvent(STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK, channelId);
    }
    /**
     * Raises the failure event before stopping the upload, so listeners see the failure before any
     * stop events that follow.
     */
    @KeepMe
    public void starLiveApplyUploadChannelFailed(String error){
        StarLog.e(logTag,"@@@@@====starLiveApplyUploadChannelFailed==== "+error);
        callback.onEvent(STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED, error);
        stopStarLivePush();
    }
    @KeepMe
    public void starLiveSrcError(String error){
        StarLog.e(logTag,"@@@@@====starLiveSrcError==== "+error);
        callback.onEvent(STARLIVE_EVENT_LIVE_SRC_ERROR, error);
    }
    @KeepMe
    public void pushRtmpOk(String rtmpUrl){
        StarLog.d(logTag,"@@@@@===pushRtmpOk==== "+rtmpUrl);
        callback.onEvent(STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK, rtmpUrl);
    }
    /**
     * The event carries the RTMP URL, not the error text, so listeners know which push failed but
     * not why.
     */
    @KeepMe
    public void pushRtmpFailed(String rtmpUrl,String error){
        StarLog.d(logTag,"@@@@@===pushRtmpFailed==== "+rtmpUrl+" "+error);
        callback.onEvent(STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED, rtmpUrl);
    }
    @KeepMe
    public void stopPushRtmpOk(String rtmpUrl){
        StarLog.d(logTag,"@@@@@===stopPushRtmpOk==== "+rtmpUrl);
        callback.onEvent(STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK, rtmpUrl);
    }
    @KeepMe
    public void stopPushRtmpFailed(String rtmpUrl,String error){
        StarLog.d(logTag,"@@@@@===stopPushRtmpFailed==== "+rtmpUrl+" "+error);
        callback.onEvent(STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED, rtmpUrl);
    }
    @KeepMe
    public void starLiveSrcStopOK(){
        StarLog.d(logTag,"@@@@@====starLiveSrcStopOK==== "+" ANR");
        callback.onEvent(STARLIVE_EVENT_LIVE_SRC_STOP_OK, null);
        StarLog.d(logTag,"@@@@@====starLiveSrcStopOK==== end "+" ANR");
    }

    /**
     * Raises the count as the payload and drops the stream id, so concurrent queries for different
     * streams cannot be told apart.
     */
    @KeepMe
    public void querySrcChannelOnlineNumberFin(String streamId,int count){
        StarLog.d(logTag,"@@@@@querySrcChannelOnlineNumberFin: "+streamId+"|"+count);
        callback.onEvent(STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER, count);
    }

    @KeepMe
    public void setPeerStreamDownloadConfigOk(String result){
        StarLog.d(logTag,"@@@@@====setPeerStreamDownloadConfigOk==== "+result);
        callback.onEvent(STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_OK, result);
    }
    @KeepMe
    public void setPeerStreamDownloadConfigFailed(String error){
        StarLog.e(logTag,"@@@@@====setPeerStreamDownloadConfigFailed==== "+error);
        callback.onEvent(STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_FAIL, error);
    }
    /**
     * setUploaderOk and setUploaderFailed only log and raise no event.
     */
    @KeepMe
    public void setUploaderOk(String uploaderId,String result){
        StarLog.d(logTag,"@@@@@setUploaderOk: "+uploaderId+"|"+result);
    }
    @KeepMe
    public void setUploaderFailed(String uploaderId,String error){
        StarLog.e(logTag,"@@@@@setUploaderFailed: "+uploaderId+"|"+error);
    }

    //direct link voip
    public void connectFarVoip(String address){
        // connectFarVoip, closeFarVoip and sendDataToFar pass their arguments straight to the
        // natives and log under a test tag.
        StarLog.d("RNNoise_TEST","testConnectFar");
        interface_connectFarVoip(address);
    }
    public void closeFarVoip(){
        StarLog.d("RNNoise_TEST","testCloseConnect ");
        interface_closeFarVoip();
    }
    public void sendDataToFar(String data,int length){
        StarLog.d("RNNoise_TEST","testSendDataToFar "+length);
        interface_sendMsgDataToFar(data,length);
    }

    /**
     * Always passes 0 as the oid.
     */
    public void stopStarVoipDirectLink(){
        interface_stopStarVoipDirectLink(0);
    }

    //direct link test
    public void startDirectLinkTest(IXHResultCallback testCallback,IStarCallback callback){
        // Stores both test callbacks, then initializes the direct link. From then on connect
        // results go to testCallback and received messages go to directLinkCallback, instead of
        // the event callback.
        StarLog.d("RNNoise_TEST","testStartDirectLink");
        this.testCallback = testCallback;
        this.directLinkCallback = callback;
        interface_initStarVoipDirectLink();
    }
    public void stopDirectLinkTest(){
        StarLog.d("RNNoise_TEST","testStopStarDirectLink ");
        stopStarVoipDirectLink();
    }

    /**
     * Set only by startDirectLinkTest; nothing in this class sets them back to null, so the
     * redirection stays in effect after stopDirectLinkTest.
     */
    private IXHResultCallback testCallback;
    private IStarCallback directLinkCallback;

    @KeepMe
    public void starVoipDirectLinkError(String error){
        StarLog.e(logTag,"=====VOIP P2P:starVoipDirectLinkError====="+error);
        callback.onEvent(STAR_EVENT_VOIP_P2P_CONNECT_ERROR,error);
    }

    @KeepMe
    public void connectFarVoipFailed(){
        StarLog.e(logTag,"=====VOIP P2P:connectFarVoipFailed=====");
        StarLog.d("RNNoise_TEST","connectFarVoipFailed " + (testCallback == null?"callbackNull":"callback"));
        if(testCallback != null){
            StarLog.d("RNNoise_TEST","connectFarVoipOK testCallback failed");
            testCallback.failed(null);
            return;
        }
        callback.onEvent(STAR_EVENT_VOIP_P2P_CONNECT_FAIL,null);
    }
    @KeepMe
    public void connectFarVoipOK(){
        StarLog.d(logTag,"=====VOIP P2P:connectFarVoipOK=====");
        StarLog.d("RNNoise_TEST","connectFarVoipOK " + (testCallback == null?"callbackNull":"callback"));
        if(testCallback != null){
            StarLog.d("RNNoise_TEST","connectFarVoipOK testCallback success");
            testCallback.success(null);
            return;
        }
        callback.onEvent(STAR_EVENT_VOIP_P2P_CONNECT_OK, null);
    }

    @KeepMe
    public void voipDirectLinkRecvMsg(String msgJson){
        StarLog.d(logTag,"=====VOIP P2P:ReceiveMessage====="+msgJson);
        StarLog.d("RNNoise_TEST","voipDirectLinkRecvMsg " + (this.directLinkCallback == null?"callback2Null":"callback2"));
        if(directLinkCallback != null){
            directLinkCallback.onResult(true,"",msgJson);
            return;
        }
        XHIMMessage xhmsg = StarIMMessageReader.parseMessageWithDefaultTime(msgJson, System.currentTimeMillis());

        if(xhmsg == null)
        {
            StarLog.d(logTag,"消息解析错误："+msgJson);
            return;
        }
        callback.onMessageReceived(xhmsg);
    }
    @KeepMe
    public void starVoipGetRealtimeData(byte[] data,int dataLength){
        StarLog.d(logTag,"=====starVoipGetRealtimeData=====");
        JSONObject realTimeData = new JSONObject();
        try {
            byte[] newData = new byte[dataLength];
            System.arraycopy(data, 0, newData, 0, dataLength);
            realTimeData.put("data",newData);
            realTimeData.put("dataLength",dataLength);
            realTimeData.put("upId",0);
        }catch (JSONException e){
            e.printStackTrace();
        }
        callback.onEvent(STARVIDEO_EVENT_VOIP_GET_REALTIME_DATA,realTimeData);
    }
    @KeepMe
    public void starLiveVdnGetRealtimeData(int index, byte[] data,int dataLength){
        StarLog.d(logTag,"=====starLiveVdnGetRealtimeData=====");
        JSONObject realTimeData = new JSONObject();
        try {
            byte[] newData = new byte[dataLength];
            System.arraycopy(data, 0, newData, 0, dataLength);
            realTimeData.put("data",newData);
            realTimeData.put("dataLength",dataLength);
            realTimeData.put("upId",index);
        }catch (JSONException e){
            e.printStackTrace();
        }
        callback.onEvent(STARVIDEO_EVENT_VDN_GET_REALTIME_DATA,realTimeData);
    }
    @KeepMe
    public void starLiveSrcGetRealtimeData(int index, byte[] data,int dataLength){
        StarLog.d(logTag,"=====starLiveSrcGetRealtimeData=====");
        JSONObject realTimeData = new JSONObject();
        try {
            byte[] newData = new byte[dataLength];
            System.arraycopy(data, 0, newData, 0, dataLength);
            realTimeData.put("data",newData);
            realTimeData.put("dataLength",dataLength);
            realTimeData.put("upId",index);
        }catch (JSONException e){
            e.printStackTrace();
        }
        callback.onEvent(STARVIDEO_EVENT_SRC_GET_REALTIME_DATA,realTimeData);
    }
    @KeepMe
    public void voipEchoFin(int delay, int jitterIn10ms,int packetLoss){
        String resultStr = delay+" | "+jitterIn10ms+" | "+packetLoss;
        StarLog.d(logTag,"voipEchoFin = "+resultStr);
        if(callback != null){
            callback.onEvent(STAR_VOIP_ECHO_FIN, resultStr);
        }
    }

    @KeepMe
    public void starOpenglRefresh(int oid,int upId){
        StarLog.v(logTag,"=====xxGL_starOpenglRefresh====="+upId+" oid="+oid);
        String key = upId+"";
        if(glViewMap != null && glViewMap.containsKey(oid)) {
            Map glMap = (Map) glViewMap.get(oid);
            if(glMap.containsKey(key)) {
                ((ViewInfo) glMap.get(key)).requestRender();
            }
        }
    }
    @KeepMe
    public void starOpenglRefreshPreviewBig(int oid){
        StarLog.v(logTag,"=====xxGL_starOpenglRefreshPreviewBig===== oid="+oid);
        if(previewBigMap != null && previewBigMap.containsKey(oid)) {
            ((PreviewInfo) previewBigMap.get(oid)).requestRender();
        }
    }
    @KeepMe
    public void starOpenglRefreshPreviewSmall(int oid){
        StarLog.v(logTag,"=====xxGL_starOpenglRefreshPreviewSmall===== oid="+oid);
        if(previewSmallMap != null && previewSmallMap.containsKey(oid)) {
            ((PreviewInfo) previewSmallMap.get(oid)).requestRender();
        }
    }
    @KeepMe
    public void selroBexGetEncRawAudioData(byte[] data,int dataLength){
        if(dataLength > 0) {
            StarAudioData audioData = new StarAudioData();
            audioData.setData(data);
            audioData.setDataLength(dataLength);
            audioData.setIndex(audioDataIndex++);
            XHVideoSourceManager.getInstance().getVideoSourceCallback().onAudioFrame(audioData);
        }
    }
    @KeepMe
    public void starRenderPreviewBigResize(int oid,int width,int height){
        StarLog.d(logTag,"=====starRenderPreviewBigResize====="+oid+"|"+width+"|"+height);
        if(callback != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("oId",oid);
                data.put("upId",SelroBexCore.getInstance().getDefaultWatchId());
                data.put("isBig",true);
                data.put("videoWidth",width);
                data.put("videoHeight",height);
            }catch (JSONException e){
                e.printStackTrace();
            }
            callback.onEvent(STARVIDEO_EVENT_VIDEO_RESIZE,data);
        }
    }
    @KeepMe
    public void starRenderPreviewSmallResize(int oid,int width,int height){
        StarLog.d(logTag,"=====starRenderPreviewSmallResize====="+oid+"|"+width+"|"+height);
        if(callback != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("oId",oid);
                data.put("upId",SelroBexCore.getInstance().getDefaultWatchId());
                data.put("isBig",false);
                data.put("videoWidth",width);
                data.put("videoHeight",height);
            }catch (JSONException e){
                e.printStackTrace();
            }
            callback.onEvent(STARVIDEO_EVENT_VIDEO_RESIZE,data);
        }
    }
    @KeepMe
    public void starRenderResize(int oid,int upId,int width,int height){
        StarLog.d(logTag,"=====starRenderResize====="+oid+"|"+upId+"|"+width+"|"+height);
        if(callback != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("oId",oid);
                data.put("upId",upId);
                data.put("videoWidth",width);
                data.put("videoHeight",height);
            }catch (JSONException e){
                e.printStackTrace();
            }
            callback.onEvent(STARVIDEO_EVENT_VIDEO_RESIZE,data);
        }
    }
    //=================================================================================================================

    @KeepMe
    public void reportSendSpeed(int bytesPerSec, int bytesPerSec2) { SelroBexCore.currentUploadSpeed = bytesPerSec*8; SelroBexCore.currentUploadSpeed2 = bytesPerSec2*8; }
    /**
     * reportSendSpeed and reportRecvSpeed multiply bytes per second by 8 to store bits per second
     * in the core, so 12500 becomes 100000. The int product overflows above about 268 million
     * bytes per second.
     */
    @KeepMe
    public void reportRecvSpeed(int bytesPerSec) { SelroBexCore.currentDownloadSpeed = bytesPerSec*8; }
    /**
     * Stores the raw dropped and total byte counts for video, audio and realtime data as six
     * separate values; no ratio is computed here.
     */
    @KeepMe
    public void reportApplicateDropRate(int videoDropBytes, int videoTotalBytes, int audioDropBytes, int audioTotalBytes, int realTimeDropBytes, int realTimeTotalBytes) {
        SelroBexCore.videoDropBytes = videoDropBytes;
        SelroBexCore.videoTotalBytes = videoTotalBytes;
        SelroBexCore.audioDropBytes = audioDropBytes;
        SelroBexCore.audioTotalBytes = audioTotalBytes;
        SelroBexCore.realTimeDropBytes = realTimeDropBytes;
        SelroBexCore.realTimeTotalBytes = realTimeTotalBytes;
    }
    /**
     * Stores the interval in SelroBexCore.currentNetIQInterval unchanged.
     */
    @KeepMe
    public void reportInterval(int interval) { SelroBexCore.currentNetIQInterval = interval; }

    @KeepMe
    public void reportVoipTransState(int state){
        StarLog.d(logTag,"reportVoipTransstate("+state+")");
        callback.onEvent(STAR_EVENT_VOIP_TRANS_STATE,state);
    }

    /**
     * Always records the reported bitrate and fps. The camera frame rate and encoder level change
     * only when either value differs from the last applied pair; both start at 0, so an initial
     * report of 0 and 0 changes nothing.
     */
    @KeepMe
    public void resetFPS(int bitrate,int fps){
        StarLog.d(logTag," resetFPS :"+bitrate+" | "+fps);
        SelroBexCore.currentBitRate = bitrate;
        SelroBexCore.currentFPS = fps;
        if(lastBitRate != bitrate || lastFps != fps) {
            StarCameraManager.getInstance().setFrameRate(fps);
            SelroBexCore.getInstance().lowerEncodeLevel(bitrate, fps);
            lastBitRate = bitrate;
            lastFps = fps;
        }
    }
    /**
     * The error text is forwarded to listeners even though the log line omits it.
     */
    @KeepMe
    public void starLiveVdnError(String error){
        StarLog.e(logTag,"@@@@@====starLiveVdnError==== ");
        callback.onEvent(STARLIVE_EVENT_LIVE_VDN_ERROR, error);
    }
    @KeepMe
    public void starLiveVdnStopOK(){
        StarLog.d(logTag,"@@@@@====starLiveVdnStopOK==== ");
        callback.onEvent(STARLIVE_EVENT_LIVE_VDN_STOP_OK, null);
    }
    @KeepMe
    public void setVdnDownloadStreamConfigOk(String json){
        StarLog.d(logTag,"@@@@@setDownloadStreamConfigOk: "+ json);
        callback.onEvent(STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_OK, json);
    }
    /**
     * Logs without the JSON and raises the failure with an empty payload.
     */
    @KeepMe
    public void setVdnDownloadStreamConfigFailed(String json){
        StarLog.e(logTag,"@@@@@setDownloadStreamConfigFailed");
        callback.onEvent(STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_FAIL, "");
    }
    @KeepMe
    public void starLiveApplyDownloadFailed(String streamId){
        StarLog.e(logTag,"@@@@@====starLiveApplyDownloadFailed==== err:"+streamId);
        callback.onEvent(STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED, streamId);
    }
    @KeepMe
    public void starLiveApplyDownloadOk(String streamId){
        StarLog.d(logTag,"@@@@@====starLiveApplyDownloadOk==== channelId:"+streamId);
        callback.onEvent(STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK, streamId);
    }
    /**
     * Like the source variant, only the count reaches listeners.
     */
    @KeepMe
    public void queryVdnChannelOnlineNumberFin(String streamId,int count){
        StarLog.d(logTag,"@@@@@queryVdnChannelOnlineNumberFin: "+streamId+"|"+count);
        callback.onEvent(STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER, count);
    }
    @KeepMe
    public void starLiveChannelClosed(){
        StarLog.d(logTag,"@@@@@====starLiveChannelClosed==== ");
        callback.onEvent(STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED, null);
    }
    @KeepMe
    public void starLiveNetworkUnnormal(){
        callback.onEvent(STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD, null);
    }
    @KeepMe
    public void starLiveChannelLeave(){
        StarLog.d(logTag,"@@@@@====starLiveChannelLeave==== ");
        callback.onEvent(STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE, null);
    }
    /**
     * Logs before and after the native stop, so the gap between the two log lines shows how long
     * the stop took.
     */
    @KeepMe
    public void stopStarVoip(int oid){
        StarLog.d(logTag,"stopStarVoip("+oid+")");
        interface_stopVoip(oid);
        StarLog.d(logTag,"stopStarVoip("+oid+")"+"OK");
    }

    public void stopLoopback(int oid){
        interface_stopLoopback(oid);
    }

    public void stopChatRoom(){
        stopChatRoomConnection();
    }

    public void sendChatRoomMessage(XHIMMessage msg){
        // Success means the native send returned 0; any other value raises SEND_MSG_FAILED. Both
        // events are raised synchronously with msg.msgIndex.
        if(sendChat(msg.toJson()) == 0){
            callback.onEvent(STAR_CHATROOM_EVENT_SEND_MSG_OK, msg.msgIndex);
        }else{
            callback.onEvent(STAR_CHATROOM_EVENT_SEND_MSG_FAILED, msg.msgIndex);
        }
    }

    public void sendChatRoomPrivateMessage(String toUserId,XHIMMessage msg){
        // Same rule as sendChatRoomMessage, with the recipient passed as the first native
        // argument.
        if(sendPrivateChat(toUserId, msg.toJson()) == 0){
            callback.onEvent(STAR_CHATROOM_EVENT_SEND_MSG_OK, msg.msgIndex);
        }else{
            callback.onEvent(STAR_CHATROOM_EVENT_SEND_MSG_FAILED, msg.msgIndex);
        }
    }

    /**
     * Combines the room id and socket index into "roomId:socketIndex". The chat room handlers
     * below each check callback for null before raising.
     */
    @KeepMe
    public void chatroomCreateOK(String roomId,int socketIndex){
        StarLog.d(logTag,"========chatroomCreateOK=============");
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_CREATE_OK, roomId + ":" + socketIndex);
        }
    }
    @KeepMe
    public void chatroomCreateFailed(String roomId){
        StarLog.e(logTag,"========chatroomCreateFailed=============");
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_CREATE_FAILED, roomId);
        }
    }
    @KeepMe
    public void chatroomJoinOK(String roomId,int socketIndex){
        StarLog.d(logTag,"========chatroomJoinOK=============");
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_JION_OK, roomId + ":" + socketIndex);
        }
    }
    @KeepMe
    public void chatroomJoinFailed(String roomId,String error){
        StarLog.e(logTag,"========chatroomJoinFailed=============");
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_JOIN_FAILED, roomId + ":" + error);
        }
    }
    @KeepMe
    public void chatRoomErr(String error){
        StarLog.e(logTag,"========chatRoomErr=============");
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_ERROR, error);
        }
    }
    @KeepMe
    public void chatroomStopOK(){
        StarLog.d(logTag,"========chatroomStopOK=============");
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_STOP_OK, null);
        }
    }
    @KeepMe
    public void chatroomDeleteFailed(String roomId,String error){
        StarLog.e(logTag,"========chatroomDeleteFailed=============");
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_DELETE_FAILED, roomId + ":" + error);
        }
    }
    @KeepMe
    public void chatroomDeleteOK(String roomId){
        StarLog.d(logTag,"========chatroomDeleteOK=============");
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_DELETE_OK, roomId);
        }
    }
    /**
     * When the id contains "APPID-FREE_", only the piece after the first underscore is kept:
     * "APPID-FREE_u1" gives "u1", and "APPID-FREE_a_b" gives "a". The payload is
     * "userId:time:error".
     */
    @KeepMe
    public void chatroomBanToSendMsgFailed(String userId,int time,String error){
        StarLog.e(logTag,"========chatroomBanToSendMsgFailed=============");
        if(userId.indexOf("APPID-FREE_") != -1){
            String[] arr = userId.split("_");
            userId = arr[1];
        }
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_BAN_USER_FAILED, userId + ":" + time+":"+ error);
        }
    }
    /**
     * Same id reduction as the ban failure handler; the payload is "userId:socketIndex".
     */
    @KeepMe
    public void chatroomBanToSendMsgOK(String userId,int socketIndex){
        StarLog.d(logTag,"========chatroomBanToSendMsgOK=============");
        if(userId.indexOf("APPID-FREE_") != -1){
            String[] arr = userId.split("_");
            userId = arr[1];
        }
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_BAN_USER_OK, userId + ":" + socketIndex);
        }
    }
    @KeepMe
    public void chatroomSendMsgNoFee(){
        StarLog.d(logTag,"========chatroomSendMsgNoFee=============");
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE, null);
        }
    }
    /**
     * The four list handlers forward their string unchanged under the matching SAVE_TO_LIST or
     * DELETE_FROM_LIST key.
     */
    @KeepMe
    public void saveToChatRoomListOK(String result){
        StarLog.d(logTag,"========saveToChatroomListOK============="+result);
        if(callback != null) {
            callback.onEvent(StarSocket.STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK, result);
        }
    }

    @KeepMe
    public void saveToChatRoomListFailed(String error){
        StarLog.d(logTag,"========saveToChatRoomListFailed============="+error);
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED, error);
        }
    }
    @KeepMe
    public void delFromChatRoomListOK(String result){
        StarLog.d(logTag,"========deleteFromChatroomListOK============="+result);
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK, result);
        }
    }
    @KeepMe
    public void delFromChatRoomListFailed(String error){
        StarLog.d(logTag,"========deleteFromChatroomListOK============="+error);
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_DELETE_FROM_LIST_FAILED, error);
        }
    }
    /**
     * The literal text "null" is reported as QUERY_ALL_LIST_FAILED with "null" as the payload; any
     * other text is reported as success.
     */
    @KeepMe
    public void chatroomQueryAllListOK(String result){
        StarLog.d(logTag,"========chatroomQueryAllListOK=============");
        if(result.equals("null")){
            StarLog.d(logTag,"null");
            if(callback != null) {
                callback.onEvent(STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED, "null");
            }
        }else {
            StarLog.d(logTag,result);
            if(callback != null) {
                callback.onEvent(STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK, result);
            }
        }
    }
    @KeepMe
    public void chatroomSendMsgBanned(int time){
        StarLog.d(logTag,"========chatroomSendMsgBanned=============");
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_SELF_BANNED, time);
        }
    }
    /**
     * The kick handlers use the same "APPID-FREE_" reduction as the ban handlers before reporting
     * the user id.
     */
    @KeepMe
    public void chatroomKickOutOK(String userId){
        StarLog.d(logTag,"========chatroomKickOutOK=============");
        if(userId.indexOf("APPID-FREE_") != -1){
            String[] arr = userId.split("_");
            userId = arr[1];
        }
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_KICK_OUT_OK, userId);
        }
    }
    @KeepMe
    public void chatroomKickOutFailed(String userId, String error){
        StarLog.e(logTag,"========chatroomKickOutFailed=============");
        if(userId.indexOf("APPID-FREE_") != -1){
            String[] arr = userId.split("_");
            userId = arr[1];
        }
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_KICK_OUT_FAILED, userId + ":" + error);
        }
    }
    /**
     * Parses the message with the current time and sets fromId to the sender. Type 0 goes to
     * onMessageAck, type 1 becomes REV_PRIVATE_MSG, and any other type or a failed parse is
     * dropped.
     */
    @KeepMe
    public void chatroomGetNewPrivateMsg(String from, String msg){
        StarLog.d(logTag,"========chatroomGetNewPrivateMsg=============");
        XHIMMessage xhmsg = StarIMMessageReader.parseMessageWithDefaultTime(msg, System.currentTimeMillis());
        if( xhmsg == null) {
            return;
        }
        if(callback != null) {
            xhmsg.fromId = from;
            switch (xhmsg.type){
                case 0:
                    callback.onMessageAck(xhmsg);
                    break;
                case 1:
                    callback.onEvent(STAR_CHATROOM_EVENT_REV_PRIVATE_MSG, xhmsg);
                    break;
            }
        }
    }
    @KeepMe
    public void chatroomKickedOut(){
        StarLog.d(logTag,"========chatroomKickedOut=============");
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_SELF_KICKED, null);
        }
    }
    /**
     * Same parsing and type rule as the private handler, raising STAR_CHATROOM_EVENT_REV_MSG for
     * type 1.
     */
    @KeepMe
    public void chatroomGetNewMsg(String from, String msg){
        StarLog.d(logTag,"=====chatroomGetNewMsg=========");
        XHIMMessage xhmsg = StarIMMessageReader.parseMessageWithDefaultTime(msg, System.currentTimeMillis());
        if( xhmsg == null) {
            return;
        }
        if(callback != null) {
            xhmsg.fromId = from;
            switch (xhmsg.type){
                case 0:
                    callback.onMessageAck(xhmsg);

                    break;
                case 1:
                    callback.onEvent(STAR_CHATROOM_EVENT_REV_MSG, xhmsg);
                    break;
            }
        }
    }
    /**
     * Combines the room id and count into "roomId:number" for the event.
     */
    @KeepMe
    public void getRoomOnlineNumber(String roomId,int number){
        StarLog.d(logTag,"========getRoomOnlineNumber=============");
        StarLog.d(logTag,roomId + ":" + number);
        if(callback != null) {
            callback.onEvent(STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER, roomId + ":" + number);
        }
    }

    //=================================================================================================================

    /*收到群系统消息提醒*/
    @KeepMe
    public void starSocketGetGroupSystemMsg(String appId, String sysid,String systemMsg) {
        // A null message returns before parsing. sysid is passed to the parser as the time string,
        // and targetId is set to appId. Type 0 goes to onMessageAck and type 1 to
        // onMessageDelivered.
        StarLog.d(logTag,"starSocketGetGroupSystemMsg!");
        StarLog.d(logTag,"收到群系统消息："+ systemMsg);
        if(systemMsg == null)
        {
            StarLog.e(logTag,"消息解析错误：msgData = null");
            return;
        }
        XHIMMessage msg = StarIMMessageReader.parseMessageWithTimeString(systemMsg, sysid);
        if(msg == null) {
            StarLog.e(logTag,"消息解析错误："+ systemMsg);
            return;
        }else{
            msg.targetId = appId;
            switch (msg.type){
                case 0:
                    callback.onMessageAck(msg);
                    break;
                case 1:
                    callback.onMessageDelivered(msg);
                    break;
            }
        }

    }

    /*收到群消息提醒*/
    @KeepMe
    public void starSocketGetNewGroupMsg(String appId, String agentId,String timestamp,String newMsg) {
        // The agentId parameter shadows the field, so fromId is the sender, not the local agent.
        // Type 0 goes to onMessageAck and type 1 to onMessageDelivered.
        StarLog.d(logTag,"starSocketGetNewGroupMsg!");
        StarLog.d(logTag,"收到群消息："+ newMsg);
        if(newMsg == null)
        {
            StarLog.e(logTag,"消息解析错误：msgData = null");
            return;
        }
        XHIMMessage msg = StarIMMessageReader.parseMessageWithTimeString(newMsg, timestamp);
        if(msg == null) {
            StarLog.e(logTag,"消息解析错误："+ newMsg);
            return;
        }else{
            msg.fromId = agentId;
            msg.targetId = appId;
            switch (msg.type){
                case 0:
                    callback.onMessageAck(msg);
                    break;
                case 1:
                    callback.onMessageDelivered(msg);
                    break;
            }
        }

    }

    /*收到系统消息提醒*/
    @KeepMe
    public void starSocketGetSysteMsg(String sysid,String systemMsg) {
        // Sets neither fromId nor targetId. Type 1 goes to onMessageFailed, unlike the group
        // handlers, and type 0 goes to onMessageAck.
        StarLog.d(logTag,"starSocketGetSysteMsg!");
        StarLog.d(logTag,"收到系统消息："+ systemMsg);
        if(systemMsg == null)
        {
            StarLog.e(logTag,"消息解析错误：msgData = null");
            return;
        }
        XHIMMessage msg = StarIMMessageReader.parseMessageWithTimeString(systemMsg, sysid);
        if(msg == null) {
            StarLog.e(logTag,"消息解析错误："+ systemMsg);
            return;
        }else{
            switch (msg.type){
                case 0:
                    callback.onMessageAck(msg);
                    break;
                case 1:
                    callback.onMessageFailed(msg);
                    break;
            }
        }
    }

    /*收到消息提醒*/
    @KeepMe
    public void starSocketGetNewMsg(String agentId,String timestamp,String msgData) {
        // The agentId parameter shadows the field and becomes fromId. Type 0 goes to onMessageAck
        // and type 1 to onMessageSent; other types are dropped.
        StarLog.d(logTag,"starSocketGetNewMsg!");
        StarLog.d(logTag,"收到消息："+ agentId+"_"+msgData);
        if(msgData == null)
        {
            StarLog.e(logTag,"消息解析错误：msgData = null");
            return;
        }
        XHIMMessage msg = StarIMMessageReader.parseMessageWithTimeString(msgData, timestamp);
        if(msg == null)
        {
            StarLog.d(logTag,"消息解析错误："+ msgData);
            return;
        }else{
            msg.fromId = agentId;
            switch (msg.type){
                case 0:
                    callback.onMessageAck(msg);
                    break;
                case 1:
                    callback.onMessageSent(msg);
                    break;
            }
        }
    }

    /*错误捕捉事件*/
    @KeepMe
    public void starSocketMsgErr(String error) {
        // Stops the message server before raising the failure, so listeners find the engine
        // already stopped. Error ids not listed are only logged.
        StarLog.e(logTag,"msgServer socket err "+error);
        if(error.equals(MSGSERVER_ERRID_LOGIN_FAILED)){
            //登录失败，停止登录并通知APP端
            msgServerStop();
                callback.onEvent(SOCK_AGENT_LOGIN_FAILED,null);
            return;
        }else if(error.equals(MSGSERVER_ERRID_NO_AUTH)){
            //没有有效登录信息
            reLogin();
            // No-auth goes through reLogin, which clears the token and reconnects after
            // retryIntervalMs without notifying listeners first.
            return;
        }else if(error.equals(MSGSERVER_ERRID_ACTION_PROTOCAL_ERR)||
                error.equals(MSGSERVER_ERRID_INCORRECT_SERVICE_ADDR)||
                error.equals(MSGSERVER_ERRID_NEEDSENDLIST_MAX_RETRY)){
            //严重错误，停止消息引擎
            msgServerStop();
                callback.onEvent(SOCK_FATAL_ERROR,null);
                return;
        }else if(error.equals(MSGSERVER_ERRID_DUPLICATE_LOGIN)){
            // Stops the engine first, so that this session does not reconnect in competition with
            // the other login.
            msgServerStop();
            callback.onEvent(SOCK_DUPLICATE_LOGIN,null);
        }
    }

    /*返回消息发送结果*/
    @KeepMe
    public void starSocketSendMsgFin(int msgIndex, String sysid, String timestamp) {
        // sysid and timestamp are only logged; the event carries just msgIndex.
        StarLog.d(logTag, "Send msg success:" + msgIndex + " timestamp:" + timestamp);
        callback.onEvent(SOCK_SEND_MSG_SUCESS,msgIndex);
    }

    /*返回群消息发送结果*/
    @KeepMe
    public void starSocketSendGroupMsgFin(String result,int group_msg_index,String groupId,String time)
    {
        StarLog.d(logTag,"starSocketSendGroupMsgFin:status = "+result+ " groupMsgIndex = "+group_msg_index+ " groupId="+groupId);
        // Any result other than "GEN_SUCCESS" counts as failure. There is no request-index check
        // here, unlike the group management replies.
        if (result.equals(successStatus)) {
            callback.onEvent(SOCK_SEND_GROUP_MSG_SUCESS,group_msg_index);
        } else {
            callback.onEvent(SOCK_SEND_GROUP_MSG_FAILED,group_msg_index);
        }
    }
    /*返回发送系统群消息结果*/
    @KeepMe
    public void starSocketSendSystemGroupMsgFin(String sysid,int group_msg_index,String result){
        // starSocketSendSystemGroupMsgFin and starSocketSendSystemMsgToUserFin only log and raise
        // no event.
        StarLog.d(logTag,"starSocketSendSystemGroupMsgFin!");
    }

    /*返回发送系统个人消息结果*/
    @KeepMe
    public void starSocketSendSystemMsgToUserFin(String sysid,int msg_index){
        StarLog.d(logTag,"starSocketSendSystemMsgToUserFin!");
    }



    /*返回创建群组结果*/
    @KeepMe
    public void starSocketApplyCreateGroupFin(String result,int req_index,String groupId)
    {
        StarLog.d(logTag,"starSocketApplyCreateGroupFin:status = "+result+ " reqIndex = "+req_index+ " groupId="+groupId);
        // Replies are acted on only when they match the latest create request. For example, two
        // createGroup calls store index 1, so the reply for index 0 is dropped without an event.
        if (createGroupReqIndex == req_index) {
            if (result.equals(successStatus)) {
                callback.onEvent(SOCK_CREATE_GROUP_SUCCESS,groupId);
            } else {
                callback.onEvent(SOCK_CREATE_GROUP_FAILED,result);
            }
        }
    }
    /*返回删除群组结果*/
    @KeepMe
    public void starSocketApplyDelGroupFin(String result,int req_index,String groupId)
    {
        // Same latest-request filter, against delGroupReqIndex.
        StarLog.d(logTag,"starSocketApplyDelGroupFin:status = "+result+ " reqIndex = "+req_index+ " groupId="+groupId);
        if (delGroupReqIndex == req_index) {
            if (result.equals(successStatus)) {
                callback.onEvent(SOCK_DELETE_GROUP_SUCCESS,groupId);
            } else {
                callback.onEvent(SOCK_DELETE_GROUP_FAILED,result);
            }
        }
    }
    /*返回群组加入成员结果*/
    @KeepMe
    public void starSocketApplyAddUserToGroupFin(String result,int req_index,String groupId)
    {
        // Same latest-request filter, against addUserReqIndex.
        StarLog.d(logTag,"starSocketApplyAddUserToGroupFin:status = "+result+ " reqIndex = "+req_index+ " groupId="+groupId);

        if (addUserReqIndex == req_index) {
            if (result.equals(successStatus)) {
                callback.onEvent(SOCK_ADDUSER_TO_GROUP_SUCCESS,groupId);
            }else{
                callback.onEvent(SOCK_ADDUSER_TO_GROUP_FAILED,result);
            }
        }
    }
    /*返回群组移除成员结果*/
    @KeepMe
    public void starSocketApplyRemoveUserFromGroupFin(String result,int req_index,String groupId)
    {
        // Same latest-request filter, against removeUserReqIndex.
        StarLog.d(logTag,"starSocketApplyRemoveUserFromGroupFin:status = "+result+ " reqIndex = "+req_index+ " groupId="+groupId);
        if (removeUserReqIndex == req_index) {
            if (result.equals(successStatus)) {
                callback.onEvent(SOCK_DELUSER_TO_GROUP_SUCCESS,groupId);
            } else {
                callback.onEvent(SOCK_DELUSER_TO_GROUP_FAILED,result);
            }
        }
    }
    /*返回群组列表结果*/
    @KeepMe
    public void starSocketApplyGetGroupListFin(String result,int reqIndex,String groupIdList,String groupNameList,String creatorList)
    {
        StarLog.d(logTag,"starSocektApplyQueryGroupListFin:status = "+result+ " reqIndex = "+reqIndex+ " groupIdList="+groupIdList+" groupNameList="+groupNameList+" creatorList="+creatorList);
        // The three comma lists are combined by position, so they must have the same length. For
        // example "g1,g2", "n1,n2" and "c1,c2" become [{creator c1, groupId g1, groupName n1},
        // {creator c2, groupId g2, groupName n2}].
        if (getGroupListReqIndex == reqIndex) {
            if (result.equals(successStatus)) {
                String[] tmpIdlist = groupIdList.split(",");
                String[] tmpNamelist = groupNameList.split(",");
                String[] tmpCreatorlist = creatorList.split(",");
                JSONArray data = new JSONArray();
                for(int i=0;i<tmpIdlist.length;i++)
                {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("creator", tmpCreatorlist[i]);
                        obj.put("groupId", tmpIdlist[i]);
                        obj.put("groupName", tmpNamelist[i]);
                        data.put(obj);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                callback.onEvent(SOCK_QUERY_GROUP_LIST_SUCCESS,data);
            } else {
                callback.onEvent(SOCK_QUERY_GROUP_LIST_FAILED,result);
            }

        }
    }
    /*返回群组成员列表结果*/
    @KeepMe
    public void starSocketApplyGetUserListFin(String result,int reqIndex,int isContain,String dataStr)
    {
        // Builds {data: [{userId}...], ignore: isContain} from the comma list, with each id kept
        // exactly as received.
        StarLog.d(logTag,"starSocektQueryGroupMemberListFin:status = "+result+ " reqIndex = "+reqIndex+ " data="+dataStr);
        if (getUserListReqIndex == reqIndex) {
            if (result.equals(successStatus)) {
                JSONObject res = new JSONObject();
                try {
                    String[] tmpIdlist = dataStr.split(",");
                    JSONArray data = new JSONArray();
                    for(int i=0;i<tmpIdlist.length;i++)
                    {
                        JSONObject obj = new JSONObject();
                        obj.put("userId", tmpIdlist[i]);
                        data.put(obj);
                    }
                    res.put("data",data);
                    res.put("ignore",isContain);

                }catch (JSONException e){
                    e.printStackTrace();
                }
                callback.onEvent(SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS,res);
            } else {
                callback.onEvent(SOCK_QUERY_GROUP_MEMBER_LIST_FAILED,result);
            }
        }
    }

    /**
     * successStatus is the native success marker compared by every ...Fin handler. requestIndex is
     * shared by all group operations and increases once per request. Each stored index starts at
     * -1.
     */
    private String successStatus = "GEN_SUCCESS";
    private int requestIndex = 0;
    private int createGroupReqIndex = -1;
    private int delGroupReqIndex = -1;
    private int addUserReqIndex = -1;
    private int removeUserReqIndex = -1;
    private int getGroupListReqIndex = -1;
    private int getUserListReqIndex = -1;

    public native int applyGetGroupList(int reqIndex);
    public native int applyCreateGroup(int reqIndex, String appId,String groupName);
    public native int applyDelGroup(int reqIndex, String groupId);
    public native int applyAddUserToGroup(int reqIndex, String groupId,String agentId,String param);
    public native int applyRemoveUserToGroup(int reqIndex, String groupId,String agentId);
    public native int applySetGroupPushIgnore(String groupId);
    public native int applyUnsetGroupPushIgnore(String groupId);
    public native int applyGetUserList(int reqIndex, String groupId);


    /**
     * setGroupPushIgnore and unsetGroupPushIgnore ignore the native result;
     * starSocketSetPushIgnoreFin and starSocketUnsetPushIgnoreFin raise events under the push-mode
     * keys.
     */
    public void setGroupPushIgnore(String groupId){
        applySetGroupPushIgnore(groupId);
    }
    public void unsetGroupPushIgnore(String groupId){
        applyUnsetGroupPushIgnore(groupId);
    }
    /**
     * Sends with isPush 0, pushInfo " " and msgType 0. Only a negative result is reported here;
     * success is reported separately through SOCK_SEND_MSG_SUCESS.
     */
    public void sendOnlineMessage(XHIMMessage msg){
        int result = sendMsg(msg.msgIndex,msg.targetId,0, msg.toJson()," ",0);
        StarLog.d(logTag,"sendOnlineMessage:"+result);
        if(result < 0){
            callback.onEvent(SOCK_SEND_MSG_FAILED, msg.msgIndex);
        }

    }
    /**
     * Identical to sendOnlineMessage except that isPush is 1.
     */
    public void sendMessage(XHIMMessage msg){
        int result = sendMsg(msg.msgIndex,msg.targetId,1, msg.toJson()," ",0);
        StarLog.d(logTag,"sendMessage:"+result);
        if(result < 0){
            callback.onEvent(SOCK_SEND_MSG_FAILED, msg.msgIndex);
        }

    }
    /**
     * Passes msg.targetId as group_name and ignores the native result, so no failure event is
     * raised for group sends here.
     */
    public void sendGroupMessage(String groupId,XHIMMessage msg){
        sendGroupMsg(groupId,msg.msgIndex,msg.targetId,0, msg.toJson()," ",0);
    }
    public void sendSystemGroupMessage(String groupId,XHIMMessage msg){
        sendGroupMsg(groupId,msg.msgIndex,msg.targetId,1, msg.toJson()," ",0);
    }
    public void removeUserFromGroup(String creatorId,String groupId){
        // Each group request records the index it sends before incrementing requestIndex, so the
        // matching ...Fin handler can recognise its own reply.
        removeUserReqIndex = requestIndex;
        applyRemoveUserToGroup(requestIndex,creatorId,groupId);
        requestIndex++;
    }
    /**
     * The last argument is always null.
     */
    public void addUserToGroup(String groupId,String userId){
        addUserReqIndex = requestIndex;
        applyAddUserToGroup(requestIndex,groupId,userId,null);
        requestIndex ++;
    }
    public void deleteGroup(String groupId){
        delGroupReqIndex = requestIndex;
        applyDelGroup(requestIndex,groupId);
        requestIndex ++;
    }
    /**
     * appId is always null; only the group name is passed.
     */
    public void createGroup(String groupName){
        createGroupReqIndex = requestIndex;
        applyCreateGroup(requestIndex,null,groupName);
        requestIndex ++;
    }
    public void queryGroupMembers(String groupId){
        getUserListReqIndex = requestIndex;
        applyGetUserList(requestIndex,groupId);
        requestIndex ++;
    }
    public void queryGroupList(){
        getGroupListReqIndex = requestIndex;
        applyGetGroupList(requestIndex);
        requestIndex ++;
    }
    /**
     * queryAliveUserNum and queryAllUserList ignore the native results; counts and pages are
     * reported by the handlers below.
     */
    public void queryAliveUserNum(){
        StarLog.d(logTag,"===getALiveUserNum===");
        getALiveUserNum();
    }
    public void queryAllUserList(int page){
        StarLog.d(logTag,"===getAllUserList===page:"+page);
        getAllUserList(page);
    }

    /**
     * Hold the last bitrate and fps that resetFPS applied, used to skip repeated reports of the
     * same values.
     */
    private int lastBitRate = 0;
    private int lastFps = 0;
    /**
     * Carries {totalPageNum, reqPageNum} so that listeners can retry the page that failed.
     */
    @KeepMe
    public void starSocketGetAllUserListFailed(int totalPage,int nowPage){
        StarLog.d(logTag,"=========starSocketGetAllUserListOk=========");
        StarLog.d(logTag,"totalPageNum:"+totalPage+"||reqPageNum:"+nowPage);
        JSONObject data = new JSONObject();
        try {
            data.put("totalPageNum",totalPage);
            data.put("reqPageNum",nowPage);
        }catch (JSONException e){
            e.printStackTrace();
        }
        callback.onEvent(SOCK_GET_ALIVE_USER_LIST_FAILED,data);
    }
    /**
     * Reduces each "agent_user" entry to its user part and rejoins them with commas; "a_u1,a_u2"
     * becomes "u1,u2". Entries that do not split into exactly two parts are skipped.
     */
    @KeepMe
    public void starSocketGetAllUserListOk(int totalPage,int nowPage,String userList){
        StarLog.d(logTag,"=========starSocketGetAllUserListOk=========");
        StarLog.d(logTag,"totalPageNum:"+totalPage+"||reqPageNum:"+nowPage+"||userIdList:"+userList);
        try {
            String[] tmpUserList = userList.split(",");
            String userIds = "";
            if(tmpUserList.length > 0) {
                for(int i=0;i<tmpUserList.length;i++) {
                    String[] userInfo = tmpUserList[i].split("_");
                    if(userInfo .length == 2) {
                        userIds = userIds+userInfo[1];
                        if(i < tmpUserList.length - 1) {
                            userIds = userIds+",";
                        }
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("totalPageNum",totalPage);
            data.put("reqPageNum",nowPage);
            data.put("userIdList",userIds);
            callback.onEvent(SOCK_GET_ALIVE_USER_LIST_SUCCESS,data);
        }catch (JSONException e){
            e.printStackTrace();
            callback.onEvent(SOCK_GET_ALIVE_USER_LIST_FAILED,e.getMessage());
        }
    }
    /**
     * Carries {userCount, totalPageNum}; the page count tells callers how many queryAllUserList
     * pages there are.
     */
    @KeepMe
    public void starSocketGetAliveNumFin(int allUserCount,int totalPage){
        StarLog.d(logTag,"=========starSocketGetAliveNumFin========="+"userCount:"+allUserCount+"||totalPageNum:"+totalPage);
        JSONObject data = new JSONObject();
        try {
            data.put("userCount",allUserCount);
            data.put("totalPageNum",totalPage);
        }catch (JSONException e){
            e.printStackTrace();
        }
        callback.onEvent(SOCK_GET_ALIVE_USER_NUM_SUCCESS,data);
    }
    /**
     * The push-mode handlers forward to the SOCK_GET_PUSH_MODE and SOCK_SET_PUSH_MODE keys; the
     * set handlers carry no payload.
     */
    @KeepMe
    public void starSocketGetPushMode(String result){
        StarLog.d(logTag,"=========starSocketGetPushMode========="+result);
        callback.onEvent(SOCK_GET_PUSH_MODE_SUCCESS,result);
    }
    @KeepMe
    public void starSocketSetPushModeFailed(){
        StarLog.e(logTag,"=========starSocketSetPushModeFailed=========");
        callback.onEvent(SOCK_SET_PUSH_MODE_FAILED,null);
    }
    @KeepMe
    public void starSocketSetPushModeOK(){
        StarLog.d(logTag,"=========starSocketSetPushModeOK=========");
        callback.onEvent(SOCK_SET_PUSH_MODE_SUCCESS,null);
    }
    /**
     * Raises SOCK_SOCKET_DISCONNECT; this handler itself changes no state.
     */
    @KeepMe
    public void starSocketStop(){
        StarLog.d(logTag,"=========starSocketStop=========");
        callback.onEvent(SOCK_SOCKET_DISCONNECT,null);
    }
    /**
     * Group push-ignore replies reuse the push-mode event keys: success carries data, failure
     * carries the result string.
     */
    @KeepMe
    public void starSocketSetPushIgnoreFin(String result,String data){
        StarLog.d(logTag,"=========starSocketSetPushIgnoreFin========="+result+"|"+data);
        if (result.equals(successStatus)) {
            callback.onEvent(SOCK_SET_PUSH_MODE_SUCCESS,data);
        }else{
            callback.onEvent(SOCK_SET_PUSH_MODE_FAILED,result);
        }
    }
    /**
     * Same mapping as the set handler, with the group id as the success payload.
     */
    @KeepMe
    public void starSocketUnsetPushIgnoreFin(String result,String groupId){
        StarLog.d(logTag,"=========starSocketUnsetPushIgnoreFin========="+result+"|"+groupId);
        if (result.equals(successStatus)) {
            callback.onEvent(SOCK_SET_PUSH_MODE_SUCCESS,groupId);
        }else{
            callback.onEvent(SOCK_SET_PUSH_MODE_FAILED,result);
        }
    }
    @KeepMe
    public void starSocketOffline(){
        callback.onEvent(SOCK_CONN_IS_OFFLINE,null);
    }
    @KeepMe
    public void starSocketOnline(int device){
        callback.onEvent(SOCK_CONN_IS_ONLINE,device);
    }

    /**
     * A running counter for the encoded audio frames passed to the video source callback. It is
     * never reset, so indexes keep increasing across sessions of this instance.
     */
    @KeepMe
    private long audioDataIndex = 0;
    @KeepMe
    public void startAudioEffect(int audioSource)
    {
        StarLog.d(logTag,"start AudioEffect !");
        // Each effect is created only when its stored preference equals 1 and the API level is at
        // least JELLY_BEAN. create() may return null, which is logged; exceptions are logged and
        // the next effect is still tried.
        int aec = SelroBexCore.getIntPref("AECNativeSuport", 0);
        int agc = SelroBexCore.getIntPref("AGCNativeSuport", 0);
        int ns = SelroBexCore.getIntPref("NSNativeSuport", 0);
        if(aec == 1) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    echoCanceler = AcousticEchoCanceler.create(audioSource);
                    if (echoCanceler != null) {
                        echoCanceler.setEnabled(true);
                        StarLog.d(logTag, "AudioEffect AEC success!");
                    } else {
                        StarLog.d(logTag, "AudioEffect AEC failed!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StarLog.e(logTag, "AudioEffect AEC Exception!" + e.getMessage());
                }
            }else{
                StarLog.d(logTag, "AudioEffect AEC failed ! android sdk version low!");
            }
        }else{
            StarLog.d(logTag, "AudioEffect AEC not support!");
        }
        if(agc == 1) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    gainControl = AutomaticGainControl.create(audioSource);
                    if (gainControl != null) {
                        gainControl.setEnabled(true);
                        StarLog.d(logTag, "AudioEffect AGC success!");
                    } else {
                        StarLog.d(logTag, "AudioEffect AGC failed!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StarLog.e(logTag, "AudioEffect AGC Exception!" + e.getMessage());
                }
            }else{
                StarLog.d(logTag, "AudioEffect AGC failed ! android sdk version low!");
            }
        }else{
            StarLog.d(logTag, "AudioEffect AGC not support!");
        }
        if(ns == 1) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    noiseSuppressor = NoiseSuppressor.create(audioSource);
                    if (noiseSuppressor != null) {
                        noiseSuppressor.setEnabled(true);
                        StarLog.d(logTag, "AudioEffect NS success!");
                    } else {
                        StarLog.d(logTag, "AudioEffect NS failed!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StarLog.e(logTag, "AudioEffect NS Exception!" + e.getMessage());
                }
            }else{
                StarLog.d(logTag, "AudioEffect NS failed ! android sdk version low!");
            }
        }else{
            StarLog.d(logTag, "AudioEffect NS not support!");
        }
    }
    @KeepMe
    public void stopAudioEffect()
    {
        // Disables each effect that exists. The finally block releases and clears all three even
        // if setEnabled throws IllegalStateException, so a second call only logs.
        try
        {
            if(echoCanceler != null) {
                echoCanceler.setEnabled(false);
                StarLog.d(logTag, "stop AudioEffect AEC OK!");
            }else{
                StarLog.d(logTag, "stop AudioEffect AEC not support!");
            }
            if(gainControl != null) {
                gainControl.setEnabled(false);
                StarLog.d(logTag, "stop AudioEffect AGC OK!");
            }else{
                StarLog.d(logTag, "stop AudioEffect AGC not support!");
            }
            if(noiseSuppressor != null) {
                noiseSuppressor.setEnabled(false);
                StarLog.d(logTag, "stop AudioEffect NS OK!");
            }else{
                StarLog.d(logTag, "stop AudioEffect NS not support!");
            }
        }
        catch (IllegalStateException e)
        {
            StarLog.e(logTag, "AudioEffect setEnabled() in wrong state");
        }
        finally
        {
            if(echoCanceler != null) {
                echoCanceler.release();
                echoCanceler = null;
            }
            if(gainControl != null) {
                gainControl.release();
                gainControl = null;
            }
            if(noiseSuppressor != null) {
                noiseSuppressor.release();
                noiseSuppressor = null;
            }
        }
    }

    /**
     * Set by startAudioEffect and set back to null by stopAudioEffect. A null value means that
     * effect is not active.
     */
    private AcousticEchoCanceler echoCanceler;
    private AutomaticGainControl gainControl;
    private NoiseSuppressor noiseSuppressor;
    @KeepMe
    public void starLiveUpdateAecDelay(int aecDelay){
        // Stores the new AEC delay in the shared preferences before logging device details. The
        // method does nothing else.
        SelroBexCore.saveIntPref("AECConfigDelay",aecDelay);
        StarLog.d("reportDelayOnline","DELAY:"+aecDelay);
        SelroBexCore.getInstance();
        StarLog.d("reportDelayOnline","DEVICE ID:"+ DeviceUtils.getDeviceID(SelroBexCore.appContext));
        StarLog.d("reportDelayOnline","DEVICE Device:"+DeviceUtils.getDevice());
        StarLog.d("reportDelayOnline","DEVICE Brand:"+DeviceUtils.getBrand());
        StarLog.d("reportDelayOnline","DEVICE Model:"+DeviceUtils.getModel());
        StarLog.d("reportDelayOnline","DEVICE SystemVersion:"+DeviceUtils.getSystemVersion());
        StarLog.d("reportDelayOnline","DEVICE SystemVersionInfo:"+DeviceUtils.getSystemVersionInfo());
        StarLog.d("reportDelayOnline","==========================================================");
    }
}
