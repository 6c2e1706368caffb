/*
 * Shows a UserInfoBean passed in the intent and, unless readOnly, edits it. Taps open editor
 * screens, which report results through the event bus. handEventBus maps each edit event to a
 * server field with fieldOf, and saveField posts that one field with the stored user id. Only
 * after the server answers 200 does apply write the value into userInfo, followed by a redraw, a
 * copy in the local UserInfoDao and an EDITUSERINFO event for other screens. A read-only profile
 * registers no edit taps and ignores edit events, so it is never changed or saved.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.db.UserInfoDao;
import com.albetia.youguang.model.CompanyBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.GetValcode;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * A user's profile. The own profile opens the field edits (EditUserNameActivity, SelectSexActivity,
 * PersonProtraitActivity) and saves each edit to the server (user/edit), and opens the organisation info
 * (OrganizationInfoActivity) and each company entry (OrganizeInfoActivity); another user's profile is shown only.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserInfoActivity";

    /**
     * Never null after handleIntent: an empty bean is used when the intent carries none, so the
     * view code can read it without null checks.
     */
    private UserInfoBean userInfo;
    /**
     * False by default, so the two-argument launch opens an editable profile.
     */
    private boolean readOnly;

    private ImageView portraitImage;
    private TextView userNameText;
    private TextView realNameText;
    private TextView sexText;
    private TextView signText;
    private TextView mobileText;
    private TextView emailText;
    private TextView positionText;

    public static void launch(Context context, UserInfoBean userInfo) {
        launch(context, userInfo, false);
    }

    /**
     * @param readOnly true for another user's profile, which cannot be edited
     */
    public static void launch(Context context, UserInfoBean userInfo, boolean readOnly) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("UserInfoBean", userInfo);
        intent.putExtra("readOnly", readOnly);
        // NEW_TASK lets a non-activity context start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        userInfo = (UserInfoBean) intent.getSerializableExtra("UserInfoBean");
        readOnly = intent.getBooleanExtra("readOnly", false);
        if (userInfo == null) {
            userInfo = new UserInfoBean();
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_userinfo_layout);
        findViewById(R.id.head_back_action).setOnClickListener(this);
        portraitImage = findViewById(R.id.portrait_img);
        userNameText = findViewById(R.id.username);
        realNameText = findViewById(R.id.realname);
        sexText = findViewById(R.id.sex);
        signText = findViewById(R.id.sign);
        mobileText = findViewById(R.id.mobile);
        emailText = findViewById(R.id.email);
        positionText = findViewById(R.id.position);
        // Only the own profile gets tap listeners; the read-only view also hides the background
        // and organisation rows.
        if (!readOnly) {
            int[] items = {R.id.item_portrait, R.id.item_background, R.id.item_username, R.id.item_realname,
                    R.id.item_sex, R.id.item_sign, R.id.item_email, R.id.item_position, R.id.item_organization};
            for (int id : items) {
                findViewById(id).setOnClickListener(this);
            }
        } else {
            findViewById(R.id.item_background).setVisibility(View.GONE);
            findViewById(R.id.item_organization).setVisibility(View.GONE);
        }
        showUserInfo();
    }

    private void showUserInfo() {
        userNameText.setText(userInfo.getUserName());
        realNameText.setText(userInfo.getName());
        // Sex codes: "2" shows 女 and "1" shows 男; anything else, null included, shows nothing.
        sexText.setText("2".equals(userInfo.getSex()) ? "女" : "1".equals(userInfo.getSex()) ? "男" : "");
        signText.setText(userInfo.getSign());
        mobileText.setText(userInfo.getMobile());
        emailText.setText(userInfo.getEmail());
        positionText.setText(userInfo.getUserPosition());
        ((TextView) findViewById(R.id.organization)).setText(userInfo.getOrganName());
        showCompanies();
        // With no url, the view keeps whatever image it already has.
        if (!TextUtils.isEmpty(userInfo.getProfileImg())) {
            Glide.with(this).load(userInfo.getProfileImg()).into(portraitImage);
        }
    }

    /** One row a company entry of the own profile; a tap opens its details (OrganizeInfoActivity). */
    private void showCompanies() {
        ViewGroup wrapper = findViewById(R.id.company_wrapper);
        // Cleared first because showUserInfo runs again after every saved edit, and rows would
        // otherwise pile up.
        wrapper.removeAllViews();
        // Read-only profiles and beans without a company list show no company rows.
        if (readOnly || userInfo.getList() == null) {
            return;
        }
        for (final CompanyBean company : userInfo.getList()) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_userinfo_company, wrapper, false);
            ((TextView) row.findViewById(R.id.company_name)).setText(company.getOrganName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row captures its own company, so it opens that entry by its company id.
                    OrganizeInfoActivity.launch(UserInfoActivity.this, userInfo, company.getCompanyId());
                }
            });
            wrapper.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_back_action) {
            finish();
        } else if (id == R.id.item_portrait) {
            // The second argument picks which image is edited: 0 for the portrait, 1 for the
            // background.
            PersonProtraitActivity.launch(this, userInfo.getProfileImg(), 0);
        } else if (id == R.id.item_background) {
            PersonProtraitActivity.launch(this, userInfo.getBackground(), 1);
        } else if (id == R.id.item_username) {
            EditUserNameActivity.launch(this, EditUserNameActivity.USERINFO_USERNAME, userInfo);
        } else if (id == R.id.item_realname) {
            EditUserNameActivity.launch(this, EditUserNameActivity.USERINFO_REALNAME, userInfo);
        } else if (id == R.id.item_sex) {
            SelectSexActivity.launch(this, userInfo.getSex());
        } else if (id == R.id.item_sign) {
            EditUserNameActivity.launch(this, EditUserNameActivity.USERINFO_MYSIGN, userInfo);
        } else if (id == R.id.item_email) {
            EditUserNameActivity.launch(this, EditUserNameActivity.USERINFO_EMAIL, userInfo);
        } else if (id == R.id.item_position) {
            EditUserNameActivity.launch(this, EditUserNameActivity.USERINFO_POSITION, userInfo);
        } else if (id == R.id.item_organization) {
            OrganizationInfoActivity.launch(this, userInfo);
        }
    }

    /**
     * The server field that an edit event changes, or null for other events.
     */
    private static String fieldOf(EventBusData.EventAction action) {
        // The returned keys are the names the edit endpoint expects. apply needs a case for each
        // one, because its default branch writes the background.
        switch (action) {
            case EDITUSERNAME: return "userName";
            case EDITREALNAME: return "name";
            case EDITSIGN: return "sign";
            case EDITPOSTION: return "userPosition";
            case EDITEMAILL: return "email";
            case EDITCOMPANYPHONE: return "companyMobile";
            case EDITSHORTPHONE: return "shortMobile";
            case EDITSTUFPHONE: return "phone";
            case EDITSHORTSTUFPHONE: return "shortPhone";
            case EDITSEX: return "sex";
            case EDITPHOTO: return "profileImg";
            case EDITBACKGROUND: return "background";
            default: return null;
        }
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {
        String field = fieldOf(eventBusData.getAction());
        // Only String payloads are saved; events with other payloads, and any event on a read-only
        // profile, are ignored.
        if (field != null && !readOnly && eventBusData.getMsg() instanceof String) {
            saveField(field, (String) eventBusData.getMsg());
        }
    }

    private void saveField(final String field, final String value) {
        Map<String, String> params = new HashMap<>();
        params.put(field, value);
        // The id comes from saved preferences, not from userInfo, and is sent as an empty string
        // when none is stored.
        params.put("id", (String) SpUtil.get(BaseApplication.getAppContext(), "app_user_id", ""));
        mVolleyManager.post("https://apps.backend.example/member/v3/user/edit", params, "EDIT_USER_INFO", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // The local bean is left unchanged on network failure, so the shown value stays
                // the old one.
                Toast.makeText(UserInfoActivity.this, "提交修改失败,请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                GetValcode result = new Gson().fromJson(response, GetValcode.class);
                // Code 200 applies the edit locally, code 10 logs the user out, and any other code
                // shows the server's message.
                switch (Integer.parseInt(result.getHeadEntity().getCode())) {
                    case 200:
                        apply(field, value);
                        showUserInfo();
                        // Saved to the local table after the redraw, so the next read from
                        // UserInfoDao matches the screen.
                        new UserInfoDao(BaseApplication.getAppContext()).saveUserInfo(userInfo);
                        // Carries the updated bean itself, so listeners receive the same object
                        // this screen keeps editing.
                        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITUSERINFO, userInfo));
                        break;
                    case 10:
                        LoginUtil.logout(UserInfoActivity.this);
                        break;
                    default:
                        Toast.makeText(UserInfoActivity.this, result.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    private void apply(String field, String value) {
        // An EDITSIGN event carrying "hello" reaches here as field "sign" and sets the bean's sign
        // to "hello".
        switch (field) {
            case "userName": userInfo.setUserName(value); break;
            case "name": userInfo.setName(value); break;
            case "sign": userInfo.setSign(value); break;
            case "userPosition": userInfo.setUserPosition(value); break;
            case "email": userInfo.setEmail(value); break;
            case "companyMobile": userInfo.setCompanyMobile(value); break;
            case "shortMobile": userInfo.setShortMobile(value); break;
            case "phone": userInfo.setPhone(value); break;
            case "shortPhone": userInfo.setShortPhone(value); break;
            case "sex": userInfo.setSex(value); break;
            case "profileImg": userInfo.setProfileImg(value); break;
            // Reached only by "background" in the current mapping; a new field added to fieldOf
            // without a case here would be written into the background.
            default: userInfo.setBackground(value); break;
        }
    }
}
