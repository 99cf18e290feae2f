/*
 * Builder gathers a title, the strings, an optional disabled position and a click listener, and
 * create() turns them into a themed dialog holding a ListView. The ListView is fed by the
 * Builder's own anonymous adapter, which reads datas and disableItem from the Builder each time
 * the list asks for a count or a row. create() also sizes the list by item count and hides the
 * title and its divider line when no title is set. A tap on an enabled row dismisses the dialog,
 * then calls the item listener with that row's view.
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.util.Quicker;

import java.util.List;

/**
 * Dialog listing strings, one of which is picked with a tap. The tap closes the dialog and hands
 * the tapped TextView to the item listener, so the listener reads the choice from its text.
 */
public class SingleSelectDialog extends BaseDialog {
    public SingleSelectDialog(Context context) {
        super(context);
    }

    public SingleSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String titleText;
        private List<String> datas;
        private View.OnClickListener onItemClickListener;
        /**
         * -1 means every item can be picked. The disabled item is drawn grey and ignores taps.
         */
        private int disableItem = -1;

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // With no data set the count is 0, so the list shows empty instead of failing in
                // the methods below.
                return datas != null ? datas.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return datas.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean isEnabled(int position) {
                // ListView does not deliver taps on rows reported as disabled. -1 matches no
                // position, so every row is enabled. Example: with disableItem 2 and three
                // strings, only the third row ignores taps.
                return position != disableItem;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row is the TextView itself, which is what the item listener receives.
                TextView tvContent = (TextView) (convertView == null ? View.inflate(context, R.layout.view_single_select_dialog_item, null) : convertView);
                // The row's text is the string the listener later reads back.
                tvContent.setText(datas.get(position));
                // The colour is set on every bind, because a recycled row may last have shown the
                // grey disabled item.
                tvContent.setTextColor(context.getResources().getColor(isEnabled(position) ? R.color.color_black_383F42 : R.color.color_gray_B5BEC9));
                return tvContent;
            }
        };

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setDatas(List<String> datas) {
            this.datas = datas;
            return this;
        }

        public Builder setOnItemClickListener(View.OnClickListener listener) {
            this.onItemClickListener = listener;
            return this;
        }

        public Builder setDisableItem(int position) {
            this.disableItem = position;
            return this;
        }

        /**
         * Each call builds a new dialog and layout, but all of them share this Builder's single
         * adapter.
         */
        public SingleSelectDialog create() {
            final SingleSelectDialog dialog = new SingleSelectDialog(context, R.style.Theme_AlertBox_Dialog);
            View layout = View.inflate(context, R.layout.dialog_single_select, null);
            TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
            View v_title_line = layout.findViewById(R.id.v_title_line);
            ListView listView = (ListView) layout.findViewById(R.id.listview);
            // Five or more rows get a fixed 220dp height so the list scrolls; fewer rows wrap
            // their content.
            LinearLayout.LayoutParams linearParams;
            // Example: four strings give a wrapped list, and five or more give the 220dp scrolling
            // one.
            if (datas != null && datas.size() >= 5) {
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Quicker.dp2px(context, 220));
            } else {
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            listView.setLayoutParams(linearParams);
            // The adapter is attached here, after sizing, so the list never lays out with its
            // default params.
            listView.setAdapter(adapter);
            if (TextUtils.isEmpty(titleText)) {
                tv_title.setVisibility(View.GONE);
                v_title_line.setVisibility(View.GONE);
            } else {
                tv_title.setVisibility(View.VISIBLE);
                v_title_line.setVisibility(View.VISIBLE);
                tv_title.setText(titleText);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is dismissed before the caller's listener runs.
                    dialog.dismiss();
                    if (onItemClickListener != null) {
                        // Only the row view is passed, not its position, so the listener tells
                        // choices apart by their text.
                        onItemClickListener.onClick(view);
                    }
                }
            });
            // A tap outside closes the dialog without calling the item listener.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
