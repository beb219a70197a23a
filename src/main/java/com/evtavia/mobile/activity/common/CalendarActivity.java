/*
 * Lets the user pick several days on a month calendar and hands them back to the calling screen.
 * onCreate sets up the views first, reading the from_type extra, which defaults to reservation.
 * initCalendar then turns on multiple selection and keeps selectedDates in step with the
 * calendar's checked days. The confirm button checks that list: it must not be empty and no date
 * may be before today, and for boarding the sorted dates must also be consecutive. Dates that pass
 * are stored in the shared AppState.selectedDates before the activity finishes with RESULT_OK.
 * initViews must run before initCalendar, which reads fromType and the view fields.
 */
package com.evtavia.mobile.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.state.AppState;
import app.util.DateUtils2;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.necer.calendar.MonthCalendar;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择日期
 */
public class CalendarActivity extends MainActivity2 implements View.OnClickListener {
    /**
     * Values of the from_type extra; they choose the hint text and which checks the confirm button
     * applies.
     */
    public static final int TYPE_RESERVE = 1;
    public static final int TYPE_BOARD = 2;

    public TextView monthText, descText;
    public TextView sureButton;
    public MonthCalendar monthCalendar;
    public Context context;
    public List<LocalDate> selectedDates = new ArrayList<>();
    public int fromType;

    private void initCalendar() {
        monthCalendar.setSelectedMode(com.necer.enumeration.SelectedModel.MULTIPLE);
        monthCalendar.setOnCalendarMultipleChangedListener(new com.necer.listener.OnCalendarMultipleChangedListener() {
            @Override
            public void onCalendarChange(com.necer.calendar.BaseCalendar baseCalendar, int year, int month, List<LocalDate> pageChecked, List<LocalDate> allChecked) {
                // The header is built from the year and month the listener reports, each followed
                // by its unit character.
                monthText.setText(year + "年" + month + "月");
                // Replaced wholesale on every change, so selectedDates mirrors the calendar's
                // latest allChecked and never accumulates.
                selectedDates.clear();
                selectedDates.addAll(allChecked);
            }
        });
        // Single-change events only refresh the month header; the selection itself is tracked by
        // the multiple-change listener above.
        monthCalendar.setOnCalendarChangedListener(new com.necer.listener.OnCalendarChangedListener() {
            @Override
            public void onCalendarChange(com.necer.calendar.BaseCalendar baseCalendar, int year, int month, LocalDate localDate) {
                monthText.setText(year + "年" + month + "月");
            }
        });
        // 设置提示文字
        if (fromType == TYPE_RESERVE) {
            descText.setText("请选择服务日期，如果没有预约，请先联系客服");
        } else if (fromType == TYPE_BOARD) {
            descText.setText("请选择寄养日期，需为连续日期");
        }
    }

    private void initViews() {
        context = this;
        // Any other value leaves the layout's hint text unchanged and skips both the past-date
        // checks and the consecutive check.
        fromType = getIntent().getIntExtra("from_type", 1);
        monthText = (TextView) findViewById(R.id.tv_month);
        descText = (TextView) findViewById(R.id.tv_desc);
        sureButton = (TextView) findViewById(R.id.btn_sure);
        monthCalendar = (MonthCalendar) findViewById(R.id.cl_month);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sure) {
            if (selectedDates == null || selectedDates.size() == 0) {
                ToastUtil.show(context, "请选择日期");
                return;
            } else {
                // The past-date check runs before sorting, so it sees the dates in the order the
                // calendar reported them.
                if (fromType == TYPE_RESERVE && DateUtils2.isBeforeToday(selectedDates)) {
                    ToastUtil.show(context, "预约日期不能早于今天");
                    return;
                }
                if (fromType == TYPE_BOARD && DateUtils2.isBeforeToday(selectedDates)) {
                    ToastUtil.show(context, "寄养日期不能早于今天");
                    return;
                }
                // Sorting comes before the consecutive check, which runs on the ascending list,
                // and this sorted order is also what AppState receives.
                Collections.sort(selectedDates, new DateComparator());
                if (fromType == TYPE_BOARD && !DateUtils2.isContinuous(selectedDates)) {
                    ToastUtil.show(context, "请选择连续日期");
                    return;
                }
            }
            AppState.selectedDates = selectedDates;
            // The result Intent has no extras; the caller reads the dates from
            // AppState.selectedDates.
            setResult(RESULT_OK, new Intent(context, CalendarActivity.class));
            finish();
        }
    }

    /**
     * Orders dates ascending by asking DateUtils2.isBefore: it returns -1 when a is before b and 1
     * otherwise.
     */
    public static final class DateComparator implements Comparator<LocalDate> {
        @Override
        public int compare(LocalDate a, LocalDate b) {
            return DateUtils2.isBefore(a, b) ? -1 : 1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        initViews();
        initCalendar();
    }
}
