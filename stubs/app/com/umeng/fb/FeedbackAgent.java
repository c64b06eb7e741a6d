/*
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.FeedbackAgent (not served by any registry).
 * The conversation stays on the device, in the SharedPreferences file "umeng_fb" as a JSON array;
 * sync() has no server to talk to and does nothing.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackAgent {

    public static final String TYPE_USER_REPLY = "user_reply";
    public static final String TYPE_DEV_REPLY = "dev_reply";

    private static final String PREFERENCE_NAME = "umeng_fb";
    private static final String KEY_CONVERSATION = "conversation";

    private SharedPreferences mPreferences;

    public FeedbackAgent(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void sync() {
    }

    public List<Reply> getReplyList() {
        List<Reply> replies = new ArrayList<Reply>();
        JSONArray array = readConversation();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            replies.add(new Reply(item.optString("type"), item.optString("content")));
        }
        return replies;
    }

    public void addUserReply(String content) {
        JSONArray array = readConversation();
        try {
            JSONObject item = new JSONObject();
            item.put("type", TYPE_USER_REPLY);
            item.put("content", content);
            array.put(item);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mPreferences.edit().putString(KEY_CONVERSATION, array.toString()).commit();
    }

    private JSONArray readConversation() {
        try {
            return new JSONArray(mPreferences.getString(KEY_CONVERSATION, "[]"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Reply {
        public final String type;
        public final String content;

        Reply(String type, String content) {
            this.type = type;
            this.content = content;
        }
    }
}
