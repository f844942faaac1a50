/*
 * Describes one family with its owner details and can be passed between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order, because a Parcel is read back by position. getFamilyNameWithPhone builds a display label
 * that masks the middle of the phone, and isFamilyHeader checks the role string.
 */
package com.cydalin.spotmau.family.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class FamilyInfo implements Parcelable {
    /**
     * isFamilyHeader compares this against role without regard to case.
     */
    public static final String ROLE_FAMILY_HEADER = "family_head";

    public int id;
    public String name;
    public String image;
    public String role;
    public int user_id;
    public String desc;
    public String family_header;
    public String phone;
    public String email;
    public List<Integer> scenesuggest_used;
    public List<MdbLockInfo> mdb_lock_map;

    @Override
    public String toString() {
        return "FamilyInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", role='" + role + '\'' +
                ", user_id=" + user_id +
                ", desc='" + desc + '\'' +
                ", family_header='" + family_header + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", scenesuggest_used='" + scenesuggest_used + '\'' +
                ", mdb_lock_map=" + mdb_lock_map + '\'' +
                '}';
    }

    public FamilyInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, name, image, role, user_id, desc, family_header, phone and email in this
        // exact order. The two list fields are not written, so an instance rebuilt from a parcel
        // has them null.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.role);
        dest.writeInt(this.user_id);
        dest.writeString(this.desc);
        dest.writeString(this.family_header);
        dest.writeString(this.phone);
        dest.writeString(this.email);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; reordering either side shifts
     * every later value.
     */
    private FamilyInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.image = in.readString();
        this.role = in.readString();
        this.user_id = in.readInt();
        this.desc = in.readString();
        this.family_header = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
    }

    /**
     * Static creator that the Android framework looks up to rebuild instances from a Parcel and to
     * allocate arrays of them.
     */
    public static final Creator<FamilyInfo> CREATOR = new Creator<FamilyInfo>() {
        @Override
        public FamilyInfo createFromParcel(Parcel source) {
            return new FamilyInfo(source);
        }

        @Override
        public FamilyInfo[] newArray(int size) {
            return new FamilyInfo[size];
        }
    };

    public String getFamilyNameWithPhone() {
        // name must be non-null because the StringBuilder(String) constructor throws on null; an
        // empty name gives a label that begins with the space before the bracket.
        StringBuilder nameAndPhone = new StringBuilder(name);
        // An empty phone, or one shorter than 4 characters, skips the bracket entirely and leaves
        // just the name.
        if (!TextUtils.isEmpty(phone) && phone.length() >= 4) {
            // end sits 4 characters before the phone's end but never below 3. For 11 characters
            // end is 7, so stars replace indices 3 to 6 and "12345678901" becomes "123****8901".
            // For 4 to 7 characters end is 3, nothing is masked and the phone shows in full.
            int end = Math.max(3, phone.length() - 4);
            String strPhone = phone.subSequence(3, end).toString();
            StringBuilder nstInfo = new StringBuilder();
            for (int i = 0, size = strPhone.length(); i<size;i++){
                nstInfo.append("*");
            }
            // Only the middle run starting at index 3 is masked.
            String headerPhone = phone.substring(0, 3) + nstInfo.toString() + phone.substring(end);
            nameAndPhone.append(" ( ");
            nameAndPhone.append(headerPhone);
            nameAndPhone.append(" )");
        }
        return nameAndPhone.toString();
    }

    public boolean isFamilyHeader() {
        // Returns false for a null role, since equalsIgnoreCase with a null argument is false.
        return ROLE_FAMILY_HEADER.equalsIgnoreCase(this.role);
    }

    public void setRole(String role) {
        this.role = role;
    }
}
