/*
 * Holds the server endpoint URLs, helpers that read the server's JSON replies and Volley errors,
 * and two static lists shared across the whole process. Every URL is built once, when the class
 * loads, from a base URL. The province/city/region tree is built from a JSON string stored in
 * preferences. initRegions must run before getProvinces or getRegionAddress return anything.
 * mPartyList is a public list that callers fill, and updatePartyStatus changes its entries in
 * place.
 */
package com.zaldetor.torlenor.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.login.LoginActivity;
import com.zaldetor.torlenor.main.model.Party;
import com.zaldetor.torlenor.main.model.Province;
import com.zaldetor.torlenor.main.model.ProvinceCity;
import com.zaldetor.torlenor.main.model.Region;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpApi {
    /**
     * Reads the system property torlenor.baseUrl and otherwise uses the default. Because the URL
     * constants below are joined at class initialisation, setting the property after the class has
     * loaded has no effect on them.
     */
    private static final String BASE_URL = System.getProperty("torlenor.baseUrl",
            "https://www.partyhub.example/service");

    public static final String HEADER_X_AUTH_TOKEN = "x-auth-token";

    public static final String KEY_CONTENT = "content";

    public static final String URL_USER_REGISTER = BASE_URL + "/api/userRegister";
    public static final String URL_USER_LOGIN = BASE_URL + "/api/i/userLogin";
    public static final String URL_USER_LOGOUT = BASE_URL + "/api/userLogout";
    public static final String URL_RESET_PASSWORD = BASE_URL + "/api/resetPassword";
    public static final String URL_REQUEST_SMS = BASE_URL + "/api/requestSMS";
    public static final String URL_GET_MYINFO = BASE_URL + "/api/i/getMyInfo";
    public static final String URL_GET_USER_INFO = BASE_URL + "/api/i/getUserInfo";
    public static final String URL_UPDATE_MYHOBBY = BASE_URL + "/api/i/updateMyHobby";
    public static final String URL_UPDATE_MYINFO = BASE_URL + "/api/i/updateMyInfo";
    public static final String URL_GET_BAR_LIST = BASE_URL + "/api/getBarList";
    /**
     * Ends with a slash, so a caller appends the bar id directly as the last path segment;
     * URL_GET_PARTY_INFO works the same way.
     */
    public static final String URL_GET_BARINFO = BASE_URL + "/api/getBarInfo/";
    public static final String URL_SEND_FEEDBACK = BASE_URL + "/api/i/sendFeedback";
    public static final String URL_GET_PERSONAL_CENTER = BASE_URL + "/api/i/getPersonalCenter";
    public static final String URL_GET_MESSAGE_LIST = BASE_URL + "/api/i/getMessageList";
    public static final String URL_CLEAR_MESSAGE = BASE_URL + "/api/i/clearMessage";
    public static final String URL_DELETE_MESSAGE = BASE_URL + "/api/i/deleteMessage";
    public static final String URL_GET_CITY_LIST = BASE_URL + "/api/getCityList";
    public static final String URL_GET_INDUSTRY_LIST = BASE_URL + "/api/getIndustryList";
    public static final String URL_GET_NEAR_PARTY_LIST = BASE_URL + "/api/getNearPartyList";
    public static final String URL_GET_PARTY_LIST = BASE_URL + "/api/getPartyList";
    public static final String URL_GET_RECOMMEND_PARTY_LIST = BASE_URL + "/api/i/getRecommandedPartyList";
    public static final String URL_SUBMIT_COORDINATE = BASE_URL + "/api/i/submitCoordinate";
    public static final String URL_SEARCH_BAR = BASE_URL + "/api/searchBar";
    public static final String URL_GET_BAR_PARTY_LIST = BASE_URL + "/api/getBarPartyList";
    public static final String URL_GET_FRIEND_LIST = BASE_URL + "/api/i/getFriendList";
    public static final String URL_GET_COLLECT_LIST = BASE_URL + "/api/i/getCollectedList";
    public static final String URL_COLLECT_BAR = BASE_URL + "/api/i/collectBar";
    public static final String URL_COLLECT_PARTY = BASE_URL + "/api/i/collectParty";
    public static final String URL_CANCEL_COLLECT_BAR = BASE_URL + "/api/i/cancelCollectedBar";
    public static final String URL_CANCEL_COLLECT_PARTY = BASE_URL + "/api/i/cancelCollectedParty";
    public static final String URL_FRIEND_ACTION = BASE_URL + "/api/i/friendAction";
    public static final String URL_ADD_COMMENT = BASE_URL + "/api/i/addComment";
    public static final String URL_GET_COLLECT_BAR_LIST = BASE_URL + "/api/i/getCollectedBarList";
    public static final String URL_GET_PARTY_COMMENT_LIST = BASE_URL + "/api/getPartyCommentList";
    public static final String URL_GET_COLLECT_PARTY_LIST = BASE_URL
            + "/api/i/getCollectedPartyList";
    public static final String URL_CREATE_PARTY = BASE_URL + "/api/i/createParty";
    public static final String URL_REQUEST_IDENTITY_VERIFY = BASE_URL
            + "/api/i/requestIdentityVerify";
    public static final String URL_GET_MY_IDENTITY = BASE_URL + "/api/i/getMyIdentity";
    public static final String URL_UPLOAD_PERSONAL_IMAGE = BASE_URL + "/api/i/uploadPersonalImage";
    public static final String URL_GET_USER_CREATED_PARTY_LIST = BASE_URL
            + "/api/i/getUserCreatedPartyList";
    public static final String URL_GET_USER_JOINED_PARTY_LIST = BASE_URL
            + "/api/i/getUserJoinedPartyList";
    public static final String URL_GET_USER_BOOKED_PARTY_LIST = BASE_URL
            + "/api/i/getUserBookedPartyList";
    public static final String URL_I_GET_PARTY_COMMENT_LIST = BASE_URL + "/api/i/getPartyCommentList";
    public static final String URL_BOOK_PARTY = BASE_URL + "/api/i/bookParty";
    public static final String URL_JOIN_PARTY_PERMIT = BASE_URL + "/api/i/joinPartyPermit";
    public static final String URL_GET_USER_RECENT_JOINED_PARTY_LIST = BASE_URL
            + "/api/i/getUserRecentJoinedPartyList";
    public static final String URL_GET_USER_RECENT_CREATED_PARTY_LIST = BASE_URL
            + "/api/i/getUserRecentCreatedPartyList";
    public static final String URL_GET_SYSTEM_MESSAGE = BASE_URL + "/api/i/getSystemMessage";
    public static final String URL_REQUEST_FRIEND = BASE_URL + "/api/i/requestFriend";
    public static final String URL_GET_FRIEND_MESSAGE = BASE_URL + "/api/i/getFriendRequestMessage";
    public static final String URL_GET_PARTY_INFO = BASE_URL + "/api/getPartyInfo/";
    public static final String URL_CANCEL_BOOK_PARTY = BASE_URL + "/api/i/cancelBookedParty";
    public static final String URL_CANCEL_PARTY = BASE_URL + "/api/i/cancelParty";
    public static final String URL_START_PARTY = BASE_URL + "/api/i/startParty";
    public static final String URL_GET_PARTY_MEMBER_LIST = BASE_URL + "/api/getPartyMemberList";
    public static final String URL_KICK_OUT_PARTY = BASE_URL + "/api/i/kickoutParty";
    public static final String URL_ADD_PARTY_COMMENT = BASE_URL + "/api/i/addPartyComment";
    public static final String URL_GET_CONSECUTIVE_DAYS_SURPRISE = BASE_URL
            + "/api/i/getConsecutiveDaysSurprise";
    public static final String URL_GET_SURPRISE = BASE_URL + "/api/i/getSurprise";
    public static final String URL_TOAST_PARTY = BASE_URL + "/api/i/toastParty";
    public static final String URL_GET_PARTY_MANAGE_LIST = BASE_URL + "/api/i/getPartyManageList";
    public static final String URL_CHANGE_TO_PASSER = BASE_URL + "/api/i/changeToPasser";
    public static final String URL_GET_PARTY_MESSAGE = BASE_URL + "/api/i/getPartyMessage";
    public static final String URL_REQUEST_QUIT_PARTY = BASE_URL + "/api/i/requestQuitParty";
    public static final String URL_GET_PARTY_MEMBER_IDENTITY_LIST = BASE_URL
            + "/api/i/getPartyMemberIdentityList";
    public static final String URL_RULE_PAGE = BASE_URL + "/info/rule.html";
    public static final String URL_GUIDE_PAGE = BASE_URL + "/info/guide.html";
    public static final String URL_INSTRUCTION_PAGE = BASE_URL + "/info/instruction.html";
    /**
     * Ends with the query key, so the party id is appended as its value.
     */
    public static final String URL_PARTY_DETAIL_PAGE = BASE_URL + "/h5/party-detail.html?partyId=";

    /**
     * Filled only by initRegions and read by getProvinces and getRegionAddress; it stays empty
     * until a non-empty city list has been stored and parsed.
     */
    private static List<Province> provinces = new ArrayList<Province>();
    public static List<Party> mPartyList = new ArrayList<Party>();

    /**
     * On malformed input the exception is printed and null is returned, so callers must check for
     * null before passing the result to parseResonse, which dereferences it.
     */
    public static JSONObject toJSONObject(String response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns true only when ret is 1. ret 0 shows the content text as a toast. Because optInt
     * yields 0 when ret is missing or not a number, a reply without ret also takes the toast
     * branch, and optString yields an empty string if content is absent. Any other value, such as
     * 2 or -1, opens LoginActivity.
     */
    public static boolean parseResonse(Context context, JSONObject json) {
        boolean result = false;
        int ret = json.optInt("ret");
        switch (ret) {
            case 0:
                String content = json.optString("content");
                AndroidUtils.showShortToast(context, content);
                break;
            case 1:
                result = true;
                break;
            default:
                context.startActivity(new Intent(context, LoginActivity.class));
                break;
        }
        return result;
    }

    /**
     * Acts only on HTTP 401. Errors with no networkResponse, such as timeouts with no reply, and
     * every other status code are ignored. On 401 the stored token is cleared first, so later
     * requests don't resend it, and then the login screen is opened.
     */
    public static void parseError(Activity context, VolleyError error) {
        if (error != null && (error.networkResponse != null)) {
            switch (error.networkResponse.statusCode) {
                case 401:
                    PreferenceHelper.setLoginToken(null);
                    AndroidUtils.showShortToast(context, "Token已过期，请重新登录");
                    context.startActivity(new Intent(context, LoginActivity.class));
                    // The current activity is finished so the user can't go back to it without
                    // logging in. The one exception is an activity whose simple class name is
                    // exactly MainActivity, which is kept under the login screen.
                    if (!context.getClass().getSimpleName().equals("MainActivity"))
                        context.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 初始化地区
     */
    public static void initRegions() {
        try {
            // If the stored string is null or empty, the existing provinces are left as they are.
            // The list is cleared only when new text exists, so a reload replaces the entries
            // instead of appending to them.
            final String regionStr = PreferenceHelper.getCityList();
            if (!TextUtils.isEmpty(regionStr)) {
                provinces.clear();
                // If the text is not a valid JSON array, this throws after the clear, and
                // provinces is left empty.
                final JSONArray jsonProvinces = new JSONArray(regionStr);
                final int count = jsonProvinces.length();
                for (int i = 0; i < count; ++i) {
                    final Province prov = Province.create(jsonProvinces.optJSONObject(i));
                    provinces.add(prov);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<Province> getProvinces() {
        return provinces;
    }

    // 根据地区Id查找地址名
    public static String getRegionAddress(long regionId) {
        String address = null;
        for (Province prov : provinces) {
            List<ProvinceCity> cities = new ArrayList<ProvinceCity>();
            cities.addAll(prov.getCities());
            for (ProvinceCity city : cities) {
                List<Region> regions = city.getRegions();
                for (Region reg : regions) {
                    if (reg.getRegionId() == regionId) {
                        address = prov.getProvinceName() + " " + reg.getRegionName();
                        return address;
                    }
                }
            }
        }
        return address;
    }

    /**
     * 更新Party信息的状态
     */
    public static void updatePartyStatus(long id, int myStatus) {
        // Only the first party with a matching id is updated; if no party has that id, nothing
        // changes.
        for (Party p : mPartyList) {
            if (p.getId() == id) {
                p.setStatus(myStatus);
                break;
            }
        }
    }
}
