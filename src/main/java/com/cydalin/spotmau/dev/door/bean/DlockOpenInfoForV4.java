/*
 * Holds the ids used to open a lock (privilege, password, card and fingerprint) and an encrypted
 * password. Gson maps the fields to short JSON keys, and the object can be passed in a Parcel.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DlockOpenInfoForV4 implements Parcelable {

    /**
     * 门锁权限id
     */
    @SerializedName("pid")
    public Integer privil_id;

    /**
     * 密码id
     */
    @SerializedName("pwid")
    public Integer pwd_id;

    /**
     * 加密的密码信息
     */
    @SerializedName("epw")
    public String encrypt_pwd;
    /**
     * 门卡id
     */
    @SerializedName("cid")
    public Integer card_id;
    /**
     * 指纹id
     */
    @SerializedName("fid")
    public Integer fp_id;

    public DlockOpenInfoForV4() {
    }

    @Override
    public String toString() {
        // encrypt_pwd is left out of this text, and unset ids print as null.
        return "DlockOpenInfoForV4{" +
                "privil_id=" + privil_id +
                ", pwd_id=" + pwd_id +
                ", card_id=" + card_id +
                ", fp_id=" + fp_id +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null id as null through the Parcel. encrypt_pwd goes last, after the
        // ids, even though it is declared before card_id, and the reader uses the same order.
        dest.writeValue(this.privil_id);
        dest.writeValue(this.pwd_id);
        dest.writeValue(this.card_id);
        dest.writeValue(this.fp_id);
        dest.writeString(this.encrypt_pwd);
    }

    protected DlockOpenInfoForV4(Parcel in) {
        // Each id comes back as an Integer or as null, matching what was written.
        this.privil_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pwd_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.card_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.fp_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.encrypt_pwd = in.readString();
    }

    public static final Creator<DlockOpenInfoForV4> CREATOR = new Creator<DlockOpenInfoForV4>() {
        @Override
        public DlockOpenInfoForV4 createFromParcel(Parcel source) {
            return new DlockOpenInfoForV4(source);
        }

        @Override
        public DlockOpenInfoForV4[] newArray(int size) {
            return new DlockOpenInfoForV4[size];
        }
    };
}
