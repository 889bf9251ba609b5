/*
 * Holds one login record whose field names are the JSON keys: SdkPrefs.toJson turns the non-null
 * fields into the server login params and the stored record, and fromJson reads them back by the
 * same names, so renaming a field changes the key on both paths.
 */
package com.melrolor.sdk.api.bean;

/**
 * A QQ or WeChat login record, sent to the server's login and kept by SdkPrefs as JSON.
 */
public class UserLogin {
    private String openId;
    private String nickName;
    private String gender;
    private String country;
    private String province;
    private String avatar;
    private String unionid;
    private String accessToken;
    private String platform;
    /**
     * Compared with the exact string ysdk by SdkPrefs.isYsdkLogin.
     */
    private String source;
    /**
     * Set from ResUtil.getCurrentTime only after the server accepts the login; stored as a number
     * and read back with optLong.
     */
    private long loginTime;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
