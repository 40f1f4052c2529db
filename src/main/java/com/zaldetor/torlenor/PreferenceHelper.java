/*
 * Provides named, typed settings on top of PreferenceStore, each under a fixed key and with a
 * default for when nothing is stored. Every call goes straight to PreferenceStore, so
 * PreferenceStore.init must have run before any method here is used. Each setter writes through at
 * once, and the next getter sees the new value. The party and bar lists keep their region, filter
 * and sort choices under separate keys, so changing one list never changes the other. Enum filters
 * are stored as integers taken from Resources and are turned back into enums through the same
 * Resources.
 */
package com.zaldetor.torlenor;

import android.content.res.Resources;

import com.zaldetor.torlenor.common.PreferenceStore;
import com.zaldetor.torlenor.main.enums.BarHomeCourt;
import com.zaldetor.torlenor.main.enums.BarType;
import com.zaldetor.torlenor.main.enums.PartyMemberLimit;
import com.zaldetor.torlenor.main.enums.PartyStatus;

/**
 * Typed access to the values kept in PreferenceStore. Filters are stored as their integer
 * resource values; when none is stored the enum's DEFAULT resource gives the value.
 */
public class PreferenceHelper {

    /**
     * Values already saved on a device are found only under these exact strings; renaming a key
     * makes its getter fall back to the default.
     */
    private static final String KEY_LOGIN_TOKEN = "login_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_MY_INFO = "my_info";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_USER_IMAGE = "user_image";
    private static final String KEY_USER_GRADE_IMAGE = "user_grade_image";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_CITY_LIST = "city_list";
    private static final String KEY_NEED_REFRESH_MAIN = "need_refresh_main";

    /**
     * Party list filter and sort keys, kept apart from the bar keys further down so that each list
     * keeps its own choices.
     */
    private static final String KEY_PARTY_REGION_ID = "filter_party_region_id";
    private static final String KEY_PARTY_REGION_NAME = "filter_party_region_name";
    private static final String KEY_PARTY_STATUS = "filter_party_status";
    private static final String KEY_PARTY_LIMIT = "filter_party_limit";
    private static final String KEY_PARTY_SORT_DATE_UP = "sort_party_date_up";
    private static final String KEY_PARTY_SORT_HOT_UP = "sort_party_hot_up";

    /**
     * Bar list filter and sort keys, the counterpart of the party keys above.
     */
    private static final String KEY_BAR_REGION_ID = "filter_bar_region_id";
    private static final String KEY_BAR_REGION_NAME = "filter_bar_region_name";
    private static final String KEY_BAR_TYPE = "filter_bar_type";
    private static final String KEY_BAR_HOME_COURT = "filter_bar_home_court";
    private static final String KEY_BAR_SORT_HOT_UP = "sort_bar_hot_up";

    // Read before the first location fix; the list rows parse these as numbers.
    private static final String DEF_COORDINATE = "0";

    public static String getLoginToken() {
        return PreferenceStore.getString(KEY_LOGIN_TOKEN, "");
    }

    public static void setLoginToken(String token) {
        PreferenceStore.putString(KEY_LOGIN_TOKEN, token);
    }

    /**
     * Returns 0 until setUserId has stored a value.
     */
    public static long getUserId() {
        return PreferenceStore.getLong(KEY_USER_ID, 0);
    }

    public static void setUserId(long userId) {
        PreferenceStore.putLong(KEY_USER_ID, userId);
    }

    public static String getMyInfo() {
        return PreferenceStore.getString(KEY_MY_INFO, "");
    }

    public static void setMyInfo(String myInfo) {
        PreferenceStore.putString(KEY_MY_INFO, myInfo);
    }

    public static String getMobile() {
        return PreferenceStore.getString(KEY_MOBILE, "");
    }

    public static void setUserImage(String url) {
        PreferenceStore.putString(KEY_USER_IMAGE, url);
    }

    public static void setUserGradeImage(String url) {
        PreferenceStore.putString(KEY_USER_GRADE_IMAGE, url);
    }

    /**
     * Coordinates are stored as text; before setLongitude or setLatitude has run, the getter
     * returns DEF_COORDINATE.
     */
    public static String getLongitude() {
        return PreferenceStore.getString(KEY_LONGITUDE, DEF_COORDINATE);
    }

    /**
     * String.valueOf keeps the double's decimal form, so 121.4737 is stored and read back as
     * "121.4737".
     */
    public static void setLongitude(double longitude) {
        PreferenceStore.putString(KEY_LONGITUDE, String.valueOf(longitude));
    }

    public static String getLatitude() {
        return PreferenceStore.getString(KEY_LATITUDE, DEF_COORDINATE);
    }

    public static void setLatitude(double latitude) {
        PreferenceStore.putString(KEY_LATITUDE, String.valueOf(latitude));
    }

    public static String getCityList() {
        return PreferenceStore.getString(KEY_CITY_LIST, "");
    }

    public static void setCityList(String cityList) {
        PreferenceStore.putString(KEY_CITY_LIST, cityList);
    }

