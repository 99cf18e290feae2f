/*
 * Holds a fixed table of ten tappable TextViews and a remark EditText, each tagged with an Integer
 * from 10 to 20. Clicks on the ten text views are forwarded to one external listener, which can
 * read the tag from the clicked view. The caller can later fill that same field by passing the tag
 * to setData. clear empties every field, getRemark reads the trimmed remark, and setEditable
 * enables or disables the remark only.
 */
package com.drabenia.etang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenia.etang.R;

public class MedicineNoticeTable extends LinearLayout implements View.OnClickListener {

    /**
     * initView must run before initEvent, because initEvent registers listeners on the fields that
     * initView looks up.
     */
    public MedicineNoticeTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = (LinearLayout) View.inflate(context, R.layout.view_medicine_notice_table, this);
        initView();
        initEvent();
    }

    /**
     * The remark EditText is not registered here, so editing it never reaches the external click
     * listener.
     */
    private void initEvent() {
        tvBb.setOnClickListener(this);
        tvBm.setOnClickListener(this);
        tvBa.setOnClickListener(this);
        tvLb.setOnClickListener(this);
        tvLa.setOnClickListener(this);
        tvLm.setOnClickListener(this);
        tvDb.setOnClickListener(this);
        tvDm.setOnClickListener(this);
        tvDa.setOnClickListener(this);
        tvSb.setOnClickListener(this);
    }

    /**
     * The tags set here, 10 to 19 for the text views and 20 for the remark, are the same keys that
     * setData switches on. Changing one requires changing the other.
     */
    private void initView() {
        tvBb = (TextView) findViewById(R.id.tv_bb);
        tvBb.setTag(10);
        tvBm = (TextView) findViewById(R.id.tv_bm);
        tvBm.setTag(11);
        tvBa = (TextView) findViewById(R.id.tv_ba);
        tvBa.setTag(12);
        tvLb = (TextView) findViewById(R.id.tv_lb);
        tvLb.setTag(13);
        tvLm = (TextView) findViewById(R.id.tv_lm);
        tvLm.setTag(14);
        tvLa = (TextView) findViewById(R.id.tv_la);
        tvLa.setTag(15);
        tvDb = (TextView) findViewById(R.id.tv_db);
        tvDb.setTag(16);
        tvDm = (TextView) findViewById(R.id.tv_dm);
        tvDm.setTag(17);
        tvDa = (TextView) findViewById(R.id.tv_da);
        tvDa.setTag(18);
        tvSb = (TextView) findViewById(R.id.tv_sb);
        tvSb.setTag(19);
        etRemark = (EditText) findViewById(R.id.et_remark);
        etRemark.setTag(20);
    }

    private LinearLayout rootView;
    /**
     * Only setEditable changes this flag, and it affects only the remark's enabled state; the ten
     * text views stay clickable either way.
     */
    private boolean editable = true;

    public MedicineNoticeTable(Context context) {
        this(context, null);
    }

    /**
     * Writes text into the field whose tag matches, for example setData(15, "text") fills tvLa. A
     * tag outside 10 to 20 matches no case and changes nothing.
     */
    public void setData(int tag, String text) {
        switch (tag) {
            case 10:
                tvBb.setText(text);
                break;
            case 11:
                tvBm.setText(text);
                break;
            case 12:
                tvBa.setText(text);
                break;
            case 13:
                tvLb.setText(text);
                break;
            case 14:
                tvLm.setText(text);
                break;
            case 15:
                tvLa.setText(text);
                break;
            case 16:
                tvDb.setText(text);
                break;
            case 17:
                tvDm.setText(text);
                break;
            case 18:
                tvDa.setText(text);
                break;
            case 19:
                tvSb.setText(text);
                break;
            case 20:
                etRemark.setText(text);
                break;
        }
    }

    public void clear() {
        tvBb.setText(null);
        tvBm.setText(null);
        tvBa.setText(null);
        tvLb.setText(null);
        tvLm.setText(null);
        tvLa.setText(null);
        tvDb.setText(null);
        tvDm.setText(null);
        tvDa.setText(null);
        tvSb.setText(null);
        etRemark.setText(null);
    }

    private TextView tvBb;
    private TextView tvBm;
    private TextView tvBa;
    private TextView tvLb;
    private TextView tvLm;
    private TextView tvLa;
    private TextView tvDb;
    private TextView tvDm;
    private TextView tvDa;
    private TextView tvSb;
    private EditText etRemark;

    /**
     * Forwards the clicked view unchanged, so the listener can tell the fields apart by getTag().
     * Clicks are dropped while no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    /**
     * Leading and trailing whitespace is removed, so "  a b  " returns "a b" and a remark of only
     * spaces returns an empty string.
     */
    public String getRemark() {
        return etRemark.getText().toString().trim();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        etRemark.setEnabled(editable);
    }
}
