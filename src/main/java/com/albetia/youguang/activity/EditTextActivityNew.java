/*
 * Generic text editor driven by an EditTextEntity: the entity's action becomes the title and hint,
 * its content prefills the field, and an optional regex with its explanation validates the input.
 * On save, the trimmed text is stored in the entity and posted as an EDITTEXT event through
 * EventBus, then the screen closes. The soft keyboard is hidden on every pause.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EditTextEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.view.commonview.ClearEditTextNew;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

public class EditTextActivityNew extends BaseActivity {

    private EditTextEntity entity;

    private ClearEditTextNew editText;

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

    /**
     * 标题头布局
     */
    private ViewGroup headLayout;


    private void initViews() {
        editText = (ClearEditTextNew) findViewById(R.id.cleanedit);
        initToolBar();
        initListener();
    }


    /**
     * There is no length or network check here. A missing entity is replaced by a new one, so an
     * event is posted in every case that passes validation.
     */
    private void checkInfo() {
        String input = editText.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(EditTextActivityNew.this, "输入不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        if (entity == null) {
            entity = new EditTextEntity();
        }

        // Pattern.matches must match the whole input: a regex of \d+ accepts "123" but rejects
        // "12a", which shows the entity's explanation text. An empty or null regex skips the
        // check.
        if (!TextUtils.isEmpty(entity.getRegex()) && !Pattern.matches(entity.getRegex(), input)) {
            Toast.makeText(EditTextActivityNew.this, entity.getRegexExplain(), Toast.LENGTH_SHORT).show();
            return;
        }

        entity.setContent(input);
        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITTEXT, entity));

        finish();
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

    /**
     * Hides the icon button and uses a text save button instead. The header is colored green to
     * match the green status bar set in initContentView.
     */
    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        rightIconButton = (ImageButton) findViewById(R.id.head_confirm_action);
        rightIconButton.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.head_text);
        titleView.setText("编辑");

        confirmView = (TextView) findViewById(R.id.head_right_view);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setText("保存");

        headLayout = (ViewGroup) findViewById(R.id.rl_head);
        headLayout.setBackgroundResource(R.color.green);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, EditTextActivityNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //隐藏软键盘
    public void KeyBoardCancle() {
        // Needs editText to have been bound by initViews; the inner EditText with id ed supplies
        // the window token.
        EditText et = (EditText) editText.findViewById(R.id.ed);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            entity = (EditTextEntity) intent.getSerializableExtra("edittextentity");
            LogUtils.Logger.debug("EditTextActivityNew", "textEntity=" + entity);
        }
    }

    /**
     * showEntity runs after initViews because it writes into titleView and editText, which are
     * bound there.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edittext_layout);
        ImmersionBar mFragmentBar = ImmersionBar.with(this);
        mFragmentBar.statusBarColor(R.color.green);
        mFragmentBar.fitsSystemWindows(true);
        mFragmentBar.init();

        initViews();
        showEntity();
    }

    @Override
    protected void handEventBus(EventBusData pEventBusData) {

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

    /**
     * The title becomes the entity's action, and the hint puts "请输入" before it, e.g. an action of
     * "姓名" gives the hint "请输入姓名". Without an entity, the title set in initToolBar stays.
     */
    private void showEntity() {
        if (entity != null) {
            titleView.setText(entity.getAction());
            editText.setText(entity.getContent());
            editText.setHint("请输入" + entity.getAction());
        }
    }

    /**
     * Stores the entity under the "edittextentity" key that handleIntent reads. A null entity
     * starts the editor with the default title and an empty field.
     */
    public static void launch(Context context, EditTextEntity entity) {
        Intent intent = new Intent(context, EditTextActivityNew.class);
        if (entity != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("edittextentity", entity);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
