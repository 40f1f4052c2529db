package com.zaldetor.torlenor.me;

import android.os.Bundle;

import com.zaldetor.torlenor.api.HttpApi;

import org.json.JSONObject;

/**
 * The system messages: the party message list with its own title, address and clear type; a message opens nothing.
 */
public class SystemMessageListActivity extends PartyMessageListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mName = "系统通知";
        mUrl = HttpApi.URL_GET_SYSTEM_MESSAGE;
        mType = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onMessageClick(JSONObject message) {
    }

    @Override
    protected String getTag() {
        return SystemMessageListActivity.class.getSimpleName();
    }
}
