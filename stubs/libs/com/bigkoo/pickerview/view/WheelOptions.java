// Stand-in for Android-PickerView view.WheelOptions: up to three linked option wheels inside a given View.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The three wheels are the first three WheelView descendants of the view handed in, in layout
 * (depth-first) order, since a stand-in has no R ids. When linked, the second wheel shows
 * options2.get(i) for the first wheel's item i, and the third shows options3.get(i).get(j).
 */
public class WheelOptions<T> {
    private final WheelView wv1, wv2, wv3;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private boolean linkage;

    public WheelOptions(View view) {
        List<WheelView> wheels = new ArrayList<>();
        WheelTime.collectWheels(view, wheels);
        if (wheels.size() < 3) {
            throw new IllegalArgumentException("WheelOptions needs three WheelView children, found " + wheels.size());
        }
        wv1 = wheels.get(0);
        wv2 = wheels.get(1);
        wv3 = wheels.get(2);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items,
                          boolean linkage) {
        this.items1 = options1Items;
        this.items2 = options2Items;
        this.items3 = options3Items;
        this.linkage = linkage;
        wv1.setAdapter(new ArrayWheelAdapter<>(items1));
        wv1.setCurrentItem(0);
        wv2.setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        wv3.setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        if (items2 != null) {
            wv2.setAdapter(new ArrayWheelAdapter<>(level2(0)));
            wv2.setCurrentItem(0);
        }
        if (items3 != null) {
            wv3.setAdapter(new ArrayWheelAdapter<>(level3(0, 0)));
            wv3.setCurrentItem(0);
        }
        if (!linkage) {
            return;
        }
        wv1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (items2 != null) {
                    wv2.setAdapter(new ArrayWheelAdapter<>(level2(index)));
                }
                if (items3 != null) {
                    wv3.setAdapter(new ArrayWheelAdapter<>(level3(index, wv2.getCurrentItem())));
                }
            }
        });
        wv2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (items3 != null) {
                    wv3.setAdapter(new ArrayWheelAdapter<>(level3(wv1.getCurrentItem(), index)));
                }
            }
        });
    }

    /** Without linkage the second and third lists are taken from index 0 of the outer lists. */
    private List<T> level2(int i1) {
        // An outer index past the end of the list gives an empty wheel here, in both this method
        // and level3. Android-PickerView reads the option lists with get(index) directly, so the
        // same index throws IndexOutOfBoundsException there.
        if (!linkage) i1 = 0;
        return i1 < items2.size() ? items2.get(i1) : Collections.<T>emptyList();
    }

    private List<T> level3(int i1, int i2) {
        if (!linkage) i1 = i2 = 0;
        if (i1 >= items3.size()) return Collections.emptyList();
        List<List<T>> inner = items3.get(i1);
        return i2 < inner.size() ? inner.get(i2) : Collections.<T>emptyList();
    }

    public void setCurrentItems(int option1, int option2, int option3) {
        wv1.setCurrentItem(option1);
        if (items2 != null) {
            wv2.setAdapter(new ArrayWheelAdapter<>(level2(wv1.getCurrentItem())));
            wv2.setCurrentItem(option2);
        }
        if (items3 != null) {
            wv3.setAdapter(new ArrayWheelAdapter<>(level3(wv1.getCurrentItem(), wv2.getCurrentItem())));
            wv3.setCurrentItem(option3);
        }
    }

    public void setLabels(String label1, String label2, String label3) {
        if (label1 != null) wv1.setLabel(label1);
        if (label2 != null) wv2.setLabel(label2);
        if (label3 != null) wv3.setLabel(label3);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wv1.setCyclic(cyclic1);
        wv2.setCyclic(cyclic2);
        wv3.setCyclic(cyclic3);
    }

    /** The index chosen on each wheel, left to right. */
    public int[] getCurrentItems() {
        return new int[]{wv1.getCurrentItem(), wv2.getCurrentItem(), wv3.getCurrentItem()};
    }
}
