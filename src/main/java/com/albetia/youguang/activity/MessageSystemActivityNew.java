/*
 * Shows a paged list of work notices fetched over HTTP and turns a tap on a notice into a detail
 * screen chosen by its message type. getData passes the requested page to loadMessages, which
 * sends a GET with a state flag, the page number and a fixed page size of ten, then hands the
 * parsed list to upDataListview when the reply code is 200. The click listener reads the tapped
 * MessageSystemEntity and walks its extend key/value pairs. For a recognised type it builds a web
 * route from the matching id and opens it in DailyPaperActivity, or opens
 * AttendanceOutsideActivityNew for outside-sign notices. SystemMessageTypeAdapter renders the
 * rows, and launch starts this screen from any Context.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.adapter.SystemMessageTypeAdapter;
import com.albetia.youguang.model.MessageSystemBean;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.util.LogUtils.Logger;
import com.yl.recyclerview.BaseRecyclerAdapter;
import com.yl.recyclerview.wrapper.AdapterWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List screen whose row type is MessageSystemEntity; paging, the item list, getItem and the
 * refresh helpers onComplete and upDataListview come from BaseRecyclerViewActivity.
 */
public class MessageSystemActivityNew extends BaseRecyclerViewActivity<MessageSystemEntity> {

    /**
     * Log tag shared by the debug output in the click listener and in the network callback.
     */
    private static final String TAG = "MessageSystemActivityNew";

    /**
     * Holds the most recently parsed response; each successful request overwrites it before its
     * header code is checked.
     */
    private MessageSystemBean messageBean;

    @Override
    public void initDefaultToolBar() {
        // Sets the toolbar title to the work-notice caption.
        mTitleView.setText("工作通知");
    }

    @Override
    public void getData(int page) {
        // The page number is passed through unchanged and becomes the pageNo query parameter in
        // loadMessages.
        loadMessages(page);
    }

    @Override
    public BaseRecyclerAdapter<MessageSystemEntity> onCreateAdapter(List<MessageSystemEntity> list) {
        // Rows are rendered from the same list instance the base class fills, so appended pages
        // show up through this adapter.
        return new SystemMessageTypeAdapter(this, list);
    }

    @Override
    protected AdapterWrapper createAdapterWrapper(RecyclerView.Adapter adapter) {
        // Returns null instead of an AdapterWrapper, so this screen supplies no wrapper around the
        // adapter.
        return null;
    }

