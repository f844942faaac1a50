/*
 * One lock history entry: action and message, lock and app user ids, user name and avatar, time
 * strings, a level, and free-form params and a data map. getMsg appends the lock user id to the
 * message in a fixed three-digit form.
 */
package com.cydalin.spotmau.dev.door.bean;

import java.io.Serializable;
import java.util.HashMap;

public class DoorlockRecord implements Serializable{
    public String id;
    public String action;
    public String msg;
    public int lock_user_id;
    public int user_id;
    public String username;
    public String user_avatar;
    public String md5_file;
    public String ctime;
    public String go;
    public int level;
    public Object params;
    public HashMap<String, Object> data;
    public String title;
    //头部显示的时间
    public String headTime;

    //用户 昵称
    public String lock_nickname;
    //用户 头像
    public String lock_avatar;

    @Override
    public String toString() {
        return "DoorlockRecord{" +
                "id='" + id + '\'' +
                ", action='" + action + '\'' +
                ", msg='" + msg + '\'' +
                ", lock_user_id=" + lock_user_id +
                ", user_id=" + user_id +
                ", username='" + username + '\'' +
                ", user_avatar='" + user_avatar + '\'' +
                ", md5_file='" + md5_file + '\'' +
                ", ctime='" + ctime + '\'' +
                ", go='" + go + '\'' +
                ", level=" + level +
                ", params=" + params +
                ", data=" + data +
                ", lock_nickname=" + lock_nickname +
                '}';
    }

    /**
     * Pads lock_user_id to three digits: 7 gives "007", 42 gives "042", 123 stays "123". A
     * negative id also takes the first branch, so -5 gives "00-5", and a null msg prints as "null
     * (ID:007)".
     */
    public String getMsg() {
        String targetStr = lock_user_id+"";
        if (lock_user_id < 10){
            targetStr = "00" + lock_user_id;
        }else if (lock_user_id<100){
            targetStr = "0" + lock_user_id;
        }
        return msg + " (ID:" + targetStr + ")";
    }
}
