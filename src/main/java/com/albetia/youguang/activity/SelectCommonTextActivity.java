/*
 * Presents a single-choice list of CommonTextSelectEntity items passed in the intent, with the
 * entry whose key equals the passed selected key pre-checked. Tapping an entry posts its position
 * as an EDITSELECT EventBus event and closes the screen, so the caller must map the index back
 * onto the list it sent. The confirm button is hidden, and going back posts nothing.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.CommonTextSelectAdapter;
import com.albetia.youguang.model.CommonTextSelectEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

public class SelectCommonTextActivity extends BaseActivity {
    private ListView listView;
    private ImageButton backButton;
    private TextView titleText;
    private ImageButton confirmButton;
    /**
     * Null when launched through the overload without a list; initData then sets no adapter and
     * the screen stays empty.
     */
    private List<CommonTextSelectEntity> commonTexts;
    private String selectedKey;

    private void initViews() {
        initToolBar();
        listView = (ListView) findViewById(R.id.select_listview);
        initListener();
    }

    private void initData() {
        // A null or empty list leaves the ListView without an adapter instead of failing.
        if (null != commonTexts && commonTexts.size() > 0) {
            CommonTextSelectAdapter selectAdapter = new CommonTextSelectAdapter(this, commonTexts);
            listView.setAdapter(selectAdapter);
            // Single choice mode is set before setItemChecked so only one row stays checked; if
            // several entries share the selected key, each is checked in turn and the last one
            // wins.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            for (int i = 0; i < commonTexts.size(); i++) {
                if(TextUtils.equals(selectedKey, commonTexts.get(i).getKey())) {
                    listView.setItemChecked(i, true);
                }
            }
        }
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.Logger.log("SelectCommonTextActivity","当前点击第" + position);
                // Only the row index is posted, not the entity or its key; for example, tapping
                // the third row sends 2.
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITSELECT, position));
                SelectCommonTextActivity.this.finish();
            }
        });
    }


    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        confirmButton = (ImageButton) findViewById(R.id.head_confirm_action);
        titleText = (TextView) findViewById(R.id.head_text);
        titleText.setText("请选择");
        confirmButton.setVisibility(View.GONE);
    }

    public static void launch(Context context) {
        // Passes a null list and the key "0", which gives an empty screen by the guard in
        // initData.
        launch(context, null, "0");
    }

    public static void launch(Context context, List<CommonTextSelectEntity> timeBeans, String selectedKey) {
        Intent intent = new Intent(context, SelectCommonTextActivity.class);
        // The cast to Serializable means the caller must pass a List implementation that is
        // serializable, such as ArrayList, or the cast throws.
        intent.putExtra("list", (Serializable) timeBeans);
        intent.putExtra("key", selectedKey);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handEventBus(EventBusData event) {

    }

    @Override
    protected void handleIntent(Intent intent) {
        if (null != intent) {
            // Unchecked cast back to the list type that launch stored under "list".
            commonTexts = (List<CommonTextSelectEntity>) intent.getSerializableExtra("list");
            selectedKey = intent.getStringExtra("key");
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_selecttext_layout);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.orange);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        initViews();
        // initData runs after initViews because it needs listView.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar set up in initContentView when the screen is destroyed.
        ImmersionBar.with(this).destroy();
    }
}