    public static boolean isNeedRefreshMain() {
        return PreferenceStore.getBoolean(KEY_NEED_REFRESH_MAIN, false);
    }

    public static void setNeedRefreshMain(boolean needRefresh) {
        PreferenceStore.putBoolean(KEY_NEED_REFRESH_MAIN, needRefresh);
    }

    /**
     * Returns 0 while no party region has been stored.
     */
    public static long getPartyRegionId() {
        return PreferenceStore.getLong(KEY_PARTY_REGION_ID, 0);
    }

    public static void setPartyRegionId(long regionId) {
        PreferenceStore.putLong(KEY_PARTY_REGION_ID, regionId);
    }

    public static String getPartyRegionName() {
        return PreferenceStore.getString(KEY_PARTY_REGION_NAME, "");
    }

    public static void setPartyRegionName(String regionName) {
        PreferenceStore.putString(KEY_PARTY_REGION_NAME, regionName);
    }

    /**
     * The stored integer, or the DEFAULT resource's integer when nothing is stored, is turned back
     * into an enum by fromValue using the same Resources. A stored value therefore keeps its
     * meaning only while the resource integers stay the same.
     */
    public static PartyStatus getPartyStatus() {
        Resources res = PreferenceStore.getResources();
        int value = PreferenceStore.getInt(KEY_PARTY_STATUS, res.getInteger(PartyStatus.DEFAULT));
        return PartyStatus.fromValue(res, value);
    }

    /**
     * Stores the status's resource integer, which getPartyStatus maps back; a null status fails on
     * the getValue call.
     */
    public static void setPartyStatus(PartyStatus status) {
        PreferenceStore.putInt(KEY_PARTY_STATUS, status.getValue(PreferenceStore.getResources()));
    }

    public static PartyMemberLimit getPartyLimit() {
        Resources res = PreferenceStore.getResources();
        int value = PreferenceStore.getInt(KEY_PARTY_LIMIT, res.getInteger(PartyMemberLimit.DEFAULT));
        return PartyMemberLimit.fromValue(res, value);
    }

    public static void setPartyLimit(PartyMemberLimit limit) {
        PreferenceStore.putInt(KEY_PARTY_LIMIT, limit.getValue(PreferenceStore.getResources()));
    }

    /**
     * Both party sort flags read false until they are set.
     */
    public static boolean isPartyListSortDateUP() {
        return PreferenceStore.getBoolean(KEY_PARTY_SORT_DATE_UP, false);
    }

    public static void setPartyListSortDateUP(boolean up) {
        PreferenceStore.putBoolean(KEY_PARTY_SORT_DATE_UP, up);
    }

    public static boolean isPartySortHotUp() {
        return PreferenceStore.getBoolean(KEY_PARTY_SORT_HOT_UP, false);
    }

    public static void setPartySortHotUp(boolean up) {
        PreferenceStore.putBoolean(KEY_PARTY_SORT_HOT_UP, up);
    }

    public static long getBarRegionId() {
        return PreferenceStore.getLong(KEY_BAR_REGION_ID, 0);
    }

    public static void setBarRegionId(long regionId) {
        PreferenceStore.putLong(KEY_BAR_REGION_ID, regionId);
    }

    public static String getBarRegionName() {
        return PreferenceStore.getString(KEY_BAR_REGION_NAME, "");
    }

    public static void setBarRegionName(String regionName) {
        PreferenceStore.putString(KEY_BAR_REGION_NAME, regionName);
    }

    /**
     * Uses the same read-and-map steps as getPartyStatus, with BarType's DEFAULT resource as the
     * fallback.
     */
    public static BarType getBarType() {
        Resources res = PreferenceStore.getResources();
        int value = PreferenceStore.getInt(KEY_BAR_TYPE, res.getInteger(BarType.DEFAULT));
        return BarType.fromValue(res, value);
    }

    public static void setBarType(BarType type) {
        PreferenceStore.putInt(KEY_BAR_TYPE, type.getValue(PreferenceStore.getResources()));
    }

    public static BarHomeCourt getBarHomeCourt() {
        Resources res = PreferenceStore.getResources();
        int value = PreferenceStore.getInt(KEY_BAR_HOME_COURT, res.getInteger(BarHomeCourt.DEFAULT));
        return BarHomeCourt.fromValue(res, value);
    }

    /**
     * Stores the resource integer of the choice, in the form that getBarHomeCourt reads back.
     */
    public static void setBarHomeCourt(BarHomeCourt homeCourt) {
        PreferenceStore.putInt(KEY_BAR_HOME_COURT, homeCourt.getValue(PreferenceStore.getResources()));
    }

    /**
     * Reads false until setBarSortHotUp stores a value.
     */
    public static boolean isBarSortHotUp() {
        return PreferenceStore.getBoolean(KEY_BAR_SORT_HOT_UP, false);
    }

    public static void setBarSortHotUp(boolean up) {
        PreferenceStore.putBoolean(KEY_BAR_SORT_HOT_UP, up);
    }
}
