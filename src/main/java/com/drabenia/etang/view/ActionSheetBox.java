/*
 * Builds a bottom-anchored action sheet dialog with a title, a list of text buttons and a cancel
 * button. Callers configure a Builder with a title, items and a listener, then call create(),
 * which inflates the layout, binds the shared adapter and remembers the dialog so item clicks can
 * pass it to OnItemClickListener. Once attached, the dialog sizes itself to the display width
 * minus 20 pixels.
 */
package com.drabenia.etang.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.util.Quicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActionSheetBox extends Dialog {

    public ActionSheetBox(Context context, int theme) {
        super(context, theme);
    }

    public ActionSheetBox(Context context) {
        super(context);
    }


    public static class Builder {
        /**
         * Backs the adapter; setItems replaces its contents in place, so the same list object
         * stays bound.
         */
        private List<String> listForAdaptor = new ArrayList<String>();
        private BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return listForAdaptor.size();
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0; clicks are routed by position, not id.
                return 0;
            }

            @Override
            public String getItem(int position) {
                return listForAdaptor.get(position);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rows are plain Buttons built in code, 50dp tall with a transparent background; a
                // recycled row keeps this styling and only gets new text and a new listener.
                if (convertView == null) {
                    Button btn = new Button(context);
                    convertView = btn;
                    ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Quicker.
                            dp2px(context, 50));
                    btn.setLayoutParams(layoutParams);

                    btn.setBackgroundColor(0);
                    btn.setTextColor(context.getResources().getColor(R.color.color_blue_50A7F4));
                    btn.setTextSize(16F);
                    btn.setGravity(Gravity.CENTER);
                    btn.setPadding(0, 0, 0, 0);
                    btn.setFocusable(false);
                    btn.setFocusableInTouchMode(false);
                }
                // 复用的按钮也要对应当前位置
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The listener and dialog are read at click time, so a listener set after
                        // create() still fires; the sheet is not dismissed here, and the listener
                        // gets the dialog so it can do so.
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(position, dialog);
                        }
                    }
                });
                ((Button) convertView).setText(getItem(position));
                return convertView;
            }
        };

        private OnItemClickListener onItemClickListener;

        /**
         * @param onItemClickListener the onItemClickListener to set
         */
        public Builder setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        private ListView listView;
        private TextView textViewTitle;
        private Button buttonCancel;
        private Context context;
        private String title;
        private boolean titleDisabled;
        /**
         * The most recent dialog from create(); the adapter's click handler passes it on.
         */
        private Dialog dialog;

        public Builder(Context context) {
            this.context = context;

        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;

        }

        public Builder setTitleDisabled(boolean disabled) {
            this.titleDisabled = disabled;
            return this;

        }


        /**
         * Passing null throws from Arrays.asList; an empty array gives a sheet with only the title
         * and the cancel button.
         */
        public Builder setItems(String[] items) {
            listForAdaptor.clear();
            listForAdaptor.addAll(Arrays.asList(items));
            return this;
        }

        public ActionSheetBox create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            final ActionSheetBox dialog =
                    new ActionSheetBox(context, R.style.Theme_ActionSheetDialog);

            // The lookups below depend on the layout's shape: child 0 is a group holding the title
            // TextView then the ListView, and child 1 is the cancel button; reordering the XML
            // breaks these casts.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_action_sheet_box, null);
            dialog.addContentView(layout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            ViewGroup viewGroup = (ViewGroup) (layout.getChildAt(0));
            textViewTitle = (TextView) viewGroup.getChildAt(0);
            listView = (ListView) viewGroup.getChildAt(1);

            buttonCancel = (Button) layout.getChildAt(1);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Anchors the window to the bottom of the screen, the action-sheet position.
            dialog.getWindow().setGravity(Gravity.BOTTOM);


            textViewTitle.setText(title);
            // The adapter field is shared, so calling create() twice binds both dialogs to the
            // same items.
            listView.setAdapter(adapter);
            this.dialog = dialog;

            dialog.setCanceledOnTouchOutside(true);
            // GONE removes the title row's space as well as its text.
            if (titleDisabled) textViewTitle.setVisibility(View.GONE);
            return dialog;
        }
    }


    /**
     * position is the row index in the order passed to setItems.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, DialogInterface dialog);
    }

    /**
     * Widens the window after attachment, when the window and its display are available: a
     * 1080-pixel-wide display gives a 1060-pixel dialog. The 20 is raw pixels, not dp.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        int dialogW = d.getWidth();
        p.width = dialogW - 20;
        getWindow().setAttributes(p);
    }


}
