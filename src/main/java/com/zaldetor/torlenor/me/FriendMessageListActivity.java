package com.zaldetor.torlenor.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.model.FriendMessage;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendMessageListActivity extends UmengActivity {
    private static final String TAG = FriendMessageListActivity.class.getSimpleName();
    
    private ListView mListView;
    private MessageListAdapter mListAdapter;
    
    private List<FriendMessage> mMessageList = new ArrayList<FriendMessage>();
    
    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
        ((TextView)this.findViewById(R.id.title)).setText("熟人请求");
        
        mListView = (ListView)findViewById(R.id.message_list);
        mListView.setEmptyView(findViewById(R.id.empty_view));
        mListAdapter = new MessageListAdapter(this);
        mListView.setAdapter(mListAdapter);
        
        doGetFriendMessage();
    }
    
    private void doFriendAction(final long friendId, final long action) {
        StringRequest request = new StringRequest(Request.Method.POST, HttpApi.URL_FRIEND_ACTION, 
                new Response.Listener<String>() {
            public void onResponse(String response) {
                cancelProgressDialog();
                Logger.d(TAG, "==========doFriendAction response = "
                        + response.toString());
                JSONObject resp = HttpApi.toJSONObject(response);
                if (resp == null){
                    return;
                }
                if (HttpApi.parseResonse(FriendMessageListActivity.this, resp)) {
                    doGetFriendMessage();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                Logger.d(TAG, "Error : " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                return headers;
            }
            
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("friendId", String.valueOf(friendId));
                map.put("action", String.valueOf(action));
                return map;
            }
        };
        request.setTag(TAG);
        MyVolley.add(request);
        showProgressDialog();
    }

    private void doGetFriendMessage() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, HttpApi.URL_GET_FRIEND_MESSAGE, 
                null,
                new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                cancelProgressDialog();
                Logger.d(TAG, "==========doGetFriendMessage response = "
                        + response.toString());
                if (!HttpApi.parseResonse(FriendMessageListActivity.this, response)){
                    return;
                }
                mMessageList.clear();
                JSONArray array = response.optJSONArray("content");
                final int N = array.length();
                for (int i = 0; i < N; i++){
                    mMessageList.add(FriendMessage.create(array.optJSONObject(i)));
                }
                mListAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                return headers;
            }
        };
        request.setTag(TAG);
        MyVolley.add(request);
        showProgressDialog();
    }
    
    private void showClearDialog(){
        new AlertDialog.Builder(this)
        .setTitle("提示")
        .setMessage("确认清空派对通知吗？")
        .setPositiveButton("清空", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                doClearMessage();
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
        .show();
    }

    private void doClearMessage() {
        StringRequest request = new StringRequest(Request.Method.POST, HttpApi.URL_CLEAR_MESSAGE, 
                new Response.Listener<String>() {
            public void onResponse(String response) {
                cancelProgressDialog();
                Logger.d(TAG, "==========doClearMessage response = "
                        + response.toString());
                JSONObject resp = HttpApi.toJSONObject(response);
                if (resp == null){
                    return;
                }
                if (HttpApi.parseResonse(FriendMessageListActivity.this, resp)) {
                    doGetFriendMessage();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                Logger.d(TAG, "Error : " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                return headers;
            }
            
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", String.valueOf(3));
                return map;
            }
        };
        request.setTag(TAG);
        MyVolley.add(request);
        showProgressDialog();
    }

    private ProgressDialog mProgressDialog;
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, "正在加载数据，请稍后...", true, false);
        }
    }

    private void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyVolley.cancelAll(TAG);
        cancelProgressDialog();
    }
    
    private class MessageListAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        
        public MessageListAdapter(Context c){
            mInflater = LayoutInflater.from(c);
        }
        
        @Override
        public int getCount() {
            return mMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = mInflater.inflate(R.layout.friend_message_list_item_view, parent, false);
            }
            final FriendMessage message = mMessageList.get(position);
            
            final ImageView iconView = (ImageView)convertView.findViewById(R.id.user_icon);
            MyVolley.displayUserIcon(iconView, message.getFriendImage());
            
            TextView titleView = (TextView)convertView.findViewById(R.id.title);
            titleView.setText(message.getFriendName());
            
            TextView contentView = (TextView)convertView.findViewById(R.id.content);
            contentView.setText(message.getMessage());
            
            convertView.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    doFriendAction(message.getFriendId(), 2);
                }
            });
            
            convertView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    doFriendAction(message.getFriendId(), 3);
                }
            });
            
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteDialog(message.getId());
				}
			});
            
            return convertView;
        }
    }
    
    private void showDeleteDialog(final long msgId){
        new AlertDialog.Builder(this)
        .setTitle("提示")
        .setMessage("确认删除此熟人请求吗？")
        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                doDeleteMessage(msgId);
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
        .show();
    }
    
    private void doDeleteMessage(final long msgId) {
        StringRequest request = new StringRequest(Request.Method.POST, HttpApi.URL_DELETE_MESSAGE, 
                new Response.Listener<String>() {
            public void onResponse(String response) {
                cancelProgressDialog();
                Logger.d(TAG, "==========doDeleteMessage response = "
                        + response.toString());
                JSONObject resp = HttpApi.toJSONObject(response);
                if (resp == null){
                    return;
                }
                if (HttpApi.parseResonse(FriendMessageListActivity.this, resp)) {
                    doGetFriendMessage();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                Logger.d(TAG, "Error : " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                return headers;
            }
            
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("msgId", String.valueOf(msgId));
                return map;
            }
        };
        request.setTag(TAG);
        MyVolley.add(request);
        showProgressDialog();
    }
}
