// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview): date/time picker with one wheel
// per field switched on by setType (year, month, day, hours, minutes, seconds).
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final Calendar current;
    private final int startYear;
    private final int endYear;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        current = Calendar.getInstance();
        if (pickerOptions.date != null) {
            current.setTimeInMillis(pickerOptions.date.getTimeInMillis());
        }
        startYear = pickerOptions.startDate != null ? pickerOptions.startDate.get(Calendar.YEAR) : 1900;
        endYear = pickerOptions.endDate != null ? pickerOptions.endDate.get(Calendar.YEAR) : 2100;
        clampToRange();
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickerOptions.type == null || i >= pickerOptions.type.length || !pickerOptions.type[i]) {
                continue;
            }
            final int index = i;
            NumberPicker wheel = newWheel(labelsFor(i), valueToIndex(i), pickerOptions.cyclic);
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onWheelChanged(index, newVal);
                }
            });
            wheels[i] = wheel;
            contentContainer.addView(wheel, wheelParams());
        }
    }

    private String[] labelsFor(int index) {
        int min = minOf(index);
        int max = maxOf(index);
        String[] labels = new String[max - min + 1];
        for (int v = min; v <= max; v++) {
            labels[v - min] = v + LABELS[index];
        }
        return labels;
    }

    private int minOf(int index) {
        switch (index) {
            case 0:
                return startYear;
            case 1:
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    private int maxOf(int index) {
        switch (index) {
            case 0:
                return endYear;
            case 1:
                return 12;
            case 2:
                return current.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    /** Calendar value of the field to the wheel index. */
    private int valueToIndex(int index) {
        int value = current.get(FIELDS[index]);
        if (index == 1) {
            value += 1;
        }
        return value - minOf(index);
    }

    private void onWheelChanged(int index, int wheelIndex) {
        int value = wheelIndex + minOf(index);
        if (index == 0 || index == 1) {
            // Keep the day inside the new month before moving year or month.
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(FIELDS[index], index == 1 ? value - 1 : value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
            if (wheels[2] != null) {
                setWheelLabels(wheels[2], labelsFor(2));
                wheels[2].setValue(valueToIndex(2));
            }
        } else {
            current.set(FIELDS[index], value);
        }
    }

    private void clampToRange() {
        if (mPickerOptions.startDate != null && current.before(mPickerOptions.startDate)) {
            current.setTimeInMillis(mPickerOptions.startDate.getTimeInMillis());
        }
        if (mPickerOptions.endDate != null && current.after(mPickerOptions.endDate)) {
            current.setTimeInMillis(mPickerOptions.endDate.getTimeInMillis());
        }
    }

    @Override
    protected void onSubmit(View v) {
        // Here the month and day wheels always span a whole year and a whole month.
        // Android-PickerView narrows them to startDate and endDate in the boundary years, so in
        // this stub a pick outside the range is moved to the nearest bound only at submit.
        clampToRange();
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(current.getTime(), v);
        }
    }
}
