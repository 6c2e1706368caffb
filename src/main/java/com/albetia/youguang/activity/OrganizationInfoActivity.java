/*
 * Shows one person's organization details from a UserInfoBean passed in the launch intent: four
 * text fields, the toolbar title and five phone rows built at runtime. handleIntent stores the
 * bean. initContentView inflates the layout, binds the views and calls initData, which fills the
 * texts and rebuilds the rows through addContactItems, addItem, getItemContent and setupItemView.
 * An EDITMOBILE event stores the new mobile and reruns initData, so every row is rebuilt with the
 * current values.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.view.commonview.CustomPhoneItemView;

/**
 * 展示组织信息。布局文件为activity_organization_layout。
 * 有五个联系方式条目，分别是总机，个人手机号，手机短号，座机及座机短号。
 * 动态构建每个Item。
 */
public class OrganizationInfoActivity extends BaseActivity
{
    private ImageButton backButton;
    private TextView    titleText;
    private TextView    rightText;
    private LinearLayout itemWrapper;

    private TextView departmentText;
    private TextView usernameText;
    private TextView emailText;
    private TextView positionText;

    private UserInfoBean userInfo;

    /**
     * initToolBar has to run before initListener, because initListener attaches a listener to
     * backButton and only initToolBar looks that button up.
     */
    private void initViews(){
        initToolBar();

        departmentText = (TextView)findViewById(R.id.department);
        usernameText   = (TextView)findViewById(R.id.username);
        emailText      = (TextView)findViewById(R.id.useremail);
        positionText   = (TextView)findViewById(R.id.user_position);

        itemWrapper = (LinearLayout)findViewById(R.id.item_wrapper);

        initListener();
    }

    /**
     * 隐藏最后一条分割线
     */
    private void hideLastItemLine(){
        // For an empty wrapper, count - 1 is -1, and ViewGroup.getChildAt returns null for an
        // out-of-range index, so the null check below skips the call instead of failing.
        int         count    = itemWrapper.getChildCount();
        // The cast holds because addItemView is the only place that adds children, and it only
        // adds CustomPhoneItemView instances.
        CustomPhoneItemView lastItem = (CustomPhoneItemView)itemWrapper.getChildAt(count - 1);
        if (lastItem != null) {
            lastItem.setItemLineVisibility(View.GONE);
        }
    }

    private void initData(){
        // Without a bean, the text fields keep their layout values, no rows are added and the
        // title stays as initToolBar set it.
        if (userInfo != null) {
            departmentText.setText(userInfo.getOfficeName());
            usernameText.setText(userInfo.getUserName());
            emailText.setText(userInfo.getEmail());
            positionText.setText(userInfo.getUserPosition());

            // This replaces the fixed title from initToolBar, so initViews must run first or this
            // value would be overwritten.
            titleText.setText(userInfo.getOrganName());

            addContactItems();
        }
    }

