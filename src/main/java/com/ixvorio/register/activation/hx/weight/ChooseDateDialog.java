/*
 * Shows the platform date picker at a given start date and passes the chosen date to a callback.
 * Months are converted from 1-12 to Calendar's 0-11 on the way in, and back again on the way out.
 */
package com.ixvorio.register.activation.hx.weight;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 选择日期
 */
public class ChooseDateDialog {

    /**
     * @param ymd 初始日期 {年, 月(1-12), 日}
     * @param chooseDateInterface 确定时回调 {年, 月(1-12), 日}
     */
    public void createDialog(Context context, String[] ymd, final ChooseDateInterface chooseDateInterface) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Today's date is the fallback. A part that is not a number stops parsing, but parts
        // already read are kept: {"2020","x","5"} opens in 2020 on today's month and day.
        try {
            year = Integer.parseInt(ymd[0]);
            // Minus one because Calendar and the picker count January as 0.
            month = Integer.parseInt(ymd[1]) - 1;
            day = Integer.parseInt(ymd[2]);
        } catch (NumberFormatException e) {
            //不是数字时显示今天
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Plus one turns the picker's 0-based month back into 1-12 for the callback.
                chooseDateInterface.sure(new int[]{year, month + 1, dayOfMonth});
            }
        }, year, month, day);
        dialog.show();
    }
}
