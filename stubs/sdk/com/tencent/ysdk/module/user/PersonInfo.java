/*
 * Stand-in for YSDK's user info (see YSDKApi).
 */
package com.tencent.ysdk.module.user;

public class PersonInfo {
    public String openId;
    public String nickName;
    public String gender;
    public String country;
    public String province;
    public String pictureLarge;
    public String userId;

    @Override
    public String toString() {
        return "PersonInfo{openId=" + openId + ", nickName=" + nickName + ", userId=" + userId + "}";
    }
}