    @Override
    public  BaseRecyclerAdapter.OnItemClickListener initClickListener() {
        // Opens the detail page that matches the message type
        return new  BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Logs the tapped adapter position before it is resolved to an entity.
                Logger.debug(TAG,"position="+position);
                // Resolves the position through the inherited getItem; a null result goes to the
                // else branch at the bottom, which only logs.
                MessageSystemEntity systemEntity = getItem(position);
                if (systemEntity != null) {
                    // A null or empty extend list skips the whole routing loop, and only the
                    // epaynotice check after it can still act.
                    if (systemEntity.getExtend() != null && systemEntity.getExtend().size() > 0) {
                        // The message type is the same on every pass, so in practice one branch of
                        // the chain runs repeatedly, once per extend entry. Each branch waits for
                        // its id key, so entries before it are skipped and entries after it are
                        // never seen once a launch returns.
                        for (MessageSystemEntity.ExtendItem entityExtend : systemEntity.getExtend()) {
                            // Dumps each key, value, type and message text at error level under
                            // the "dev" tag, once per extend entry.
                            Log.e("dev", "getKey:" + entityExtend.getKey() + "  getValue:" + entityExtend.getValue() + "  getMessageType:" + systemEntity.getMessageType() + " getMessage:" + systemEntity.getMessage());
                            // Example: a leaveaudit message with extend [title=…, applyId=42]
                            // misses on the first entry, matches on the second, opens the
                            // leave-details route with leaveId=42&goWork=0 and returns.
                            if (TextUtils.equals(systemEntity.getMessageType(), "leaveaudit")) {
                                // Only the entry keyed applyId carries the record id; when two
                                // such entries exist, the first one wins because of the return
                                // below.
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    // The return ends the click handler, so the epaynotice check
                                    // after the loop is not reached for this message.
                                    DailyPaperActivity.launch(mContext, "https://apps.company.example/app-https/5.4.5/#/leaveDetails?leaveId=" + entityExtend.getValue() + "&goWork=0", "leaveDetails", "请假详情", true);
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "letteraudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mContext, "https://apps.company.example/app-https/5.4.5/#/leOfReDetails?letterId=" + entityExtend.getValue() + "&goWork=0", "leOfReDetails", "请示函详情", true);
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "contractaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mContext, "https://apps.company.example/app-https/5.4.5/#/contractDetails?contractId=" + entityExtend.getValue() + "&goWork=0", "contractDetails", "合同详情", true);
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "outsideaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mContext, "https://apps.company.example/app-https/5.4.5/#/goOutWorkDetails?outsideId=" + entityExtend.getValue() + "&goWork=0", "goOutWorkDetails", "公出详情", true);
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "tripaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mContext, "https://apps.company.example/app-https/5.4.5/#/tripDetails?tripId=" + entityExtend.getValue() + "&goWork=0", "tripDetails", "出差详情", true);
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "stampaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mContext, "https://apps.company.example/app-https/5.4.5/#/stampDetails?stampId=" + entityExtend.getValue() + "&goWork=0", "stampDetails", "用印详情", true);
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "reimburseaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mContext, "https://apps.company.example/app-https/5.4.5/#/reimburseDetails?reimburseId=" + entityExtend.getValue() + "&goWork=0", "reimburseDetails", "报销详情", true);
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "payapplyaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mContext, "https://apps.company.example/app-https/5.4.5/#/payApplyDetails?payApplyId=" + entityExtend.getValue() + "&goWork=0", "payApplyDetails", "付款详情", true);
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "dimissionaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mContext, "https://apps.company.example/app-https/5.4.5/#/dimissionDetails?dimissionId=" + entityExtend.getValue() + "&goWork=0", "dimissionDetails", "离职详情", true);
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "borrowaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mContext, "https://apps.company.example/app-https/5.4.5/#/borrowDetails?borrowId=" + entityExtend.getValue() + "&goWork=0", "borrowDetails", "借款详情", true);
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "receptionaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    // Unlike most branches, the page key passed here ("reception")
                                    // differs from the route segment name.
                                    DailyPaperActivity.launch(mContext, "https://apps.company.example/app-https/5.4.5/#/receptionDetails?receptionId=" + entityExtend.getValue() + "&goWork=0", "reception", "公务接待详情", true);
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "absenceaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mContext, "https://apps.company.example/app-https/5.4.5/#/absenceDetails?absenceId=" + entityExtend.getValue() + "&goWork=0", "absenceDetails", "补卡详情", true);
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "outsidesignnotice")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    // Stores the id under the preference key "applyId" so the
                                    // attendance screen opened below can read it after launch.
                                    SpUtil.put(mContext, "applyId", entityExtend.getValue());
                                    Logger.debug(TAG, "applyId" + entityExtend.getValue());
                                }
                                // Stores the notice text under the preference key "content"; an
                                // entry may match neither key and is then only used for the
                                // last-entry check.
                                if (TextUtils.equals("content", entityExtend.getKey())) {
                                    SpUtil.put(mContext, "content", entityExtend.getValue());
                                    Logger.debug(TAG, "content" + entityExtend.getValue());
                                }
                                // Entries are compared by reference with the list's last element.
                                // Example: with [applyId=7, content=x], the first pass stores 7
                                // and continues, and the second stores x, matches the last element
                                // and falls through to the launch.
                                if (entityExtend != systemEntity.getExtend().get(systemEntity.getExtend().size() - 1)) continue;
                                // Reached only on the last extend entry, so both preference values
                                // from earlier entries are already written when the screen starts.
                                AttendanceOutsideActivityNew.launch(mContext);
                                return;
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "caraudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    // From here on, launches pass mActivity and an empty string as
                                    // the last argument, which selects a different
                                    // DailyPaperActivity.launch overload than the Context and
                                    // boolean form used above.
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/carDetails?carId="+entityExtend.getValue() + "&goWork=0","carDetails", "用车申请详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "employeeaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/employeeDetails?employeeId="+entityExtend.getValue() + "&goWork=0", "employeeDetails", "人员需求申请详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "meetingnotice")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    // The meeting and schedule routes add back=1 to the query and
                                    // pass the id as a plain id parameter instead of a
                                    // type-specific name.
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/meetingDetails?id="+entityExtend.getValue() + "&goWork=0&back=1", "meetingDetails", "会议提醒详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "schedulenotice")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/planDetails?id="+entityExtend.getValue() + "&goWork=0&back=1", "planDetails", "日程提醒详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "projectaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/projectDetails?projectId="+entityExtend.getValue() + "&goWork=0", "projectDetails", "项目立项申请详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "regularaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    // The route and query are joined in two pieces, but the result
                                    // has the same shape as the other branches:
                                    // regularDetails?regularId=<value>&goWork=0.
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/regularDetails"+ "?regularId="+entityExtend.getValue() + "&goWork=0", "regularDetails", "员工转正申请详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "mealaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/mealDetails?mealId="+entityExtend.getValue() + "&goWork=0", "mealDetails", "就餐申请详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "documentaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/documentDetails?documentId="+entityExtend.getValue() + "&goWork=0", "documentDetails", "行文呈批件申请详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "overtimeaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/overtimeDetails?overtimeId="+entityExtend.getValue() + "&goWork=0", "overtimeDetails", "加班申请详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "changepositionaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/positionDetails?positionId="+entityExtend.getValue() + "&goWork=0", "positionDetails", "调岗申请详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "userbuyaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/buyDetails?buyId="+entityExtend.getValue() + "&goWork=0", "buyDetails", "采购申请详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "materialreceiveaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/materialDetails?materialId="+entityExtend.getValue() + "&goWork=0", "materialDetails", "物品领用申请详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "erpprimoveapplyaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    // Opens the ERP permission route while passing the same page
                                    // key string as the material-receive branch above.
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/erpPermissionDetails?erpPermissionId="+entityExtend.getValue() + "&goWork=0", "materialDetails", "ERP权限异动申请详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "interviewaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/recruitmentApprovalDetails?interviewApplyId="+entityExtend.getValue() + "&goWork=0", "recruitmentApprovalDetails", "招聘详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "myapplyaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    // Custom form notices reuse applyId both as the extend key and
                                    // as the query parameter name of the route.
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/oaDetails?applyId="+entityExtend.getValue() + "&goWork=0", "oaDetails", "自定义表单详情", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "performanceaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/performanceDetails?performanceId="+entityExtend.getValue() + "&goWork=0", "performance", "绩效考核", "");
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "dossierborrowaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    // The two archive branches go back to the Context-style
                                    // overload with a trailing true, while still using mActivity
                                    // as the first argument.
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/archApllyDetails?archApllyId="+entityExtend.getValue() + "&goWork=0", "archApllyDetails", "档案借阅详情", true);
                                    return;
                                }
                            } else if (TextUtils.equals(systemEntity.getMessageType(), "dossiertransferaudit")) {
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    DailyPaperActivity.launch(mActivity, "https://apps.company.example/app-https/5.4.5/#/archMoveApplyDetails?archMoveApplyId="+entityExtend.getValue() + "&goWork=0", "archMoveApplyDetails", "档案移交详情", true);
                                    return;
                                }
                            } else if(TextUtils.equals(systemEntity.getMessageType(), "wpadata_week_report")){//周报
                                // Weekly reports carry their record id under wpaId, not applyId,
                                // so entries keyed applyId are ignored for this type.
                                if (TextUtils.equals("wpaId", entityExtend.getKey())) {
                                    // Logs the whole entity through the project Logger using the
                                    // class name as tag before opening the page.
                                    Logger.info(getClass().getName(), new Object[]{systemEntity.toString()});
                                    // Builds Summit?token=<token>&_id=<value>;
                                    // BaseApplication.getLogin() is read on each tap, so the token
                                    // is whatever session is current at that moment.
                                    DailyPaperActivity.launch(mActivity, "https://wpa.company.example/wpa/static/#/Summit?token="+ BaseApplication.getLogin().getToken()+"&_id="+entityExtend.getValue(), "archMoveApplyDetails", "周报", true);
                                    return;
                                }
                            } else if(TextUtils.equals(systemEntity.getMessageType(), "wpadata_kpi")){//KPI
                                // KPI notices also key their id as wpaId and open the jxdetail
                                // route with the same token and _id scheme.
                                if (TextUtils.equals("wpaId", entityExtend.getKey())) {
                                    Logger.info(getClass().getName(), new Object[]{systemEntity.toString()});
                                    DailyPaperActivity.launch(mActivity, "https://wpa.company.example/wpa/static/#/jxdetail?token="+ BaseApplication.getLogin().getToken()+"&_id="+entityExtend.getValue(), "archMoveApplyDetails", "绩效考核", true);
                                    return;
                                }
                            } else if(TextUtils.equals(systemEntity.getMessageType(), "wpadata_plan")){//计划
                                // Plan notices still wait for an applyId entry, but that value is
                                // not used in the address below; the entry only acts as the
                                // trigger.
                                if (TextUtils.equals("applyId", entityExtend.getKey())) {
                                    Logger.info(getClass().getName(), new Object[]{systemEntity.toString()});
                                    // Opens the general work-plan page with only the token and
                                    // passes false as the trailing flag, unlike the other two
                                    // wpadata branches.
                                    DailyPaperActivity.launch(mActivity, "https://wpa.company.example/wpa/static/#/WorkPage/?token="+ BaseApplication.getLogin().getToken(), "archMoveApplyDetails", "工作计划", false);
                                    return;
                                }
                            }
                        }
                    }
                    // epaynotice has no branch inside the loop, so every epaynotice message
                    // reaches this check whatever its extend list holds, and it opens the payment
                    // route with no id. A message of any other type that found no matching key
                    // ends here without opening anything.
                    if (TextUtils.equals(systemEntity.getMessageType(), "epaynotice")) {
                        DailyPaperActivity.launch(mContext,"https://apps.company.example/app-https/5.4.5/#/pay", "pay", "缴费", "");
                    }
                } else {
                    // The tapped position gave no entity; the tap is only logged.
                    Logger.debug(TAG,"systemEntity="+systemEntity);
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Long presses do nothing here and return false.
                return false;
            }
        };
    }




    /**
     * Requests one page of company messages. The request is tagged "GET_COMPANY_MESSAGE_LIST", and
     * each outcome either hands data to upDataListview or calls onComplete to end the loading
     * state.
     */
    private void loadMessages(int pageNo) {
        Map<String, String> infoParams = new HashMap<>();
        // Fixed state filter of "1" is sent with every page request.
        infoParams.put("state", "1");
        // Page numbers are sent as decimal strings; for example, page 3 becomes pageNo=3 in the
        // GET query built from this map.
        infoParams.put("pageNo", pageNo + "");
        // Page size is fixed at ten rows per request.
        infoParams.put("pageSize", "10");
        Logger.debug("dev", "获取工作通知列表 url:" + "https://apps.company.example/member/v3/company/message/list");

        mVolleyManager.get("https://apps.company.example/member/v3/company/message/list",infoParams,"GET_COMPANY_MESSAGE_LIST",new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // A network-level failure shows a short toast through the application context,
                // which stays valid even if this screen is gone.
                Toast.makeText(BaseApplication.getAppContext(),"消息列表获取失败，请检查网络",Toast.LENGTH_SHORT).show();
                // Ends the refresh or load-more state so the list does not stay stuck loading
                // after a failure.
                onComplete();
            }

            @Override
            public void onSucceed(String response) {
                Logger.debug(TAG, "GET_COMPANY_MESSAGE_LIST 发送成功 response~" + response);
                // Any reply that reaches onSucceed clears the "newnotification" preference, before
                // the body is parsed or its code is checked.
                SpUtil.put(BaseApplication.getAppContext(), "newnotification", false);
                Gson gson = new Gson();
                // Gson returns null for an empty body, which the next check catches; the result is
                // kept in messageBean.
                messageBean = gson.fromJson(response, MessageSystemBean.class);
                if (null == messageBean) {
                    // Returns without calling onComplete or changing the list.
                    return;
                }
                // The header code arrives as a string and is parsed to an int so the switch can
                // branch on it.
                switch (Integer.parseInt(messageBean.getH().getCode())) {
                    case 200:
                        // Code 200: the page's data list goes to the base class helper that fills
                        // the adapter.
                        upDataListview(messageBean.getB().getData());
                        break;
                    case 10:
                        // Code 10: the user is logged out through LoginUtil and the list's loading
                        // state is ended.
                        LoginUtil.logout(mContext);
                        onComplete();
                        break;
                    default:
                        // Any other code ends loading and shows the server's header message as a
                        // short toast.
                        onComplete();
                        Toast.makeText(BaseApplication.getAppContext(),messageBean.getH().getMsg(),Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
    /**
     * Starts this screen from any Context with an explicit Intent; no extras are passed, since the
     * list is loaded from the network once the screen asks for a page.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MessageSystemActivityNew.class);
        context.startActivity(intent);
    }

}
