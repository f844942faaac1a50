/*
 * Describes one pending invite to a home and is Parcelable so it can move between Android
 * components. The Parcel constructor must read the fields in the exact order writeToParcel writes
 * them: invite_id and user_id first, then the six strings. toString lists every field.
 */
package com.cydalin.spotmau.family.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyInviteInfo implements Parcelable {
    public int invite_id;
    public int user_id;
    public String user_name;
    public String phone;
    public String avatar;
    public String md5_file;
    public String status;
    public String email;

    /**
     * The eight arguments are assigned one-to-one with no checks, so null strings are stored as
     * given.
     */
    public FamilyInviteInfo(int invite_id, int user_id, String user_name, String phone, String avatar, String md5_file, String status, String email) {
        this.invite_id = invite_id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.phone = phone;
        this.avatar = avatar;
        this.md5_file = md5_file;
        this.status = status;
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two ints go first, then the six strings. writeString accepts null and the reader
        // gets null back, so a missing name or email survives the round trip.
        dest.writeInt(this.invite_id);
        dest.writeInt(this.user_id);
        dest.writeString(this.user_name);
        dest.writeString(this.phone);
        dest.writeString(this.avatar);
        dest.writeString(this.md5_file);
        dest.writeString(this.status);
        dest.writeString(this.email);
    }

    /**
     * Protected, so subclasses can reuse it; any field added to writeToParcel must be read here at
     * the same position.
     */
    protected FamilyInviteInfo(Parcel in) {
        this.invite_id = in.readInt();
        this.user_id = in.readInt();
        this.user_name = in.readString();
        this.phone = in.readString();
        this.avatar = in.readString();
        this.md5_file = in.readString();
        this.status = in.readString();
        this.email = in.readString();
    }

    /**
     * Static creator that the Android framework looks up to rebuild instances; newArray only
     * allocates the array and leaves its elements null.
     */
    public static final Creator<FamilyInviteInfo> CREATOR = new Creator<FamilyInviteInfo>() {
        @Override
        public FamilyInviteInfo createFromParcel(Parcel source) {
            return new FamilyInviteInfo(source);
        }

        @Override
        public FamilyInviteInfo[] newArray(int size) {
            return new FamilyInviteInfo[size];
        }
    };

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("FamilyInviteInfo{");
        sb.append("invite_id=").append(invite_id);
        sb.append(", user_id=").append(user_id);
        sb.append(", user_name='").append(user_name).append('\'');
        sb.append(", phone='").append(phone).append('\'');
        sb.append(", avatar='").append(avatar).append('\'');
        sb.append(", md5_file='").append(md5_file).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", email='").append(email).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
