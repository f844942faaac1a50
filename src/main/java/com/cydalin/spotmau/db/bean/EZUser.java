/*
 * Holds one row of the ez_user table as plain nullable fields with getters and setters. EZUserDao
 * builds it either through the full constructor or through the no-argument constructor followed by
 * the setters, and reads every field back through the getters when binding.
 */
package com.cydalin.spotmau.db.bean;

/**
 * A signed-in account kept on the phone; the password is stored encrypted when pwdStatus is "new".
 */
public class EZUser {

    /**
     * Primary key of the ez_user row. It stays null until the object is inserted, after which
     * EZUserDao writes the row id here.
     */
    private Long id;
    private String avatar;
    private String email;
    private String md5File;
    private String name;
    private String password;
    private String pwdStatus;
    private String phone;
    /**
     * This field and headerPerm use the Integer wrapper so they can be null, which EZUserDao
     * stores as SQL NULL rather than 0.
     */
    private Integer user_id;
    private String user_token;
    private Integer headerPerm;
    private String full_id;

    /**
     * Lets an empty object be created and then filled field by field through the setters, as
     * EZUserDao's in-place readEntity does.
     */
    public EZUser() {
    }

    /**
     * Parameter order is the column order of ez_user, and EZUserDao.readEntity passes values to it
     * by position. Several parameters share the type String, so reordering them would compile and
     * silently move values between fields.
     */
    public EZUser(Long id, String avatar, String email, String md5File, String name, String password, String pwdStatus, String phone, Integer user_id, String user_token, Integer headerPerm, String full_id) {
        this.id = id;
        this.avatar = avatar;
        this.email = email;
        this.md5File = md5File;
        this.name = name;
        this.password = password;
        this.pwdStatus = pwdStatus;
        this.phone = phone;
        this.user_id = user_id;
        this.user_token = user_token;
        this.headerPerm = headerPerm;
        this.full_id = full_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMd5File() {
        return md5File;
    }

    public void setMd5File(String md5File) {
        this.md5File = md5File;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPwdStatus() {
        return pwdStatus;
    }

    public void setPwdStatus(String pwdStatus) {
        this.pwdStatus = pwdStatus;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public Integer getHeaderPerm() {
        return headerPerm;
    }

    public void setHeaderPerm(Integer headerPerm) {
        this.headerPerm = headerPerm;
    }

    public String getFull_id() {
        return full_id;
    }

    public void setFull_id(String full_id) {
        this.full_id = full_id;
    }
}
