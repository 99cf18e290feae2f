package com.drabenia.etang.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Text of a dictation result {"ws":[{"cw":[{"w":"..."}, ...]}, ...]}: the first candidate word
     * of each segment, joined. Malformed JSON gives what was read so far.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray segments = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < segments.length(); i++) {
                JSONArray words = segments.getJSONObject(i).getJSONArray("cw");
                text.append(words.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
