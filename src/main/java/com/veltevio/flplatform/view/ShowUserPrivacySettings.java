/*
 * Holds the consent overlay's title, text, two optional link ranges into mTextTip with their URLs
 * (-1 meaning unset), and the key under which agreement is stored.
 */
package com.veltevio.flplatform.view;

public class ShowUserPrivacySettings {
	public boolean mIsShowOnAppStart = false;
	public String mTitle = "温馨提示";
	public String mTextTip = "";

	public int start1 = -1;
	public int end1 = -1;
	public int start2 = -1;
	public int end2 = -1;

	public String mUrl1 = "";
	public String mUrl2 = "";
	
	
	public static final String USER_AGREE_PROTO = "USER_AGREE_PROTO";


}
