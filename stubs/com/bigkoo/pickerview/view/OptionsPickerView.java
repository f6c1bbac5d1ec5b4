// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview): one-level options picker (the
// project passes null for the second and third levels). Items show their toString().
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private List<T> mOptions1Items;
    private NumberPicker wheel1;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
    }

    public void setTitleText(String text) {
        tvTitle.setText(text);
    }

    /**
     * options2Items and options3Items are ignored in this stub, which shows one wheel and reports
     * 0 for the second and third options; the library shows linked second and third wheels.
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mOptions1Items = options1Items;
        int size = options1Items == null ? 0 : options1Items.size();
        String[] labels = new String[size];
        for (int i = 0; i < size; i++) {
            T item = options1Items.get(i);
            labels[i] = item == null ? "" : item.toString();
        }
        contentContainer.removeAllViews();
        wheel1 = newWheel(labels, mPickerOptions.option1, mPickerOptions.cyclic1);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mPickerOptions.optionsSelectChangeListener != null) {
                    mPickerOptions.optionsSelectChangeListener.onOptionsSelectChanged(newVal, 0, 0);
                }
            }
        });
        contentContainer.addView(wheel1, wheelParams());
    }

    @Override
    protected void onSubmit(View v) {
        if (mPickerOptions.optionsSelectListener != null && mOptions1Items != null && !mOptions1Items.isEmpty()) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel1.getValue(), 0, 0, v);
        }
    }
}
