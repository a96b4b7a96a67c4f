/*
 * Holds the logged-in staff member's profile, the two server tokens and the work state. Only the
 * tokens, the contact phone and the avatar have setters, so those are the fields the app changes
 * in place; the rest stay as the server sent them.
 */
package com.belrimex.bean;

/**
 * Logged-in staff member, stored as JSON under LoginInfo. token and memberToken are set by the
 * login screen.
 */
public class UserInfo {

    /**
     * The two tokens belong to different servers, so each request has to carry the token of the
     * server it calls.
     */
    private String token; //token of the operations server
    private String memberToken; //token of the charging-client server
    private String account; //staff number
    private String realName;
    private String phone;
    private String tel; //contact phone
    private String idCardNo;
    private String headImg; //avatar file id
    private String idCardImgA;
    private String idCardImgB;
    private String electrImg; //electrician certificate file id
    private String workCompanyName;
    private String managerArea;
    private String workLevel;
    private String workState; //1 off work, 2 at work, 3 on duty

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMemberToken() {
        return memberToken;
    }

    public void setMemberToken(String memberToken) {
        this.memberToken = memberToken;
    }

    public String getAccount() {
        return account;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }

    public String getTel() {
        return tel;
    }

    /**
     * setTel and setHeadImg update this object only; the change lasts only once the object is
     * written again as JSON under LoginInfo.
     */
    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getIdCardImgA() {
        return idCardImgA;
    }

    public String getIdCardImgB() {
        return idCardImgB;
    }

    public String getElectrImg() {
        return electrImg;
    }

    public String getWorkCompanyName() {
        return workCompanyName;
    }

    public String getManagerArea() {
        return managerArea;
    }

    public String getWorkLevel() {
        return workLevel;
    }

    public String getWorkState() {
        return workState;
    }
}
