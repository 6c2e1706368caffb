/*
 * Lets the user edit one text field of their profile or company record on a single screen, with
 * the field chosen by the "editwho" extra. handleIntent reads the field code, the source
 * UserInfoBean or CompanyBean and the result mode. initViews then sets the title, hint, tip and
 * starting text for that code. On save, checkInfo validates the trimmed text. It then either
 * returns the text through setResult (mode EDIT_MULTI_ORGANIZE) or posts a matching EventBus
 * event, and finishes. The static launch overloads build those extras, and only the Activity
 * overload starts the screen for a result.
 */
package com.albetia.youguang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.albetia.youguang.R;
import com.albetia.youguang.model.CompanyBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.NetworkUtils;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.view.commonview.ClearEditTextNew;

import de.greenrobot.event.EventBus;

public class EditUserNameActivity extends BaseActivity {

    /**
     * Compared with the "action" extra in checkInfo; any other value, including the default 0 when
     * the extra is absent, takes the event path.
     */
    public static final int EDIT_MULTI_ORGANIZE = 1; // 不用发送事件，直接返回结果
    public static final String COMPANY_ENTITY = "companyBean"; // 传递公司信息对象 bundle中传递
    /**
     * Field codes carried in the "editwho" extra; each one selects the labels and starting value
     * in initViews and the event action posted by checkInfo.
     */
    public static final int USERINFO_USERNAME = 10;
    public static final int USERINFO_REALNAME = 20;
    public static final int USERINFO_MYSIGN = 30;
    public static final int USERINFO_POSITION = 40;
    public static final int USERINFO_EMAIL = 50;
    public static final int USERINFO_COMPHONE = 60;
    public static final int USERINFO_COMSHORTPHONE = 70;
    public static final int USERINFO_STUFPHONE = 80;
    public static final int USERINFO_STUFSHORPHONE = 90;

    /**
     * Starts as USERINFO_USERNAME, which is also the fallback when the intent has no "editwho"
     * extra, as with launch(Context).
     */
    private int editWho = 10;

    private ImageButton backButton;

    private TextView titleView;

    private ClearEditTextNew editText;

    private TextView saveView;

    private TextView tipView;

    /**
     * Starting text for the box; it stays empty when the field code has no branch in initViews or
     * the source bean is null.
     */
    private String content = ""; // 默认为空

    private UserInfoBean userInfo;

    private CompanyBean companyInfo;

    /**
     * Copied from the "action" extra in handleIntent and checked only in checkInfo.
     */
    private int resultMode;

