/*
 * Single-line text editor that takes an EditTextEntity from its intent and prefills the field with
 * its content. On confirm it sends the edited text back through EventBus as an EDITTEXT event and
 * then closes. checkInfo rejects empty input, lengths outside 2 to 24 characters and a missing
 * network connection, each with its own toast. The soft keyboard is hidden whenever the screen
 * pauses.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EditTextEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.NetworkUtils;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.view.commonview.ClearEditTextNew;

import de.greenrobot.event.EventBus;

public class EditTextActivity extends BaseActivity {

    /**
     * toolbar的图标
     */
    private ImageButton backButton;
    private ImageButton rightIconButton;

    /**
     * toolbar的标题
     */
    private TextView titleView;

    /**
     * 确定文本
     */
    private TextView confirmView;

    private ClearEditTextNew editText;

    /**
     * The entity received from the intent. It is the same object sent back with the new content;
     * when it is null, the screen closes after validation without posting anything.
     */
    private EditTextEntity textEntity;

    public EditTextActivity() {
        // 按长度限制输入的过滤器：ASCII 字符计 1，其余字符计 2，总长不超过 24
        new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                /**
                 * dest 是输入之前的数据，source是输入的字符
                 * start、end 是 source 中新输入内容的范围
                 * dstart、dend 是 dest 中被替换内容的范围
                 */
                int inlength = 0;
                int j = 0;
                int ij = 0;
                for (int i = 0; inlength <= 24 && i < dest.length(); i++) {
                    ij = i + 1;
                    if (dest.charAt(i) < 0x80) {
                        inlength++;
                    } else {
                        inlength += 2;
                    }
                }
                if (inlength > 24) {
                    return dest.subSequence(0, ij - 1);
                }

                for (int i = 0; inlength <= 24 && i < source.length(); i++) {
                    j = i + 1;
                    if (source.charAt(i) < 0x80) {
                        inlength++;
                    } else {
                        inlength += 2;
                    }
                }
                return source.subSequence(0, inlength > 24 ? j - 1 : j);
            }
        };
    }

    private void checkInfo() {

        // Length is counted on the trimmed text in Java chars, so surrounding spaces do not count:
        // " ab " passes as "ab", while "a" or a 25-character string is rejected.
        String input = editText.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(this,"输入不能为空",Toast.LENGTH_LONG).show();
            return;
        } else if (input.length() < 2 || input.length() > 24) {
            ToastUtils.showSingleToast(BaseApplication.getAppContext(), "请输入2~24字符");
            return;
        }

        // The network check runs after the text checks, so a valid input still keeps the screen
        // open while offline.
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(this,"未连接网络",Toast.LENGTH_LONG).show();
            return;
        }
        if (textEntity != null) {
            // The content is written into the received entity before posting, so a subscriber
            // reads the new text from that same object.
            textEntity.setContent(input);
            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITTEXT, textEntity));
        }
        this.finish();
    }



    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfo();
            }
        });
    }

    //隐藏软键盘
    public void KeyBoardCancle() {
        // ClearEditTextNew wraps an inner EditText with id ed, whose window token is needed to
        // close the keyboard. Called from onPause so the keyboard does not stay open after leaving
        // the screen.
        EditText et = (EditText) editText.findViewById(R.id.ed);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    @Override
    protected void handEventBus(EventBusData pEventBusData) {

    }

    /**
     * Reads the "edittextentity" extra written by the two-argument launch; without it, textEntity
     * stays null.
     */
    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            textEntity = (EditTextEntity) intent.getSerializableExtra("edittextentity");
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {

        // initViews prefills the field from textEntity, so whatever handleIntent stored is what
        // appears on screen.
        setContentView(R.layout.activity_edittext_layout);
        ImmersionBar mFragmentBar = ImmersionBar.with(this);
        mFragmentBar.statusBarColor(R.color.orange);
        mFragmentBar.fitsSystemWindows(true);
        mFragmentBar.init();


        LogUtils.Logger.debug("EditTextActivity", "textEntity=" + textEntity);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //隐藏软键盘
        KeyBoardCancle();
    }

    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        rightIconButton = (ImageButton) findViewById(R.id.head_confirm_action);
        titleView = (TextView) findViewById(R.id.head_text);
        titleView.setText("编辑");
        confirmView = (TextView) findViewById(R.id.head_right_view);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setText("确定");
        rightIconButton.setVisibility(View.GONE);
    }

    private void initViews() {
        editText = (ClearEditTextNew) findViewById(R.id.cleanedit);
        editText.setHint("请输入");

        if (textEntity != null) {
            editText.setText(textEntity.getContent());
        }
        // The toolbar is bound before initListener, which sets click listeners on its back and
        // confirm views.
        initToolBar();
        initListener();
    }

    /**
     * Starts without an entity, so confirming valid input just closes the screen.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, EditTextActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launch(Context context, EditTextEntity textEntity) {
        Intent intent = new Intent(context, EditTextActivity.class);
        if (textEntity != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("edittextentity", textEntity);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
