/*
 * Shows a bottom-anchored dialog that lists companies and reports the one the user picks to a
 * registered listener. onCreate inflates the layout, wires the cancel and confirm buttons, builds
 * a CommonAdapter over the internal companies list, and then sizes the window. Tapping a row
 * stores that company, dismisses the dialog and calls the listener at once. The confirm button
 * dismisses and passes whatever selectedCompany holds, which is null if no row was tapped.
 * setCompanies refills the same list the adapter and click handler read, but it does not notify
 * the adapter.
 */
package com.albetia.youguang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.R;
import com.albetia.youguang.util.ScreenUtil;
import com.albetia.youguang.view.datePickDialog.DialogSizeUtils;
import com.albetia.youguang.model.AttendanceCompanyBean;
import com.yl.recyclerview.BaseItemAdapter;
import com.yl.recyclerview.CommonAdapter;
import com.yl.recyclerview.holder.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CompanySelectDialog extends Dialog {

    private Context context;
    private TextView sureView;
    private TextView cancelView;

    private String title;

    private RecyclerView recyclerView;
    private TextView titleView;
    private CommonAdapter adapter;
    /**
     * Backing list handed to the adapter; it stays the same instance and is only refilled, so
     * adapter positions index straight into it.
     */
    private List<AttendanceCompanyBean> companies = new ArrayList<>();
    /**
     * Null until a row is tapped; it keeps the last tapped company across later confirm clicks.
     */
    private AttendanceCompanyBean selectedCompany; //选中的公司
    private OnCompanySelectListener listener;

    public CompanySelectDialog(Context context) {
        super(context, R.style.dialog_style);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_switch_company_dialog);
        // initViews must run first because initAdapter attaches to the recyclerView that initViews
        // looks up.
        initViews();

        initAdapter();

        initWindow();
    }

    /**
     * Example: on a 1080x2340 screen the window becomes 1080 wide and (int)(2340 * 0.5) = 1170
     * tall, pinned to the bottom edge.
     */
    private void initWindow(){//设置窗口显示
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM; //设置窗口显示的位置
        lp.width = DialogSizeUtils.getScreenWidth(getContext());
        lp.height = (int)((double)ScreenUtil.getScreenHeight(getContext()) * 0.5);
        getWindow().setAttributes(lp);
    }

    private void initViews(){
        sureView = findViewById(R.id.sure);
        cancelView = findViewById(R.id.cancel);
        recyclerView = findViewById(R.id.rv_list);
        titleView = findViewById(R.id.title);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        titleView.setText(title);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The dialog is dismissed before the listener runs, and the listener may receive null if
        // the user confirms without tapping a row.
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null){
                    listener.onCompanySelected(selectedCompany);
                }
            }
        });
    }

    /**
     * A null argument leaves the current entries untouched; a non-null one replaces them in place
     * without copying the list reference.
     */
    public void setCompanies (List<AttendanceCompanyBean> companies){
        if (companies != null){
            this.companies.clear();
            this.companies.addAll(companies);
        }
    }

    public void setOnCompanySelectListener (OnCompanySelectListener listener){
        this.listener = listener;
    }

    private void initAdapter(){
        // Each row binds only the company name into tv_title.
        adapter = new CommonAdapter<AttendanceCompanyBean>(context, R.layout.layout_attendance_company_list_item, companies) {
            @Override
            protected void convert(CommonViewHolder holder, AttendanceCompanyBean bean, int position) {
                holder.setText(R.id.tv_title, bean.getName());
            }
        };
        recyclerView.setAdapter(adapter);

        // The position indexes companies directly, which works because the adapter was built over
        // that same list.
        adapter.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                dismiss();
                //切换当前选中的公司
                selectedCompany = companies.get(position);
                if (listener != null){
                    listener.onCompanySelected(selectedCompany);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled, so they have no effect here.
                return false;
            }
        });
    }

    /**
     * Receives the chosen company; from the confirm button this can be null.
     */
    public interface OnCompanySelectListener{
        void onCompanySelected(AttendanceCompanyBean company);
    }
}
