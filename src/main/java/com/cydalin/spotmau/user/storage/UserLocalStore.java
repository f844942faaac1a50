/*
 * Stores the signed-in user in the local database through a DAO and converts between UserInfo and
 * the EZUser entity. loadUser returns the row with the highest id. saveUser inserts or replaces by
 * id, updateUser rewrites an existing row, and clearUsers deletes all rows. The password is
 * encrypted with DesUtils on the way in, and it is decrypted on the way out only when the row's
 * pwdStatus is "new".
 */
package com.cydalin.spotmau.user.storage;

import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.DesUtils;
import com.cydalin.spotmau.db.DatabaseManager;
import com.cydalin.spotmau.db.bean.EZUser;
import com.cydalin.spotmau.db.bean.EZUserDao;
import com.cydalin.spotmau.user.bean.UserInfo;

import java.util.List;

/**
 * 本地用户管理
 */

public class UserLocalStore {

    /**
     * Fetched once when the class loads, so DatabaseManager must be usable before any method here
     * is first called.
     */
    private static EZUserDao userDao = DatabaseManager.getInstance().getUserDao();

    public static UserInfo loadUser(){
        // Sorting by id in descending order puts the highest id first; an empty table makes
        // loadUser return null.
        List<EZUser> users = userDao.queryBuilder().orderDesc(EZUserDao.Properties.Id).list();
        EZUser ezUser = null;
        if (users != null && users.size()>0){
            ezUser = users.get(0);
        }
        return ezUser == null?null:toUserInfo(ezUser);
    }
    public static boolean saveUser(UserInfo user){
        // Replaces any row with the same id. The method returns true no matter what, so the result
        // says nothing about the outcome.
        userDao.insertOrReplace(toEntity(user));
        return true;
    }
    public static boolean updateUser(UserInfo user){
        // Updates the row that matches user.id, so the UserInfo should come from a row that was
        // loaded or saved before.
        userDao.update(toEntity(user));
        userDao.updateInTx();
        return true;
    }
    public static boolean clearUsers(){
        // Removes every stored user row.
        userDao.deleteAll();
        return true;
    }

    /**
     * Copies the stored columns one by one; md5_file and autolog_password are not stored, so they
     * stay null on the loaded object.
     */
    private static UserInfo toUserInfo(EZUser ezUser){
        UserInfo user = new UserInfo();
        user.id = ezUser.getId();
        user.avatar = ezUser.getAvatar();
        user.email = ezUser.getEmail();
        user.md5File = ezUser.getMd5File();
        user.name = ezUser.getName();
        user.password = ezUser.getPassword();
        // Only rows marked "new" hold encrypted passwords, and others come back as stored. If
        // decryption throws, the error is logged and the still-encrypted value is kept.
        if ("new".equals(ezUser.getPwdStatus())) {
            if (user.password != null && !TextUtils.isEmpty(user.password)) {
                try {
                    user.password = DesUtils.decrypt(user.password);
                } catch (Exception e) {
                    Logs.debug("UserManager", "convertEZUser2User:" + e.getMessage());
                }
            }
        }
        user.phone = ezUser.getPhone();
        user.user_id = ezUser.getUser_id();
        user.user_token = ezUser.getUser_token();
        // Stored as an integer, where 1 maps to true and any other value to false.
        user.header_perm = ezUser.getHeaderPerm().intValue() == 1;
        user.full_id = ezUser.getFull_id();
        return user;
    }

    /**
     * Builds a new entity each time, so the id copied from user decides which row a save or update
     * touches.
     */
    private static EZUser toEntity(UserInfo user) {
        EZUser ezUser = new EZUser();
        ezUser.setId(user.id);
        ezUser.setAvatar(user.avatar);
        ezUser.setEmail(user.email);
        ezUser.setMd5File(user.md5File);
        ezUser.setName(user.name);
        // Set first as a fallback: if encryption throws, the plain value remains and pwdStatus
        // stays unset, so loading will not try to decrypt it.
        ezUser.setPassword(user.password);
        if (user.password != null && !TextUtils.isEmpty(user.password)) {
            try {
                ezUser.setPassword(DesUtils.encrypt(user.password));
                ezUser.setPwdStatus("new");
            } catch (Exception e) {
                Logs.debug("UserManager", "convertUser2EZUser:" + e.getMessage());
            }
        }
        ezUser.setPhone(user.phone);
        ezUser.setUser_id(user.user_id);
        ezUser.setUser_token(user.user_token);
        // Writes the flag as 1 or 0, matching the check in toUserInfo.
        ezUser.setHeaderPerm(user.header_perm ? 1 : 0);
        ezUser.setFull_id(user.full_id);
        return ezUser;
    }
}
