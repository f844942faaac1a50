/*
 * Encrypted password entry with an operation type, privilege id, password id and the encrypted
 * text, passed between Android components as a Parcelable.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 加密密码信息
 *
 */
public class DlockPwdInfo implements Parcelable {
    public int op_type;
    public int privil_id;
    /**
     * A new instance starts at 1; the Parcel constructor overwrites it with the stored value.
     */
    public int pwd_id = 1;
    public String encrypt_pwd;

    public DlockPwdInfo() {

    }

    /**
     * Reads in the same order writeToParcel writes, three ints then the string; changing one side
     * alone shifts every later field.
     */
    protected DlockPwdInfo(Parcel in) {
        op_type = in.readInt();
        privil_id = in.readInt();
        pwd_id = in.readInt();
        encrypt_pwd = in.readString();
    }

    public static final Creator<DlockPwdInfo> CREATOR = new Creator<DlockPwdInfo>() {
        @Override
        public DlockPwdInfo createFromParcel(Parcel in) {
            return new DlockPwdInfo(in);
        }

        @Override
        public DlockPwdInfo[] newArray(int size) {
            return new DlockPwdInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(op_type);
        dest.writeInt(privil_id);
        dest.writeInt(pwd_id);
        dest.writeString(encrypt_pwd);
    }

    @Override
    public String toString() {
        // The encrypted password is included in the printed text.
        return "DlockPwdInfo{" +
                "op_type=" + op_type +
                ", privil_id=" + privil_id +
                ", pwd_id=" + pwd_id +
                ", encrypt_pwd='" + encrypt_pwd + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
