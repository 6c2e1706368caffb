/*
 * Screen for creating a field-work task, or editing one passed in through launch. The task object
 * held in a field is the shared state: rows open other screens or a date picker, and their results
 * come back through EventBus into handEventBus, which writes them into the task and redraws the
 * matching row. On submit, the task fields are checked in a fixed order and the first failure
 * shows a toast and stops. Otherwise the task is posted as form parameters; a reply code of 200
 * broadcasts a task-list change and closes the screen.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.helper.UserInfoLoader;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.DateUtil;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.model.CommonTextSelectEntity;
import com.albetia.youguang.model.EditTextEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.OutsideTaskEntity;
import com.albetia.youguang.model.Smscode;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.view.commonview.NobglimitEditText;
import com.albetia.youguang.view.datePickDialog.DatePickDialog2;
import com.albetia.youguang.view.datePickDialog.DatePickListener;
import com.albetia.youguang.view.datePickDialog.bean.DateType;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateOutsideTaskActivity extends BaseActivity {
    private static String TAG = "CreateOutsideTaskActivity";
    private Context context;
    private ImageButton backButton;
    private ImageButton confirmButton;
    private TextView titleText;
    private ViewGroup reasonLayout;
    private ViewGroup typeLayout;
    private ViewGroup beginTimeLayout;
    private ViewGroup endTimeLayout;
    private ViewGroup destinationLayout;
    private TextView usernameText;
    private TextView reasonText;
    private TextView typeText;
    private TextView beginTimeText;
    private TextView endTimeText;
    private TextView destinationNameText;
    private TextView destinationAddressText;
    private NobglimitEditText remarksEdit;
    private Button submitButton;

    private DatePickDialog2 datePickDialog;
    /**
     * The one object every edit writes into; submit and saveTask read reason, type, times and
     * coordinates from here rather than from the text views.
     */
    private OutsideTaskEntity task;
    /**
     * Built on the first tap of the type row; the index returned by the selection screen is read
     * as a position in this list.
     */
    private List<CommonTextSelectEntity> typeList;


    /**
     * True only when the intent carried no task. It picks the success and failure wording and
     * decides whether the begin time must not lie in the past.
     */
    private boolean isCreate = false;
    private UserInfoBean userInfo = null;

    @Override
    protected void handleIntent(Intent data) {
        if (data != null) {
            task = (OutsideTaskEntity) data.getSerializableExtra("UserInfoEntity");
            // no task passed in: a new one is being created
            if (task == null) {
                task = new OutsideTaskEntity();
                isCreate = true;
            }
        }
    }

    /**
     * Fills the rows from the task, then resolves the user name separately, because that may need
     * a network fetch.
     */
    private void initData() {
        if (task != null) {
            remarksEdit.setText(task.getRemarks());
            reasonText.setText(task.getReason());
            refreshTime();
            refreshDestination();
            refreshType();
        }
        loadUserInfo();
    }

    /**
     * Uses the user held by the logged-in session when present; otherwise fetches it. onError does
     * nothing, so the name row stays blank and submit later stops at the empty-name check.
     */
    private void loadUserInfo() {
        if (BaseApplication.getLogin() != null && BaseApplication.getLogin().getInfoBean() != null) {
            userInfo = BaseApplication.getLogin().getInfoBean();
            refreshUsername();
        } else {
            final UserInfoLoader userInfoLoader = new UserInfoLoader();
            userInfoLoader.setCallback(new UserInfoLoader.UserInfoCallback() {
                @Override
                public void onInfoLoaded(UserInfoBean bean) {
                    userInfo = bean;
                    refreshUsername();
                }

                @Override
                public void onAccesstokenError() {
                    // Token rejected by the server, so the user is sent back through login.
                    LoginUtil.reLogin(context);
                }

                @Override
                public void onError() {
                }
            });
            userInfoLoader.fetchCurrentUserInfo();
        }
    }

    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        confirmButton = (ImageButton) findViewById(R.id.head_confirm_action);
        titleText = (TextView) findViewById(R.id.head_text);
        titleText.setText("新建外勤任务");
        // The header confirm action is hidden; saving goes only through the bottom submit button.
        confirmButton.setVisibility(View.GONE);
    }

    private void initViews() {
        initToolBar();
        reasonLayout = (ViewGroup) findViewById(R.id.item_outside_reason);
        typeLayout = (ViewGroup) findViewById(R.id.item_outside_type);
        beginTimeLayout = (ViewGroup) findViewById(R.id.item_outside_beginTime);
        endTimeLayout = (ViewGroup) findViewById(R.id.item_outside_endTime);
        destinationLayout = (ViewGroup) findViewById(R.id.item_outside_destination);
        usernameText = (TextView) findViewById(R.id.username);
        reasonText = (TextView) findViewById(R.id.reason);
        typeText = (TextView) findViewById(R.id.type);
        beginTimeText = (TextView) findViewById(R.id.beginTime);
        endTimeText = (TextView) findViewById(R.id.endTime);
        destinationNameText = (TextView) findViewById(R.id.destination_name);
        destinationAddressText = (TextView) findViewById(R.id.destination_address);
        remarksEdit = (NobglimitEditText) findViewById(R.id.limitedittext);
        submitButton = (Button) findViewById(R.id.sumit_btn);
        initListener();
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All rows share one dispatcher class that switches on the clicked view id, so a new row
        // needs both a listener here and a case in ActionClickListener.
        reasonLayout.setOnClickListener(new ActionClickListener());
        typeLayout.setOnClickListener(new ActionClickListener());
        beginTimeLayout.setOnClickListener(new ActionClickListener());
        endTimeLayout.setOnClickListener(new ActionClickListener());
        destinationLayout.setOnClickListener(new ActionClickListener());
        submitButton.setOnClickListener(new ActionClickListener());

    }

    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.item_outside_reason:
                    EditTextEntity entity = new EditTextEntity();
                    // This action label is the key handEventBus matches when the edited text comes
                    // back, so both strings must stay identical.
                    entity.setAction("公出事由");
                    entity.setContent(reasonText.getText().toString().trim());
                    EditTextActivity.launch(context, entity);
                    break;
                case R.id.item_outside_type:
                    // Keys "1" to "3" are what gets sent as the type parameter; "0" or empty is
                    // treated as unset in submit.
                    if (typeList == null) {
                        typeList = new ArrayList<>();
                        typeList.add(new CommonTextSelectEntity("1", "参加活动"));
                        typeList.add(new CommonTextSelectEntity("2", "拜访客户"));
                        typeList.add(new CommonTextSelectEntity("3", "技术指导"));
                    }
                    String selectedKey = "";
                    if (task != null) {
                        selectedKey = task.getType();
                    }
                    SelectCommonTextActivity.launch(context, typeList, selectedKey);
                    break;
                case R.id.item_outside_beginTime:
                    // The key string tells the shared date dialog which task field to fill when
                    // the user confirms.
                    showDatePicker("beginTime", beginTimeText.getText().toString().trim());
                    break;
                case R.id.item_outside_endTime:
                    showDatePicker("endTime", endTimeText.getText().toString().trim());
                    break;
                case R.id.item_outside_destination:
                    SearchLocationActivity.launch(context);
                    break;
                case R.id.sumit_btn:
                    submit();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Checks run in order: name, reason, type, begin time present, begin time not past (create
     * mode only), end time present, end time not past, end not before begin, then a destination.
     * The first failure shows its toast and returns without saving.
     */
    private void submit() {
        if (task == null) {
            return;
        }
        // The name is the only value taken from the screen, since it comes from the user profile
        // and not from the task.
        String username = usernameText.getText().toString().trim();
        String reason = task.getReason();
        String type = task.getType();
        String beginTime = task.getBeginTime();
        String endTime = task.getEndTime();
        double lon = task.getLon();
        double lat = task.getLat();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(BaseApplication.getAppContext(), "外出人不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(BaseApplication.getAppContext(), "请填写事由", Toast.LENGTH_SHORT).show();
            return;
        }
        // A type of "0" counts as not chosen, the same as an empty one.
        if (TextUtils.isEmpty(type) || TextUtils.equals("0", type)) {
            Toast.makeText(BaseApplication.getAppContext(), "请选择外出类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(beginTime)) {
            Toast.makeText(BaseApplication.getAppContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only new tasks must start now or later; an edited task may keep a begin time already
        // past.
        if (!DateUtil.isNotEarlierThanNow(beginTime) && isCreate) {
            Toast.makeText(BaseApplication.getAppContext(), "开始时间不得早于当前时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(endTime)) {
            Toast.makeText(BaseApplication.getAppContext(), "请选择结束时间", Toast.LENGTH_SHORT).show();
            return;
        }

        // Unlike the begin time, the end time is checked against the clock for both new and edited
        // tasks.
        if (!DateUtil.isNotEarlierThanNow(endTime)) {
            Toast.makeText(BaseApplication.getAppContext(), "结束时间不得早于当前时间", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!DateUtil.isEndNotEarlier(beginTime, endTime)) {
            Toast.makeText(BaseApplication.getAppContext(), "结束时间不得早于开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Coordinates stay 0 until a place is picked, so a zero longitude or latitude is read as
        // no destination.
        if (lon == 0 || lat == 0) {
            Toast.makeText(BaseApplication.getAppContext(), "请选择目的地", Toast.LENGTH_SHORT).show();
            return;
        }

        // Remarks are copied from the edit box only here, right before saving, so the task holds
        // earlier text until submit.
        task.setRemarks(remarksEdit.getText().toString().trim());

        saveTask();
    }

    /**
     * Sends every task field as a form parameter; the same request is used for create and edit,
     * with the id included both times.
     */
    private void saveTask() {
        Logger.log(TAG, "createTask");


        Map<String, String> params = new HashMap<>();

        if (task != null) {
            params.put("id", task.getId());
            params.put("reason", task.getReason());
            params.put("type", task.getType());
            params.put("beginTime", task.getBeginTime());
            params.put("endTime", task.getEndTime());
            params.put("destination", task.getDestination());
            params.put("destName", task.getDestName());
            params.put("remarks", task.getRemarks());
            // Appending "" turns the double into its decimal text, so 116.4 is sent as "116.4".
            params.put("lon", task.getLon() + "");
            params.put("lat", task.getLat() + "");
        }
        String url = "https://apps.company.example/member/v3/outsign/task/save";

        // The tag string labels this request for the volley manager.
        mVolleyManager.post(url, params, "SAVE_OUTSIGN_TASK", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                if (isCreate) {
                    Toast.makeText(BaseApplication.getAppContext(), "创建外勤任务失败,请检查网络", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BaseApplication.getAppContext(), "修改外勤任务失败,请检查网络", Toast.LENGTH_SHORT).show();
                }

                Logger.log(TAG, "error=" + error);
            }

            @Override
            public void onSucceed(String response) {
                Logger.log(TAG, "SAVE_OUTSIGN_TASK 发送成功 response~" + response);
                Gson gson = new Gson();
                Smscode mResult = gson.fromJson(response, Smscode.class);
                String mCodeStatu;
                // Only the head code of the reply is read; its text is parsed as an int below.
                mCodeStatu = mResult.getHeadEntity().getCode();
                Logger.log(TAG, "SAVE_OUTSIGN_TASK mResult~" + mResult);
                // Code 200 means saved, 10 means the login expired, and any other code shows the
                // server's own message, so a head code of "500" ends up in the default branch.
                switch (Integer.parseInt(mCodeStatu)) {
                    case 200:

                        if (isCreate) {
                            Toast.makeText(BaseApplication.getAppContext(), "创建外勤任务成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BaseApplication.getAppContext(), "修改外勤任务成功", Toast.LENGTH_SHORT).show();
                        }
                        // Screens subscribed to TASKLISTCHNAGE get told the list changed before
                        // this one closes.
                        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.TASKLISTCHNAGE, ""));
                        finish();

                        break;

                    case 10:
                        LoginUtil.reLogin(CreateOutsideTaskActivity.this);
                        break;
                    default:
                        Toast.makeText(BaseApplication.getAppContext(), mResult.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

    }


    /**
     * Shows the name, with the staff number in brackets when there is one: name N with number 12
     * becomes "N(12)", and with no number just "N".
     */
    private void refreshUsername() {
        if (userInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(userInfo.getNo())) {
            usernameText.setText(userInfo.getName());
        } else {
            usernameText.setText(userInfo.getName() + "(" + userInfo.getNo() + ")");
        }
    }

    private void refreshTime() {
        if (task != null) {
            beginTimeText.setText(task.getBeginTime());
            endTimeText.setText(task.getEndTime());
        }
    }

    /**
     * The address row falls back to the place name when the stored destination is blank.
     */
    private void refreshDestination() {
        if (task != null) {
            destinationNameText.setText(task.getDestName());

            if (TextUtils.isEmpty(task.getDestination().trim())) {
                destinationAddressText.setText(task.getDestName());
            } else {
                destinationAddressText.setText(task.getDestination());
            }
        }
    }

    private void refreshType() {
        typeText.setText(task.getTypeStr());
    }

    /**
     * Starts in create mode because no task extra is added. NEW_TASK lets callers start it from a
     * context that is not an activity.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, CreateOutsideTaskActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launch(Context context, OutsideTaskEntity task) {
        Intent intent = new Intent(context, CreateOutsideTaskActivity.class);
        // A null task leaves the extra out, which handleIntent treats as create mode.
        if (task != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("UserInfoEntity", task);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * One dialog serves both time rows. The key says which task field the chosen date goes into,
     * and the hint text gives the date the dialog starts from.
     */
    private void showDatePicker(final String key, String hintDateStr) {
        // Built and configured once, then reused; only the confirm listener and the start date
        // change per call.
        if (datePickDialog == null) {
            datePickDialog = new DatePickDialog2(this);
            datePickDialog.setYearLimit(50);
            datePickDialog.setTitle("选择时间");
            datePickDialog.setType(DateType.TYPE_YMDHM);
            datePickDialog.setMessageFormat("yyyy-MM-dd HH:mm");
            datePickDialog.setOnChangeListener(null);
        }
        // The listener is replaced on every call so that its captured key matches the row just
        // tapped.
        datePickDialog.setOnSureListener(new com.albetia.youguang.view.datePickDialog.DatePickListener() {
            @Override
            public void onSure(Date date) {
                // Minute precision in the same pattern the dialog displays, so refreshTime shows
                // exactly the stored string.
                String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
                Logger.log(TAG, "dateStr=" + dateStr);
                if (TextUtils.equals("beginTime", key)) {
                    if (task != null) {
                        task.setBeginTime(dateStr);
                    }
                } else if (TextUtils.equals("endTime", key)) {
                    if (task != null) {
                        task.setEndTime(dateStr);
                    }
                }
                // Redraws both time rows, whichever one changed.
                refreshTime();
            }
        });
        datePickDialog.show();
        // The start date is parsed from the row's current text.
        datePickDialog.setStartDate(DateUtil.parseDate(hintDateStr));
    }

    /**
     * Handles results from the screens opened by the rows: edited text, the index of a chosen
     * type, and a picked map location.
     */
    @Override
    protected void handEventBus(EventBusData busData) {
        if (busData.getAction() == EventBusData.EventAction.EDITTEXT) {
            if (!(busData.getMsg() instanceof EditTextEntity)) {
                return;
            }
            EditTextEntity entity = (EditTextEntity) busData.getMsg();
            String action = entity.getAction();
            if (TextUtils.equals("公出事由", action)) {
                reasonText.setText(entity.getContent());
                if (task != null) {
                    task.setReason(entity.getContent());
                }

            }

        } else if (busData.getAction() == EventBusData.EventAction.EDITSELECT) {
            //收到返回参数
            int index = (int) busData.getMsg();
            Logger.log(TAG, "index=" + index);
            // A null list means the type picker was never opened from this screen, so the index
            // has nothing to refer to.
            if (typeList == null || typeList.size() <= 0) {
                return;
            }
            // The index follows the list order built in the click handler, so index 1 gives key
            // "2".
            CommonTextSelectEntity typeEntity = typeList.get(index);
            if (task != null) {
                task.setType(typeEntity.getKey());
                task.setTypeStr(typeEntity.getValue());
                refreshType();
            }

        } else if (busData.getAction() == EventBusData.EventAction.SELECTDESTINATION) {

            if (!(busData.getMsg() instanceof PoiInfo)) {
                return;
            }

            PoiInfo poiInfo = (PoiInfo) busData.getMsg();

            Logger.log(TAG, "poiInfo.name=" + poiInfo.name + " poiInfo.address" + poiInfo.address);

            if (task != null) {
                // A place with a blank address stores its name as the destination text instead.
                if (TextUtils.isEmpty(poiInfo.address.trim())) {
                    task.setDestination(poiInfo.name);
                } else {
                    task.setDestination(poiInfo.address);
                }
                task.setDestName(poiInfo.name);
                // Storing these non-zero coordinates is what lets submit's destination check pass.
                task.setLon(poiInfo.location.longitude);
                task.setLat(poiInfo.location.latitude);
                refreshDestination();
            }
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_task_layout);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.orange);
        immersionBar.init();
        context = this;
        initViews();
        initData();
    }

    @Override
    protected void Destroy() {
        super.Destroy();
        ImmersionBar.with(this).destroy();
    }
}
