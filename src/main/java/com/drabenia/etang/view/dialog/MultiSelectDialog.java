/*
 * Shows a list of strings with check boxes in a dialog where several rows can be picked, but an
 * optional mutex row can only be picked alone. The Builder owns the data list, the list of picked
 * positions (kept in tap order) and the adapter. Row taps flip the row's box and update the
 * positions, which getSelectItems and getSelectItemPositions read later, typically from the
 * positive listener. Cancel and confirm each close the dialog and call their listener, and neither
 * clears the picks.
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.util.Quicker;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectDialog extends BaseDialog {
    public MultiSelectDialog(Context context) {
        super(context);
    }

    public MultiSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String titleText, confirmText, cancelText;
        private View.OnClickListener positiveClickListener;
        private View.OnClickListener negativeClickListener;
        /**
         * Title size in sp, applied with COMPLEX_UNIT_SP. A titleColor of 0 means unset, and
         * create() then falls back to a color resource.
         */
        private int titleSize = 19;
        private int titleColor;
        private List<String> datas;
        private ListView listView;

        /**
         * Draws each row from datas and marks its box from selectItemPositions. The box is made
         * unclickable so a tap reaches the list's item click handler instead.
         */
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return datas != null ? datas.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return datas != null ? datas.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The recycled row view is reused when one is given; a new row is inflated only
                // otherwise.
                convertView = convertView == null ? View.inflate(context, R.layout.view_multi_select_dialog_item, null) : convertView;
                TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                tv_content.setText(datas.get(position));
                checkbox.setSelected(selectItemPositions.contains(position) ? true : false);
                checkbox.setClickable(false);
                return convertView;
            }
        };

        /**
         * Positions picked so far, in the order they were tapped; the mutex rule relies on index 0
         * holding the oldest pick.
         */
        private List<Integer> selectItemPositions = new ArrayList<>();
        /**
         * -1 means there is no mutex row.
         */
        private int mutexPosition = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setPositiveClickListener(View.OnClickListener listener) {
            this.positiveClickListener = listener;
            return this;
        }

        public Builder setNegativeClickListener(View.OnClickListener listener) {
            this.negativeClickListener = listener;
            return this;
        }

        public Builder setDatas(List<String> displayValues) {
            this.datas = displayValues;
            return this;
        }

        /**
         * Maps each stored position to its string in tap order. Example: datas [a, b, c] with
         * positions [2, 0] gives [c, a].
         */
        public ArrayList<String> getSelectItems() {
            ArrayList<String> selected = new ArrayList<>();
            for (int i = 0; i < selectItemPositions.size(); i++) {
                selected.add(datas.get(selectItemPositions.get(i)));
            }
            return selected;
        }

        //互斥的item下标
        public Builder setMutexPosition(int mutexPosition) {
            this.mutexPosition = mutexPosition;
            return this;
        }

        /**
         * Returns the live list, not a copy, so changes made through it alter the dialog's state.
         */
        public List<Integer> getSelectItemPositions() {
            return selectItemPositions;
        }

        public void setSelectItemPositions(List<Integer> selectItemPositions) {
            // A null or empty list is ignored and leaves the existing picks, so this cannot clear
            // them.
            if (selectItemPositions == null || selectItemPositions.isEmpty()) {
                return;
            }
            this.selectItemPositions.clear();
            this.selectItemPositions.addAll(selectItemPositions);
            adapter.notifyDataSetChanged();
        }

        public MultiSelectDialog create() {
            final MultiSelectDialog dialog = new MultiSelectDialog(context, R.style.Theme_AlertBox_Dialog);
            View layout = View.inflate(context, R.layout.dialog_multi_select, null);
            TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
            View v_title_line = layout.findViewById(R.id.v_title_line);
            Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
            Button btn_confirm = (Button) layout.findViewById(R.id.btn_confirm);
            listView = (ListView) layout.findViewById(R.id.listview);
            LinearLayout.LayoutParams linearParams;
            // With 5 or more rows the list gets a fixed height of 220 dp (through Quicker.dp2px)
            // and scrolls; shorter lists wrap their content.
            if (datas.size() >= 5) {
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Quicker.dp2px(context, 220));
            } else {
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            listView.setLayoutParams(linearParams);
            listView.setAdapter(adapter);
            if (TextUtils.isEmpty(titleText)) {
                tv_title.setVisibility(View.GONE);
                v_title_line.setVisibility(View.GONE);
            } else {
                tv_title.setVisibility(View.VISIBLE);
                v_title_line.setVisibility(View.VISIBLE);
                tv_title.setText(titleText);
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
                tv_title.setTextColor(titleColor == 0 ? context.getResources().getColor(R.color.color_black_383F42) : titleColor);
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                    // The tapped box is flipped at once; the adapter is only refreshed when the
                    // mutex rule then changes other picks.
                    checkbox.setSelected(!checkbox.isSelected());
                    updateSelectedPositions(position);
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(v);
                    }
                }
            });
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(v);
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout);

            return dialog;
        }

        private void updateSelectedPositions(int currentPosition) {
            if (selectItemPositions.contains(currentPosition)) {
                // The cast to Integer makes List.remove(Object) remove the value rather than the
                // element at that index.
                selectItemPositions.remove((Integer) currentPosition);
            } else {
                selectItemPositions.add(currentPosition);
            }
            //1 互斥item不能同已存在的position同时存在 ,2如果同时点击了互斥item 则更新位置为互斥可以
            if (mutexPosition == -1 || (!selectItemPositions.contains(mutexPosition) || selectItemPositions.size() <= 1)) {
                return;
            }
            // Example with mutexPosition 3: picks [0, 1], then tapping 3 gives [0, 1, 3]; index 0
            // holds 0, so the list becomes [3]. Tapping 1 then gives [3, 1]; index 0 holds 3, so 3
            // is dropped and [1] remains. The newest tap wins either way.
            if (mutexPosition == selectItemPositions.get(0)) {  //如果互斥选项下标在第一个位置  则只将互斥选项项移除
                selectItemPositions.remove((Integer) mutexPosition);
            } else {
                //选定互斥选项
                selectItemPositions.clear();
                selectItemPositions.add(mutexPosition);
            }
            // A refresh is needed because picks other than the tapped row may have changed, and
            // only the tapped row's box was flipped directly.
            adapter.notifyDataSetChanged();
        }
    }
}
