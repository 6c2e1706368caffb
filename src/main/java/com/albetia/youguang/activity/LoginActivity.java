/*
 * Password login screen. handleIntent reads the intent extras, initContentView builds and prefills
 * the form, and the login button runs checkInfo, which validates locally and then calls doLogin to
 * POST the account and password. The response's head code picks the outcome: 200 saves the login
 * and either reopens the main screen or starts a stored follow-up intent; 11 reports bad
 * credentials; 60 hands over to SMS verification in LoginCheckAcitivity; anything else shows the
 * server's message. Over EventBus, it posts LOGIN_SUCCESS after a good login and closes on
 * FINISHACTIVITY or LOGIN_SUCCESS. It posts LOGIN_GIVE_UP whenever it is destroyed.
 */
package com.albetia.youguang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.helper.PushHelper;
import com.albetia.youguang.helper.TagAliasOperatorHelper;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.Login;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.NetworkUtils;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.LogUtils.Logger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 登录activity
 */
public class LoginActivity extends BaseActivity{

    private static String TAG = "LoginActivity";

    private ImageButton backButton;
    private TextView rightText;
    private TextView   titleText;
    private TextView forgetPasswordLink;
    private EditText userEditText;
    private EditText passwordEditText;
    private Button    loginButton;
    private TextView  errorText;

    private String account;
    private String password;
    private String telephone;
    /**
     * True when the caller opened this screen after a logout. It picks the success path: back to
     * MainActivity, instead of resuming push and starting realIntent.
     */
    private boolean loginOut;
    private Calendar mCalendar = Calendar.getInstance();

    private Dialog progressDialog;
    /**
     * Follow-up intent started after a successful non-logout login. When it is null, success
     * starts nothing and the screen is closed by the LOGIN_SUCCESS event.
     */
    private Intent realIntent = null;


