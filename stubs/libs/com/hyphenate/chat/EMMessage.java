// Stand-in for Hyphenate EMMessage: only its ChatType enum, which the app passes in a Bundle to name a one-to-one chat.
package com.hyphenate.chat;

public class EMMessage {
    private EMMessage() {
    }

    public enum ChatType {
        Chat
    }
}
