// Stand-in for the Umeng social share SDK's share entity handed to listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