    /**
     * Action codes used only by navigate. LOGIN_SUCCESS here is an int and is unrelated to the
     * EventBus action of the same name.
     */
    private static final int LOGIN_SUCCESS = 101;
    private static final int NAV_REGISTER = 202;
    private static final int FIND_PASSOWORD = 303;
    private static final int FINISH_ACTIVITY = 304;
    private static final int NAV_CHECK_LOGIN = 305;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_layout);
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true, 0.2f);
        mImmersionBar.statusBarColor(R.color.white);
        mImmersionBar.fitsSystemWindows(true);
        mImmersionBar.init();
        initView();
        initProgressDialog();
    }

    private void initProgressDialog() {
        progressDialog = new Dialog(this, R.style.LoadingDialog);
        progressDialog.setContentView(R.layout.loadingdialog);
        // The dialog cannot be cancelled, so the user cannot dismiss it while a request runs. Both
        // request callbacks dismiss it.
        progressDialog.setCancelable(false);
    }

    private void initView() {

        backButton = (ImageButton) findViewById(R.id.head_back_action);
        titleText = (TextView) findViewById(R.id.head_text);
        rightText = (TextView) findViewById(R.id.head_right_view);

        forgetPasswordLink = (TextView) findViewById(R.id.textView_forgetPassword_link);
        userEditText = (EditText) findViewById(R.id.editText_user);
        passwordEditText = (EditText) findViewById(R.id.editText_password);
        loginButton = (Button) findViewById(R.id.login_btn);
        errorText = (TextView) findViewById(R.id.input_error_text);

        // telephone is set from the intent in handleIntent, so this prefill works only if that has
        // already run. Without a telephone, the last saved username is used.
        if(!TextUtils.isEmpty(telephone)){
            userEditText.setText(telephone);
        }else {
            String contactname = (String) SpUtil.get(BaseApplication.getAppContext(),"last_login_username", "");
            if(!TextUtils.isEmpty(contactname)){
                userEditText.setText(contactname);
            }
        }

        initListener();
        SpUtil.put(mContext, "device_login", true);
    }

    /**
     * 登录校验(账号、密码不能为空且网络已连接)
     */
    private void checkInfo() {
        // Checks run in the order account, password, network. The first failure returns with its
        // message in errorText, so only one message shows at a time.
        account = userEditText.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入用户名/手机号/邮箱");
            return;
        }

        // Trimming means a password of only spaces counts as empty.
        password = passwordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入密码");
            return;
        }

        boolean connected = NetworkUtils.isConnected();
        if (!connected) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("未连接网络");
            return;
        }

        doLogin();
    }


    private void initListener() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate(NAV_REGISTER);
            }
        });

        forgetPasswordLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigate(FIND_PASSOWORD);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfo();
            }
        });
    }


    @Override
    protected void handEventBus(EventBusData action) {
        // Either event closes this screen. A LOGIN_SUCCESS event, such as the one doLogin posts,
        // also closes it, even when navigate starts nothing.
        if (action.getAction() == EventBusData.EventAction.FINISHACTIVITY) {
            finish();
        }else if(action.getAction() == EventBusData.EventAction.LOGIN_SUCCESS){
            finish();
        }
    }

    private void doLogin() {

        progressDialog.show();
        // Sends only the account and password that checkInfo stored, so checkInfo must run before
        // this.
        final Map<String, String> params = new HashMap<String, String>();

        params.put("account",account);
        params.put("password", password);

        String url = "https://apps.service.example/member/v3" + "/user/login/password";
        mVolleyManager.post(url,params,"Login",new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                ToastUtils.showShortToast(LoginActivity.this,"无法连接到服务器");
                progressDialog.dismiss();
            }
            @Override
            public void onSucceed(String response) {
                Logger.log(TAG,"Login 发送成功 response~"+response);
                progressDialog.dismiss();
                Gson gson = new Gson();
                try {
                    Login login = gson.fromJson(response, Login.class);
                    Logger.log(TAG,"login~"+login);
                    // The head code arrives as a string, and a non-numeric value throws into the
                    // catch below. For example, "60" parses to 60 and opens SMS verification while
                    // this screen stays open.
                    int status = Integer.parseInt(login.getHeadEntity().getCode());
                    switch (status) {

                        case 200:
                            // Saves the login before navigating, so the next screen can read it.
                            LoginUtil.saveLoginWithCredentials(account, password, login);
                            Log.e("yang", "isLoginOut " + loginOut);
                            // After a logout, success reopens MainActivity and finishes. Otherwise
                            // push is resumed, the alias is set to the user id and the tag to the
                            // organization name, and realIntent is started if present.
                            if (loginOut) {
                                navigate(LOGIN_SUCCESS);
                            } else {
                                PushHelper.getInstance();
                                PushHelper.resumePush(LoginActivity.this);
                                TagAliasOperatorHelper.getInstance().setAlias(login.getBody().getUserId());
                                TagAliasOperatorHelper.getInstance().setCompanyTag(login.getBody().getOrganName());
                                navigate(FINISH_ACTIVITY);
                            }
                            // Posted after navigation in both branches. Receivers, this screen's
                            // handEventBus included, close on it.
                            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.LOGIN_SUCCESS, null));
                            break;

                        case 11:

                            ToastUtils.showShortToast(mActivity,"用户名/手机或密码错误");
                            break;

                        case 60:

                            navigate(NAV_CHECK_LOGIN);
                            break;

                        // 504 shares the default branch and shows the server's own message.
                        case 504:
                        default:
                            ToastUtils.showShortToast(LoginActivity.this, login.getHeadEntity().getMsg());
                            break;
                    }

                } catch(Exception e){
                    e.printStackTrace();
                    Logger.error("tag","-------------------login exception="+e.toString());
                }
            }
        });

    }

    //一般方式调用
    public static void launch(Context context) {
        launch(context,false);
    }

    /**
     * Passes the logout flag through the "loginout" extra. NEW_TASK allows starting from a
     * non-Activity context.
     */
    public static void launch(Context context,boolean loginOut) {
        Intent i = new Intent(context, LoginActivity.class);
        i.putExtra("loginout",loginOut);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    //带入手机号重新登录
    public static void launch(Context context, String telephone, boolean loginOut) {
        Intent i = new Intent(context, LoginActivity.class);
        i.putExtra("loginout",loginOut);
        i.putExtra("telephone",telephone);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    //登录成功后跳转到传入的 realIntent
    public static void launch(Context context, Intent intent) {
        // This launch sets no NEW_TASK flag, so the context should be an Activity. The wrapped
        // intent travels as a Parcelable extra, and navigate starts it after a non-logout success.
        Intent i = new Intent(context, LoginActivity.class);
        i.putExtra("realIntent", intent);
        context.startActivity(i);
    }


    /**
     * 按动作跳转；登录成功且带有 "realIntent" 时跳转到 realIntent
     */

    private void navigate(int action) {
        // Only LOGIN_SUCCESS finishes this screen here. The register, password and check targets
        // open on top of it.
        switch (action) {

            case LOGIN_SUCCESS:
                MainActivity.launch(this);
                finish();
                break;

            case NAV_REGISTER:
                RegisterActivity.launch(this,loginOut);
                break;

            case FIND_PASSOWORD:
                FindPwdActivity.launch(this);
                break;

            case FINISH_ACTIVITY:

                // A null realIntent returns without starting anything, which leaves closing the
                // screen to the LOGIN_SUCCESS event.
                if (realIntent == null) {
                    return;
                }

                startActivity(realIntent);
                break;

            case NAV_CHECK_LOGIN:
                // Passes the typed account, which LoginCheckAcitivity sends as the mobile number.
                // Control then falls through to default, which only breaks.
                LoginCheckAcitivity.launch(this,account);
            default:
                break;
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Missing extras leave telephone null and loginOut false, which gives the normal flow with
        // the saved username.
        if (intent != null) {
            telephone = intent.getStringExtra("telephone");
            loginOut = intent.getBooleanExtra("loginout",false);
            realIntent = intent.getParcelableExtra("realIntent");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an existing instance is reused, only realIntent is refreshed. telephone and
        // loginOut keep their earlier values.
        realIntent = intent.getParcelableExtra("realIntent");
        if (realIntent != null) {
            realIntent = intent.getParcelableExtra("realIntent");
        }
    }

    @Override
    protected void onDestroy() {
        // Posted on every destroy, including after a successful login. In that case listeners see
        // LOGIN_SUCCESS first and LOGIN_GIVE_UP afterward.
        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.LOGIN_GIVE_UP, null));
        super.onDestroy();
    }
}
