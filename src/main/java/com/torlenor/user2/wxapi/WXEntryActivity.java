/*
 * Reuses the Umeng WeChat callback activity unchanged, adding no behaviour of its own.
 */
package com.torlenor.user2.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

}
