/*
 * Asks for one number in a dialog with cancel and confirm buttons. Confirm trims the text and
 * parses it as a float. If the value is from 1000 to 99999 inclusive, it goes to the
 * OnValueSelectedListener and the dialog closes. Empty or out-of-range input shows a toast and
 * keeps the dialog open, and cancel only closes it.
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.drabenia.etang.R;
import com.drabenia.etang.interfaces.OnValueSelectedListener;
import com.drabenia.etang.util.ShowUtil;

public class InputDialog extends BaseDialog {
    public InputDialog(Context context) {
        super(context);
    }

    public InputDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        OnValueSelectedListener onValueSelectedListener;


        public Builder(Context context) {
            this.context = context;
        }


        public Builder setOnValueSelectedListener(OnValueSelectedListener onValueSelectedListener) {
            this.onValueSelectedListener = onValueSelectedListener;
            return this;
        }


        public InputDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final InputDialog dialog = new InputDialog(context, R.style.Theme_AlertBox_Dialog);

            View layout = inflater.inflate(R.layout.dialog_input, null);
            final EditText editText = (EditText) layout.findViewById(R.id.et_input);
            Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
            Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed first, so input made only of spaces counts as empty and
                    // shows the first toast.
                    if (editText.getText().toString().trim().length() <= 0) {
                        ShowUtil.showToast(context, context.getString(R.string.please_input_target_value));
                    } else {
                        float v1 = Float.parseFloat(editText.getText().toString().trim());
                        // Both ends are allowed: 1000 and 99999 pass, while 999.5 and 100000 show
                        // the toast and return without closing.
                        if (v1 < 1000 || v1 > 99999) {
                            ShowUtil.showToast(context, context.getString(R.string.please_input_good_value));
                            return;
                        }
                        // The listener gets the value before the dialog closes; with no listener
                        // set, a valid value just closes the dialog.
                        if (onValueSelectedListener != null) {
                            onValueSelectedListener.onValueSelested(v1);
                        }
                        dialog.dismiss();
                    }
                }
            });
            // Outside touches do not close this dialog, so input ends through one of the two
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
