/*
 * Shows a ring-alert dialog with a title, a message and one confirm button. The constructor
 * inflates the layout and finds its views, so the chained setters can fill them in before the
 * dialog is shown. onCreate then sets that view as the dialog's content. The confirm button has no
 * action until setClickListener is called.
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabenia.etang.R;

public class ClockRingDialog extends BaseDialog {
    public TextView tv_title;
    public Button bt_confirm;
    public TextView tv_message ;
    private Context mContext;
    private View customView;
    private View.OnClickListener listener;

    public ClockRingDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        customView = LayoutInflater.from(mContext).inflate(R.layout.dialog_clock_ring, null);

        bt_confirm = (Button) customView.findViewById(R.id.dialog_confirm);
        tv_title = (TextView) customView.findViewById(R.id.tv_title);
        tv_message = (TextView) customView.findViewById(R.id.tv_content);
    }

    /**
     * Returns false for the back key without calling the superclass, so the dialog's default
     * back-key handling is skipped on key-down; other keys follow the normal path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(customView);
    }

    public ClockRingDialog setClickListener(View.OnClickListener listener) {
        this.listener = listener;
        // The listener replaces any earlier one on the button and does not dismiss the dialog, so
        // dismissing is left to the listener.
        bt_confirm.setOnClickListener(listener);
        return this;
    }

    public ClockRingDialog setMessage(String message) {
        tv_message.setText(message);
        return this;
    }

    public ClockRingDialog setTitle(String title) {
        tv_title.setText(title);
        return this;
    }
}
