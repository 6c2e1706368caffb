/*
 * Contact screen with two tabs whose fragments come from OperateFragmentFactory, built with the
 * same operateType. In plain mode the header button opens the group list. In share mode the tab
 * fragments post SELECT_CONTACTS events, handEventBus keeps selectedContacts in step with them,
 * and the header button confirms and fans the shared content out as one chat per chosen contact.
 * The title, the button text and the fragments all depend on the values handleIntent reads from
 * the intent.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.albetia.youguang.R;
import com.albetia.youguang.fragments.OperateFragmentFactory;
import com.albetia.youguang.im.model.ChatParamEntity;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.ShareContentEntity;
import com.albetia.youguang.view.dialog.ShareDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录：组织与群组两个标签（OperateFragmentFactory）。operateType 1 为分享模式：勾选联系人后
 * “发送”弹出分享确认框，确认后与所选联系人打开会话。
 */
public class AddressActivity extends BaseActivity {
    /**
     * Titles by pager position; the factory must return its fragments in the same order.
     */
    private static final String[] TITLES = {"组织", "群组"};

    private int operateType;
    private ShareContentEntity shareContent;
    /**
     * Holds at most one entry per IM user id, which handEventBus keeps true.
     */
    private final List<ChatParamEntity> selectedContacts = new ArrayList<>();
    private TextView rightView;

    public static void launch(Context context) {
        Intent intent = new Intent(context, AddressActivity.class);
        // NEW_TASK lets a non-activity context, such as the application context, start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        operateType = intent.getIntExtra("operateType", 0);
        shareContent = (ShareContentEntity) intent.getSerializableExtra("ShareContentEntity");
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_address);
        ImageButton backButton = (ImageButton) findViewById(R.id.head_back_action);
        TextView titleView = (TextView) findViewById(R.id.head_text);
        rightView = (TextView) findViewById(R.id.head_right_view);
        titleView.setText(operateType == 1 ? "选择联系人" : "通讯录");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightView.setText(operateType == 1 ? "发送" : "群组");
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateType == 1) {
                    showShareDialog();
                } else {
                    ChatgroupListActivityNew.launch(mContext);  // the group list, with create and search
                }
            }
        });

        final OperateFragmentFactory factory = new OperateFragmentFactory(operateType);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return factory.getFragment(position);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void showShareDialog() {
        // Nothing happens while no contact is chosen; the button shows plain "发送" in that state.
        if (selectedContacts.isEmpty()) {
            return;
        }
        final ShareDialogBuilder builder = new ShareDialogBuilder(this);
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // One message object is built and shared by every chosen contact; it is null when
                // there is no share content.
                ChatMessage message = shareMessage();
                for (ChatParamEntity contact : selectedContacts) {
                    contact.setMessage(message);  // the chat sends it on opening (forward_message)
                    ChatActivity.launch(mContext, contact);
                }
                // Closes the picker after all chat screens have been started, so back does not
                // return to it.
                finish();
            }
        });
        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        builder.setContent(shareContent);
        builder.setSelectedContacts(selectedContacts);
    }

    /**
     * The shared content as the chat message the chat screen forwards: a cloud file (CloudFileEditPopup: image 2,
     * video 6, file 8) as a file message by its url, anything else as text.
     */
    private ChatMessage shareMessage() {
        if (shareContent == null) {
            return null;
        }
        ChatMessage message = new ChatMessage();
        int type = shareContent.getShareType();
        // Type 2 sends the image url and types 6 and 8 send the url; the shown name is the title
        // for type 8 and the text otherwise.
        if (type == 2 || type == 6 || type == 8) {
            message.setType(9);
            message.setContent(type == 2 ? shareContent.getImageUrl() : shareContent.getUrl());
            message.setFilePath(type == 8 ? shareContent.getTitle() : shareContent.getText());
            try {
                // A missing or non-numeric size becomes 0 instead of failing the share, since
                // parseInt throws NumberFormatException for null as well.
                message.setFileSize(Integer.parseInt(shareContent.getFileSizes()));
            } catch (NumberFormatException e) {
                message.setFileSize(0);
            }
        } else {
            message.setType(1);
            // With a link the text is the title, a space and the url, so title "Report" and url
            // "u" give "Report u"; without a link only the text is sent.
            message.setContent(TextUtils.isEmpty(shareContent.getUrl()) ? shareContent.getText()
                    : shareContent.getTitle() + " " + shareContent.getUrl());
        }
        return message;
    }

    /**
     * In share mode the trees post each checked or unchecked contact as SELECT_CONTACTS.
     */
    @Override
    protected void handEventBus(EventBusData eventBusData) {
        if (operateType == 1 && eventBusData.getAction() == EventBusData.EventAction.SELECT_CONTACTS
                && eventBusData.getMsg() instanceof ChatParamEntity) {
            ChatParamEntity contact = (ChatParamEntity) eventBusData.getMsg();
            // Runs backwards so removing index i does not shift entries not yet visited; every
            // entry with the same IM user id is removed, not only the first.
            for (int i = selectedContacts.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(selectedContacts.get(i).getImUserId(), contact.getImUserId())) {
                    selectedContacts.remove(i);
                }
            }
            // A checked contact is re-added as the newest object and an unchecked one stays
            // removed. Checking A, then B, then unchecking A leaves [B] and the label "发送(1)".
            if (contact.isChecked()) {
                selectedContacts.add(contact);
            }
            rightView.setText(selectedContacts.isEmpty() ? "发送" : "发送(" + selectedContacts.size() + ")");
        }
    }
}