    // 限制输入长度：ASCII字符计1，其他字符计2，最多40
    InputFilter lengthFilter = new InputFilter() {
        // Weighs the existing text first, then admits characters from the new input until the
        // total would pass 40, dropping the character that crosses the limit. For example, with 38
        // ASCII characters already present, pasting "abc" counts 39, 40, 41, so sindex backs off
        // to 2 and only "ab" is kept. With 39 present, one Chinese character reaches 41 and
        // nothing is inserted.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int dindex = 0;
            int count = 0;

            // The loop stops as soon as the weight exceeds 40, leaving dindex one past the
            // character that crossed the limit.
            while (count <= 40 && dindex < dest.length()) {
                char c = dest.charAt(dindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            if (count > 40) {
                return dest.subSequence(0, dindex - 1);
            }

            int sindex = 0;
            while (count <= 40 && sindex < source.length()) {
                char c = source.charAt(sindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                   count = count + 2;
                }
            }

            // sindex has already moved past the character that pushed count over 40, so stepping
            // back excludes it; when the loop ends at the end of source instead, every character
            // fits and all are kept.
            if (count > 40) {
                sindex--;
            }

            return source.subSequence(0, sindex);
        }
    };

    /**
     * Each failed check shows a toast and returns without finishing, so the screen stays open for
     * correction. Empty text and a missing network are reported before any field-specific rule.
     */
    private void checkInfo() {
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "输入不能为空", Toast.LENGTH_LONG).show();
            return;
        } else if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(this, "未连接网络", Toast.LENGTH_LONG).show();
            return;
        } else if (editWho == USERINFO_USERNAME) {// 判断用户名是否使用手机号或者邮箱
            // The email and mobile comparisons are skipped when no UserInfoBean was passed in.
            if ((userInfo != null && (TextUtils.equals(userInfo.getEmail(), text)))) {
                Toast.makeText(this, "不能使用邮箱作为用户名", Toast.LENGTH_LONG).show();
                return;
            } else if (userInfo != null && TextUtils.equals(userInfo.getMobile(), text)) {
                Toast.makeText(this, "不能使用手机号作为用户名", Toast.LENGTH_LONG).show();
                return;
            }
            if (!LoginUtil.isValidUsername(text)) {
                Toast.makeText(this, "请输入6~24字符，英文 数字 下划线，特殊字符除外", Toast.LENGTH_LONG).show();
                return;
            }
        } else if (editWho == USERINFO_COMPHONE) {
            if (!LoginUtil.isValidPhone(text)) {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                return;
            }
        } else if (editWho == USERINFO_REALNAME) {
            // Uses the plain character count rather than the weighted count of lengthFilter, and
            // rejects text of 24 characters or more.
            if (text.length() >= 24) {
                Toast.makeText(this, "名称输入不能超过24个字", Toast.LENGTH_LONG).show();
                return;
            }
        } else if (editWho == USERINFO_MYSIGN) {
            if (text.length() >= 40) {
                Toast.makeText(this, "签名输入不能超过40个字符", Toast.LENGTH_LONG).show();
                return;
            }
        }


        // The result intent carries the field code under "editwho" and the text under
        // "edit_content" with RESULT_OK; no event is posted in this mode.
        if (resultMode == EDIT_MULTI_ORGANIZE) { // 直接返回结果，不发送事件
            Intent intent = new Intent();
            intent.putExtra("editwho", editWho);
            intent.putExtra("edit_content", text);
            setResult(Activity.RESULT_OK, intent);
        } else {
            // Each field code maps to its own EventBusData action carrying the text; a code
            // outside this list posts nothing, but the screen still finishes.
            if (editWho == USERINFO_USERNAME) {
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITUSERNAME, text));
            } else if (editWho == USERINFO_REALNAME) {
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITREALNAME, text));
            } else if (editWho == USERINFO_MYSIGN) {
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITSIGN, text));
            } else if (editWho == USERINFO_POSITION) {
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITPOSTION, text));
            } else if (editWho == USERINFO_EMAIL) {
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITEMAILL, text));
            } else if (editWho == USERINFO_COMPHONE) {
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITCOMPANYPHONE, text));
            } else if (editWho == USERINFO_COMSHORTPHONE) {
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITSHORTPHONE, text));
            } else if (editWho == USERINFO_STUFPHONE) {
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITSTUFPHONE, text));
            } else if (editWho == USERINFO_STUFSHORPHONE) {
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITSHORTSTUFPHONE, text));
            }
        }

        // Reached only when every check has passed.
        finish();
    }


    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkInfo();
            }
        });
        editText.setOnTextWatcherListener(new ClearEditTextNew.OnTextChangedListener() {
            @Override
            public void onTextChanged2(CharSequence s) {
                // Only the sign field shows a live counter. The remaining count is 20 minus the
                // current length, clamped so it never drops below 0; for example, 7 characters
                // show 13. The 20 matches the LengthFilter set for that field in initViews.
                if (editWho == USERINFO_MYSIGN ) {
                    int length = 0;
                    if (!TextUtils.isEmpty(s)) {
                        length = s.length();
                    }
                    if (length > 20) length = 20;
                    String text = "还可输入" + "<font color='#609ef7'>" + (20 - length) + "</font>" + "个字";
                    tipView.setText(Html.fromHtml(text));
                }
            }
        });
    }

    /**
     * Sets a default title that initViews overwrites for each known field code; the right-hand
     * header view becomes the save button wired in initListener.
     */
    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        titleView = (TextView) findViewById(R.id.head_text);
        titleView.setText("姓名");
        saveView = (TextView) findViewById(R.id.head_right_view);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText("保存");
    }


    /**
     * 编辑用户
     *
     * @param context
     */
    public static void launch(Context context) {
        // No extras are added, so handleIntent leaves editWho at USERINFO_USERNAME and userInfo
        // null.
        Intent intent = new Intent(context, EditUserNameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handEventBus(EventBusData data) {

    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            // Missing extras fall back to the username field, null beans and result mode 0.
            editWho = intent.getIntExtra("editwho", 10);
            userInfo = (UserInfoBean) intent.getSerializableExtra("UserInfoBean");
            companyInfo = (CompanyBean) intent.getSerializableExtra(COMPANY_ENTITY);
            resultMode = intent.getIntExtra("action", 0);
            LogUtils.i("EditUserNameActivity",
                    new Object[]{"editwho=" + editWho + " content=" + content + " infoEntity" + userInfo});
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_editusername_layout);
        // initViews reads editWho, userInfo and companyInfo, so it relies on handleIntent having
        // filled them already.
        initViews();
    }

    private void initViews() {
        initToolBar();
        editText = (ClearEditTextNew) findViewById(R.id.cleanedit);
        tipView = (TextView) findViewById(R.id.cleanedit_tip);
        // The weighted 40-limit filter applies to every field; the sign branch below replaces it
        // with a plain 20-character limit.
        editText.setFilters(new InputFilter[]{lengthFilter});
        if (editWho == USERINFO_USERNAME) { // 用户名
            titleView.setText("用户名");
            editText.setHint("请输入用户名");
            tipView.setText("用户名输入提示:6~24字符，英文 数字 下划线，不支持中文及特殊字符,且不能使用手机号和邮箱作为用户名");
            if (userInfo != null) {
                content = userInfo.getUserName();
            }
        } else if (editWho == USERINFO_REALNAME) {
            // 真实姓名 最长24字符
            titleView.setText("姓名");
            editText.setHint("请输入姓名");
            tipView.setText("姓名输入提示:最长24个字符");
            if (userInfo != null) {
                content = userInfo.getName();
            }
        } else if (editWho == USERINFO_POSITION) {
            // 岗位
            titleView.setText("岗位");
            editText.setHint("请输入岗位");
            if (companyInfo != null) {
                content = companyInfo.getUserPosition();
            }
        } else if (editWho == USERINFO_EMAIL) {
            // 邮箱
            titleView.setText("邮箱");
            editText.setHint("请输入邮箱");
            if (userInfo != null) {
                content = userInfo.getEmail();
            }
        } else if (editWho == USERINFO_COMPHONE) {
            // 公司号码
            titleView.setText("公司号码");
            editText.setHint("请输入公司号码");
            if (companyInfo != null) {
                content = companyInfo.getCompanyMobile();
            }
        } else if (editWho == USERINFO_COMSHORTPHONE) {
            // 手机短号
            titleView.setText("手机短号");
            editText.setHint("请输入手机短号");
            if (companyInfo != null) {
                content = companyInfo.getShortMobile();
            }
        } else if (editWho == USERINFO_STUFPHONE) {
            // 员工 固定号码
            titleView.setText("固定号码");
            editText.setHint("请输入固定号码");
            if (companyInfo != null) {
                content = companyInfo.getPhone();
            }
        } else if (editWho == USERINFO_STUFSHORPHONE) {
            // 员工 固定短号
            titleView.setText("固定短号");
            editText.setHint("请输入固定短号");
            if (companyInfo != null) {
                content = companyInfo.getShortPhone();
            }
        } else if (editWho == USERINFO_MYSIGN) {
            // 修改签名
            titleView.setText("个性签名");
            editText.setHint("请输入个性签名");
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            String text = "还可输入" + "<font color='#609ef7'>" + "20" + "</font>" + "个字";
            tipView.setText(Html.fromHtml(text));
            tipView.setGravity(Gravity.RIGHT);

            if (userInfo != null) {
                content = userInfo.getSign();
            }
        }

        // TextView.setText runs the text through the filters set above, so a longer starting value
        // is cut to fit them.
        editText.setText(content);
        initListener();
    }


    /**
     * 编辑用户
     *
     * @param context
     */
    public static void launch(Context context, int editWho, UserInfoBean userInfo) {
        Intent intent = new Intent(context, EditUserNameActivity.class);
        // The bundle, including "editwho", is attached only when userInfo is non-null; with null,
        // the screen opens as the username editor with an empty box.
        if (userInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("UserInfoBean", userInfo);
            bundle.putInt("editwho", editWho);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 编辑集团信息
     *
     * @param context
     * @param editWho
     * @param companyInfo
     */
    public static void launch(Context context, int editWho, CompanyBean companyInfo) {
        Intent intent = new Intent(context, EditUserNameActivity.class);
        // Same rule as the UserInfoBean overload: with a null companyInfo, no field code is sent
        // and the username editor opens.
        if (companyInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(COMPANY_ENTITY, companyInfo);
            bundle.putInt("editwho", editWho);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Request code passed to startActivityForResult by the Activity launch overload.
     */
    public static final int EDIT_REQUEST_CODE = 11;

    /**
     * 编辑集团信息，并等待返回结果
     *
     * @param activity
     * @param editWho
     * @param companyInfo
     * @param action
     */
    public static void launch(Activity activity, int editWho, CompanyBean companyInfo, int action) {
        // checkInfo replies through setResult only when the action passed here equals
        // EDIT_MULTI_ORGANIZE; otherwise it still posts an event.
        Intent intent = new Intent(activity, EditUserNameActivity.class);
        if (companyInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(COMPANY_ENTITY, companyInfo);
            bundle.putInt("editwho", editWho);
            bundle.putInt("action", action);
            intent.putExtras(bundle);
        }
        // When companyInfo is null, "action" is not sent and the result path is never taken.
        activity.startActivityForResult(intent, EDIT_REQUEST_CODE);
    }

}