    private void initListener(){
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view){
                finish();
            }
        });
    }

    private void initToolBar(){
        backButton = (ImageButton)findViewById(R.id.head_back_action);
        titleText = (TextView)findViewById(R.id.head_text);
        rightText = (TextView)findViewById(R.id.head_right_view);

        titleText.setText("组织信息");
        rightText.setVisibility(View.INVISIBLE);
    }

    /**
     * This overload starts the screen with no bean, so handleIntent reads null for the key and
     * initData shows nothing.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context,OrganizationInfoActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
        // start this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launch(Context context,UserInfoBean userInfoBean){
        Intent intent = new Intent(context, OrganizationInfoActivity.class);
        if (userInfoBean != null) {
            Bundle bundle = new Bundle();
            // The key "UserInfoBean" must match the one handleIntent reads, or the bean is lost.
            bundle.putSerializable("UserInfoBean",userInfoBean);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handEventBus(EventBusData eventBusData){
        // Only EDITMOBILE is handled; every other action is ignored.
        if (eventBusData.getAction() == EventBusData.EventAction.EDITMOBILE) {
            String newMobile = (String)eventBusData.getMsg();
            if (userInfo != null) {
                userInfo.setMobile(newMobile);
            }
            // initData clears and rebuilds all rows, so the new number appears without duplicate
            // rows, and the text fields and title are refreshed too.
            initData();
        }
    }

    @Override
    protected void handleIntent(Intent intent){
        if (intent != null) {
            userInfo = (UserInfoBean)intent.getSerializableExtra("UserInfoBean");
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState){
        setContentView(R.layout.activity_organization_layout);
        initViews();
        initData();
    }

    /**
     * 构建条目
     */
    private void addContactItems(){
        // Clearing first keeps a repeat call, for example after an EDITMOBILE event, from
        // appending a second set of five rows.
        itemWrapper.removeAllViews();
        // The call order sets the display order, from the company line down to the short landline;
        // hideLastItemLine hides the divider of whichever row is added last.
        addItem(PersonMaillistActivity.ItemType.COMPANYMOBILE);
        addItem(PersonMaillistActivity.ItemType.MOBILE);
        addItem(PersonMaillistActivity.ItemType.SHORTMOBILE);
        addItem(PersonMaillistActivity.ItemType.PHONE);
        addItem(PersonMaillistActivity.ItemType.SHORTPHONE);

        hideLastItemLine();
    }

    /**
     * 添加一条通讯录条目
     * @param itemType  要添加的条目类型
     */
    private void addItem(PersonMaillistActivity.ItemType itemType){
        String                  itemContent = getItemContent(itemType);
        CustomPhoneItemView customPhoneItemView = new CustomPhoneItemView(this);
        customPhoneItemView.setItemname(itemType.getName());
        customPhoneItemView.setItemcontent(itemContent);

        setupItemView(itemType,customPhoneItemView);//设置该条目的信息。在内部决定要不要箭头以及点击事件

        addItemView(customPhoneItemView);
    }

    /**
     * 根据条目类型获取内容
     */
    private String getItemContent(PersonMaillistActivity.ItemType itemType){
        // A type with no case here, such as POSITION, falls through to the empty string, as does
        // any listed type when userInfo is null.
        switch (itemType) {
            case MOBILE:
                if (userInfo != null) {
                    return userInfo.getMobile();
                }
                break;
            case SHORTMOBILE:
                if (userInfo != null) {
                    return userInfo.getShortMobile();
                }
                break;
            case PHONE:
                if (userInfo != null) {
                    return userInfo.getPhone();
                }
                break;
            case SHORTPHONE:
                if (userInfo != null) {
                    return userInfo.getShortPhone();
                }
                break;
            case COMPANYMOBILE:
                if (userInfo != null) {
                    return userInfo.getCompanyMobile();
                }
                break;
        }

        return "";
    }

    /**
     * 所有条目都不显示箭头，只有个人手机号条目响应点击事件。
     * @param itemType 要添加的条目类型
     * @param customView 自定义的View
     */
    private void setupItemView(PersonMaillistActivity.ItemType itemType, CustomPhoneItemView customView){
        switch (itemType) {
            case MOBILE:
                customView.setItemArrowVisibility(View.GONE);
                customView.setClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view){
                        // userInfo is read at click time, so after an EDITMOBILE update the new
                        // number is passed on.
                        MobileActivity.launch(OrganizationInfoActivity.this, userInfo.getMobile());
                    }
                });
                break;
            case SHORTMOBILE:
                customView.setItemArrowVisibility(View.GONE);
                break;
            case PHONE:
                customView.setItemArrowVisibility(View.GONE);
                break;
            case SHORTPHONE:
                customView.setItemArrowVisibility(View.GONE);
                break;
            case COMPANYMOBILE:
                customView.setItemArrowVisibility(View.GONE);
                break;
            // addContactItems never adds POSITION, so this case only hides the arrow if that type
            // is ever passed in.
            case POSITION:
                customView.setItemArrowVisibility(View.GONE);
                break;
        }
    }

    /**
     * 将自定义的条目添加进容器。
     * @param customPhoneItemView 自定义View。
     */
    private void addItemView(CustomPhoneItemView customPhoneItemView){
        if (itemWrapper != null) {
            itemWrapper.addView(customPhoneItemView);
        }
    }
}
