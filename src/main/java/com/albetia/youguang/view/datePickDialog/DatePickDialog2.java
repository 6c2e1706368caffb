package com.albetia.youguang.view.datePickDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.albetia.youguang.view.datePickDialog.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog to pick a date, or a date and time, on wheels (year, month, day[, hour, minute]); the
 * choice is shown above the wheels in the message format and handed to the sure listener.
 */
public class DatePickDialog2 extends Dialog {

    private int yearLimit = 10;
    private CharSequence title = "";
    private DateType type = DateType.TYPE_YMD;
    private String messageFormat = "yyyy-MM-dd";
    private DatePickCallback changeListener;
    private DatePickListener sureListener;

    private final Calendar selected = Calendar.getInstance();
    private TextView titleView;
    private TextView messageView;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    public DatePickDialog2(Context context) {
        super(context);
    }

    public void setYearLimit(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title == null ? "" : title;
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeListener(DatePickCallback changeListener) {
        this.changeListener = changeListener;
    }

    public void setOnSureListener(DatePickListener sureListener) {
        this.sureListener = sureListener;
    }

    /**
     * Turns the wheels to this date (now when null); call it after show().
     */
    public void setStartDate(Date date) {
        selected.setTime(date == null ? new Date() : date);
        if (yearPicker != null) {
            showSelected();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(24, 24, 24, 24);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker = wheel(wheels, thisYear - yearLimit, thisYear + yearLimit);
        monthPicker = wheel(wheels, 1, 12);
        dayPicker = wheel(wheels, 1, 31);
        if (type == DateType.TYPE_YMDHM) {
            hourPicker = wheel(wheels, 0, 23);
            minutePicker = wheel(wheels, 0, 59);
        }
        root.addView(wheels);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (sureListener != null) {
                    sureListener.onSure(selected.getTime());
                }
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        showSelected();
    }

    private NumberPicker wheel(LinearLayout row, int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                readWheels();
            }
        });
        row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void readWheels() {
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(Calendar.YEAR, yearPicker.getValue());
        selected.set(Calendar.MONTH, monthPicker.getValue() - 1);
        selected.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(), selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (hourPicker != null) {
            selected.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
            selected.set(Calendar.MINUTE, minutePicker.getValue());
        }
        showSelected();
        if (changeListener != null) {
            changeListener.onChange(selected.getTime());
        }
    }

    private void showSelected() {
        yearPicker.setValue(selected.get(Calendar.YEAR));
        monthPicker.setValue(selected.get(Calendar.MONTH) + 1);
        dayPicker.setMaxValue(selected.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(selected.get(Calendar.DAY_OF_MONTH));
        if (hourPicker != null) {
            hourPicker.setValue(selected.get(Calendar.HOUR_OF_DAY));
            minutePicker.setValue(selected.get(Calendar.MINUTE));
        }
        messageView.setText(new SimpleDateFormat(messageFormat, Locale.CHINA).format(selected.getTime()));
    }
}
