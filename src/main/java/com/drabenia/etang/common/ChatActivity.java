/*
 * Chat screen with the care team or the consultant, keeping the user's own sent messages on the
 * device. initData reads the partner type and chat id, sets the title and partner line, and loads
 * the stored message list into an ArrayAdapter. Sending appends to that same list, saves it, and
 * refreshes the view.
 */
package com.drabenia.etang.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.util.ShowUtil;

import java.util.ArrayList;

/**
 * Conversation with the care team ("type" "team") or the consultant ("consultant"), whose chat id
 * comes as "userId" in the "bundle" extra (null while none is assigned). The chat service is not
 * part of this build, so the messages the user sends are only kept on the device, one list per
 * partner.
 */
public class ChatActivity extends BaseActivity {

    private TextView tvPartner;
    private ListView listView;
    private EditText etMessage;
    private TextView tvSend;

    private String userId;
    private String type;
    /**
     * The same list object sits behind mAdapter, so adding here and notifying updates the view.
     */
    private ArrayList<String> messages;
    private ArrayAdapter<String> mAdapter;

    @Override
    public int getLayoutView() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initView() {
        tvPartner = (TextView) findView(R.id.tv_partner);
        listView = (ListView) findView(R.id.listview);
        etMessage = (EditText) findView(R.id.et_message);
        tvSend = (TextView) findView(R.id.tv_send);
    }

    @Override
    protected void initEvent() {
        tvSend.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        userId = bundle.getString("userId");
        type = bundle.getString("type");
        // Any type other than "consultant" is titled as the care team.
        tvTitle.setText("consultant".equals(type)
                ? R.string.chat_consultant : R.string.chat_care_team);
        tvPartner.setText(TextUtils.isEmpty(userId)
                ? getString(R.string.chat_partner_none)
                : getString(R.string.chat_partner_id, userId));

        // Loads the saved list for this partner, or a new empty list on first use.
        messages = spm.get(messagesKey(), ArrayList.class, new ArrayList<String>());
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, messages);
        listView.setAdapter(mAdapter);
        // Scrolls to the newest message.
        listView.setSelection(messages.size() - 1);
    }

    private String messagesKey() {
        // One storage key per type and partner, for example type "team" and userId "42" give
        // "chat_messages_team_42"; a null userId becomes "null" in the key.
        return "chat_messages_" + type + "_" + userId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                String message = etMessage.getText().toString().trim();
                // Blank or whitespace-only input is refused with a toast and nothing is stored.
                if (TextUtils.isEmpty(message)) {
                    ShowUtil.showToast(getString(R.string.please_input));
                    break;
                }
                messages.add(message);
                // The whole list is saved again after each send.
                spm.set(messagesKey(), messages);
                mAdapter.notifyDataSetChanged();
                listView.setSelection(messages.size() - 1);
                // The input is cleared only after the message is stored and shown.
                etMessage.setText("");
                break;
        }
    }
}
