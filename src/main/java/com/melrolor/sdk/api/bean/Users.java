/*
 * Holds the user from the login answer's data. SdkPrefs.fromJson fills it by matching JSON keys to
 * these field names, so the snake_case names must stay as the server sends them. is_register is
 * read as a boolean and every other field as text, so a numeric id becomes a string. The same
 * names are the keys when the user is stored.
 */
package com.melrolor.sdk.api.bean;

/**
 * The user that the server's login answers with; SdkPrefs keeps it as JSON.
 */
public class Users {
    /**
     * Sent back as the RESULT_LOGIN message after a successful login.
     */
    private String user_id;
    private String nickname;
    private String headimgurl;
    private String game_url;
    private String source;
    /**
     * Read with optBoolean, so a missing key leaves false and the string true also counts.
     */
    private boolean is_register;
    private String unionid;
    private String sign;
    private String timestamp;
    private String verifytime;
    private String verifysign;
    private String idcard_status;
    private String idcard_force_verify;
    private String reg_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getGame_url() {
        return game_url;
    }

    public void setGame_url(String game_url) {
        this.game_url = game_url;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The accessor name does not follow bean naming, which does not matter to SdkPrefs because it
     * reads and writes the fields directly.
     */
    public boolean is_register() {
        return is_register;
    }

    public void setIs_register(boolean is_register) {
        this.is_register = is_register;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setVerifytime(String verifytime) {
        this.verifytime = verifytime;
    }

    public void setVerifysign(String verifysign) {
        this.verifysign = verifysign;
    }

    public void setIdcard_status(String idcard_status) {
        this.idcard_status = idcard_status;
    }

    public void setIdcard_force_verify(String idcard_force_verify) {
        this.idcard_force_verify = idcard_force_verify;
    }

    public void setReg_id(String reg_id) {
        this.reg_id = reg_id;
    }
}
