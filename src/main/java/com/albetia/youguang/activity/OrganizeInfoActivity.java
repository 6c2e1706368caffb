/*
 * Shows and edits one company membership of a user. The launch intent carries a UserInfoBean and a
 * company id; findCompany picks the matching CompanyBean from the user's list, and bindCompanyInfo
 * copies its fields into the views. Tapping one of six rows opens EditUserNameActivity for a
 * result with a field code. onActivityResult writes the returned text into the CompanyBean and its
 * TextView, then uploadField posts that single field. On a 200 response the user is broadcast on
 * EventBus and saved locally. initContentView fixes the order: views, listeners, lookup, then
 * binding.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.db.UserInfoDao;
import com.albetia.youguang.model.CompanyBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.SimpleEntity;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.LogUtils.Logger;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizeInfoActivity extends BaseActivity
{
    private ImageButton backButton;
    private TextView    titleText;
    private TextView    departmentText;
    private TextView    nameText;
    private TextView    positionText;
    private TextView    emailText;
    private TextView    companyPhoneText;
    private TextView    companyShortPhoneText;
    private TextView    personalPhoneText;
    private TextView    personalShortPhoneText;

    private ViewGroup emailItem;
    private ViewGroup positionItem;
    private ViewGroup companyPhoneItem;
    private ViewGroup companyShortPhoneItem;
    private ViewGroup personalPhoneItem;
    private ViewGroup personalShortPhoneItem;

    /**
     * This is the same object as the matching element of userInfo's list, so its setters also
     * change the userInfo that is later posted and saved. It stays null when no id matches, which
     * disables every edit click and upload.
     */
    private CompanyBean company;
    private UserInfoBean userInfo;
    /**
     * This id is only used to choose the entry in findCompany; uploads send company.getId()
     * instead.
     */
    private String       companyId;

    private void initEvent(){
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view){
                OrganizeInfoActivity.this.finish();
            }
        });

        // Each row gets its own listener instance, but all of them dispatch on the view id, so
        // these ids must match the case labels in EditClickListener.
        emailItem.setOnClickListener(new EditClickListener());

        companyPhoneItem.setOnClickListener(new EditClickListener());
        companyShortPhoneItem.setOnClickListener(new EditClickListener());
        personalPhoneItem.setOnClickListener(new EditClickListener());
        personalShortPhoneItem.setOnClickListener(new EditClickListener());
        positionItem.setOnClickListener(new EditClickListener());
    }

    private class EditClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view){
            // Every branch requires a found company; before findCompany succeeds, or when it
            // fails, taps do nothing.
            switch (view.getId()) {
                case R.id.item_organization_comphone:
                    if (company != null) {
                        startEditActivity(EDITCOMPHONE);
                    }
                    break;
                case R.id.item_organization_comshortphone:
                    if (company != null) {
                        startEditActivity(EDITCOMSHORTPHONE);
                    }
                    break;
                case R.id.item_organization_useremail:
                    if (company != null) {
                        startEditActivity(EDITEMAIL);
                    }
                    break;
                case R.id.item_organization_userposition:
                    if (company != null) {
                        startEditActivity(EDITPOSITION);
                    }
                    break;
                case R.id.item_organization_userstufphone:
                    if (company != null) {
                        startEditActivity(EDITSTUFPHONE);
                    }
                    break;
                case R.id.item_organization_userstufshortphone:
                    if (company != null) {
                        startEditActivity(EDITSTUFSHORTPHONE);
                    }
                    break;

            }
        }
    }

    private void initToolBar(){
        backButton = (ImageButton)findViewById(R.id.head_back_action);
        titleText = (TextView)findViewById(R.id.head_text);

        titleText.setText("详细资料");
    }

    private void initView(){
        initToolBar();

        positionItem = (ViewGroup)findViewById(R.id.item_organization_userposition);
        emailItem = (ViewGroup)findViewById(R.id.item_organization_useremail);
        companyPhoneItem = (ViewGroup)findViewById(R.id.item_organization_comphone);
        companyShortPhoneItem = (ViewGroup)findViewById(R.id.item_organization_comshortphone);
        personalPhoneItem = (ViewGroup)findViewById(R.id.item_organization_userstufphone);
        personalShortPhoneItem = (ViewGroup)findViewById(R.id.item_organization_userstufshortphone);

        nameText = (TextView)findViewById(R.id.realname);
        positionText = (TextView)findViewById(R.id.user_position);
        emailText = (TextView)findViewById(R.id.useremail);
        departmentText = (TextView)findViewById(R.id.department);
        companyPhoneText = (TextView)findViewById(R.id.usercompanyphone);
        companyShortPhoneText = (TextView)findViewById(R.id.usercompanyshortphone);
        personalPhoneText = (TextView)findViewById(R.id.userstufphone);
        personalShortPhoneText = (TextView)findViewById(R.id.userstufshortphone);
    }

    public static void launch(Context context,UserInfoBean userInfoBean,String companyId){
        Intent
            intent
            = new Intent(context, OrganizeInfoActivity.class);
        // The extra keys "companyId" and "UserInfoBean" must match the ones handleIntent reads.
        intent.putExtra("companyId",companyId);
        intent.putExtra("UserInfoBean",userInfoBean);
        context.startActivity(intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * This screen reacts to no events; it only posts EDITUSERINFO and EDIT_ORGANIZE_INFO after a
     * successful upload.
     */
    @Override
    protected void handEventBus(EventBusData eventBusData){
    }

    @Override
    protected void handleIntent(Intent intent){
        if (intent != null) {
            companyId = intent.getStringExtra("companyId");
            userInfo = (UserInfoBean)intent.getSerializableExtra("UserInfoBean");
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState){
        setContentView(R.layout.activity_organize_info);
        initView();
        initEvent();
        // findCompany must run before bindCompanyInfo, which does nothing while company is null.
        findCompany();
        bindCompanyInfo();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Request code 11 ties this to startEditActivity; a cancelled result, missing data or a
        // null company changes nothing.
        if (requestCode == 11 && resultCode == RESULT_OK && data != null && company != null) {
            // When "editwho" is missing it defaults to 0, which matches none of the codes from 40
            // to 90, so nothing is changed or uploaded.
            int    editWho     = data.getIntExtra("editwho",0);
            String editcontent = data.getStringExtra("edit_content");
            // Each branch keeps three things in step: the model field, the visible text and the
            // server field name. For example, EDITEMAIL (50) sets the email, updates emailText and
            // posts {"email": text, "id": company id}.
            if (editWho == EDITPOSITION) {
                company.setUserPosition(editcontent);
                positionText.setText(editcontent);
                uploadField("userPosition",editcontent);
            }
            else if (editWho == EDITEMAIL) {
                company.setEmail(editcontent);
                emailText.setText(editcontent);
                uploadField("email",editcontent);
            }
            else if (editWho == EDITCOMPHONE) {
                company.setCompanyMobile(editcontent);
                companyPhoneText.setText(editcontent);
                uploadField("companyMobile",editcontent);
            }
            else if (editWho == EDITCOMSHORTPHONE) {
                company.setShortMobile(editcontent);
                companyShortPhoneText.setText(editcontent);
                uploadField("shortMobile",editcontent);
            }
            else if (editWho == EDITSTUFPHONE) {
                company.setPhone(editcontent);
                personalPhoneText.setText(editcontent);
                uploadField("phone",editcontent);
            }
            else if (editWho == EDITSTUFSHORTPHONE) {
                company.setShortPhone(editcontent);
                personalShortPhoneText.setText(editcontent);
                uploadField("shortPhone",editcontent);
            }

        }
    }

    private void bindCompanyInfo(){
        if (company != null) {
            // TextUtils.isEmpty is true for both null and "", so in either case the title stays
            // "详细资料".
            if (!TextUtils.isEmpty(company.getOrganName())) {
                titleText.setText(company.getOrganName());
            }

            departmentText.setText(company.getOfficeName());
            nameText.setText(company.getName());

            positionText.setText(company.getUserPosition());
            emailText.setText(company.getEmail());

            companyPhoneText.setText(company.getCompanyMobile());
            companyShortPhoneText.setText(company.getShortMobile());

            personalPhoneText.setText(company.getPhone());
            personalShortPhoneText.setText(company.getShortPhone());
        }
    }

    /**
     * These codes go out as "editwho" and come back in the result; only their being distinct
     * matters to the branching.
     */
    private static final int EDITPOSITION = 40;
    private static final int EDITEMAIL = 50;
    private static final int EDITCOMPHONE = 60;
    private static final int EDITCOMSHORTPHONE = 70;
    private static final int EDITSTUFPHONE = 80;
    private static final int EDITSTUFSHORTPHONE = 90;

    private void startEditActivity(int editWho){
        Intent intent = new Intent(mActivity,EditUserNameActivity.class);
        Bundle bundle = new Bundle();
        // The whole CompanyBean goes along with the field code and action 1, and the answer
        // arrives in onActivityResult under request code 11.
        bundle.putSerializable("companyBean",company);
        bundle.putInt("editwho",editWho);
        bundle.putInt("action",1);
        intent.putExtras(bundle);
        startActivityForResult(intent,11);
    }

    /**
     * 找到该公司
     */
    private void findCompany(){
        if (userInfo == null) {
            return;
        }
        // When the list is null, company stays null and the screen shows only the layout defaults.
        List<CompanyBean> companies = userInfo.getList();
        if (companies != null) {
            for (CompanyBean bean : companies) {
                // TextUtils.equals treats two nulls as equal, so a missing companyId matches the
                // first bean whose id is also null; the loop stops at the first match.
                if (TextUtils.equals(bean.getCompanyId(),companyId)) {
                    company = bean;
                    break;
                }
            }//for
        }
    }

    /**
     *  上传已经更改的字段
     */
    private void uploadField(String fieldname, String newValue) {
        if (company == null) {
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put(fieldname,newValue);
        // The request carries exactly two parameters: the edited field and the record's own id
        // from getId, not the companyId used for lookup.
        params.put("id",company.getId());
        // By the time this is sent, onActivityResult has already updated the model and the view,
        // so a failure only shows a toast and the new value stays on screen.
        mVolleyManager.post("https://server.example/member/v3/user/edit",params,"UPLOAD_INFO", new ResponseCallback<String>(){
            @Override
            public void onFailure(VolleyError volleyError){
                Toast.makeText(mContext,"提交修改失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSucceed(String response){
                Logger.log("OrganizeInfoActivity",new Object[] { "UPLOAD_INFO 发送成功 response~" + response });
                // The header code arrives as a string and is parsed to an int to choose the
                // branch.
                SimpleEntity simpleEntity1 = new Gson().fromJson(response,SimpleEntity.class);
                switch (
                    Integer.parseInt(simpleEntity1.getHeadEntity().getCode())) {
                    case 200:
                             //修改成功
                        Toast.makeText(mContext, "修改成功",Toast.LENGTH_SHORT).show();
                        // Both events carry the whole userInfo, which already holds the edit
                        // through the shared company reference.
                        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITUSERINFO,userInfo));
                        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDIT_ORGANIZE_INFO,userInfo));
                        // The user is saved locally only on code 200, so local storage follows the
                        // server's accepted state.
                        UserInfoDao dao = new UserInfoDao(BaseApplication.getAppContext());
                        dao.saveUserInfo(userInfo);
                        break;
                    // Code 10 is handled by logging the user out through LoginUtil rather than
                    // showing an error.
                    case 10:
                        LoginUtil.logout(mContext);
                        break;
                    default:
                        // Any other code shows the server's msg after a fixed failure prefix.
                        Toast.makeText(mContext,"修改失败,服务器" + simpleEntity1.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

}
