/*
 * Shows a full-width dialog listing clock-in rules that it fetches over the network. The
 * constructor inflates the layout, binds an empty list adapter and sizes the window; loadRules
 * then shows a loading indicator, requests the rules with Volley and parses the JSON reply with
 * Gson. On success the rule name and rows fill the views, and on failure or a non-200 code a toast
 * is shown. The close button only forwards to an optional listener.
 */
package com.albetia.youguang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.ClockRuleAdapter;
import com.albetia.youguang.model.ClockRuleBean;
import com.albetia.youguang.model.ClockRuleEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.view.loadingView.Loading;

import java.util.List;

public class AttendanceDialog extends Dialog {
    private Context                   context;
    private ImageView                 closeButton;
    private ListView                  ruleList;
    private TextView                  emptyView;
    private TextView                  ruleNameView;
    private DialogInterface.OnClickListener closeListener;
    private ClockRuleAdapter adapter;
    private List<ClockRuleEntity>     rules;
    /**
     * Set when a request is sent and cleared in hideLoading, which both callbacks call.
     */
    private boolean                   loading = false;
    private View                      rootView;
    private Loading loadingView;

    public AttendanceDialog(Context context) {
        this(context, R.style.Custom_Dialog_Style);
    }

    public AttendanceDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // initViews must run before initWindow, which attaches rootView to the dialog.
        initViews();
        initWindow();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.attendance_dialog_layout, null);
        closeButton = rootView.findViewById(R.id.cancle_btn);
        ruleNameView = rootView.findViewById(R.id.rule_name);
        emptyView = rootView.findViewById(R.id.empty_list_view);
        ruleList = rootView.findViewById(R.id.rule_listview);
        loadingView = rootView.findViewById(R.id.loading);
        // With no rows the list is hidden and the empty view shown instead, which is what the
        // dialog shows until a successful load.
        ruleList.setEmptyView(emptyView);
        adapter = new ClockRuleAdapter(context, rules);
        ruleList.setAdapter(adapter);
    }

    private void initWindow() {
        // Touches outside are ignored, so the dialog closes only through the close button's
        // listener or code.
        addContentView(rootView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                // Width is forced to match the screen after the content is added, overriding the
                // theme's width.
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
    }

    private void showLoading() {
        loadingView.start();
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.stop();
        loadingView.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * Clicks report BUTTON_NEGATIVE; the dialog does not dismiss itself, so the listener has to do
     * that.
     */
    public void setCloseListener(DialogInterface.OnClickListener listener) {
        this.closeListener = listener;
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(AttendanceDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

   /**
    * Guards against overlapping requests with the loading flag, which hideLoading resets.
    */
   public void loadRules() {

        if (loading) {
            return;
        }

        loading = true;
        showLoading();
        // Tagged GET_SIGN_RULE, with no request parameters given.
        VolleyManager.getInstance().get("https://api.example/member/v3/check/sign/rule", null, "GET_SIGN_RULE",
                new ResponseCallback<String>() {

                    @Override
                    public void onFailure(VolleyError error) {
                        Toast.makeText(BaseApplication.getAppContext(), "无法获取考勤规则，请检查网络", Toast.LENGTH_SHORT).show();
                        // Resets the loading flag, so another loadRules call is allowed after a
                        // failure.
                        hideLoading();
                    }

                    @Override
                    public void onSucceed(String response) {

                        // Runs before parsing, so the flag and spinner are cleared even if parsing
                        // later throws.
                        hideLoading();

                        LogUtils.Logger.log("AttendanceTipDialogNew", "GET_SIGN_RULE 发送成功 response~" + response);


                        Gson gson = new Gson ();
                        ClockRuleBean clockRuleBean=gson.fromJson(response,ClockRuleBean.class);

                        LogUtils.Logger.log("AttendanceTipDialogNew", "GET_SIGN_RULE clockRuleBean~" + clockRuleBean);


                        // The status code arrives as a string in the header part of the reply and
                        // is parsed to an int for the comparison.
                        int code = Integer.parseInt(clockRuleBean.getH().getCode());

                        if (code != 200) {
                            // Any code other than 200 shows the server's message and leaves the
                            // current list as it was.
                            Toast.makeText(BaseApplication.getAppContext(), clockRuleBean.getH().getMsg(), Toast.LENGTH_SHORT).show();
                        }else{
                            ruleNameView.setText(clockRuleBean.getB().getName());
                            // The parsed rows replace the list field and the adapter's items, e.g.
                            // a reply with three rule rows shows three entries and hides the empty
                            // view.
                            rules=clockRuleBean.getB().getData();
                            adapter.setItems(rules);
                        }

                }
        });


    }

}
