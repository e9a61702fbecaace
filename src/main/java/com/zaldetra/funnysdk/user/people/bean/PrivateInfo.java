/*
 * Parcelable pair of birthday and sex strings, built by JsonObjectUtilsKt from a private_info
 * object, with a completeness check and value equality over both fields.
 */
package com.zaldetra.funnysdk.user.people.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class PrivateInfo implements Parcelable {

    private String birthday;
    private String sex;

    public PrivateInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, birthday then sex; changing
     * one order without the other would swap the values.
     */
    public PrivateInfo(Parcel in) {
        birthday = in.readString();
        sex = in.readString();
    }

    public static final Creator<PrivateInfo> CREATOR = new Creator<PrivateInfo>() {
        @Override
        public PrivateInfo createFromParcel(Parcel in) {
            return new PrivateInfo(in);
        }

        @Override
        public PrivateInfo[] newArray(int size) {
            return new PrivateInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(birthday);
        dest.writeString(sex);
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * True only when both fields are non-empty and sex is not SECRET. For example, sex set to
     * SECRET, or a birthday left empty by a missing JSON key, gives false.
     */
    public boolean isCompleted() {
        return !TextUtils.isEmpty(birthday) && !TextUtils.isEmpty(sex) && !"SECRET".equals(sex);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass never equals a plain PrivateInfo.
        if (o == null || PrivateInfo.class != o.getClass()) return false;
        PrivateInfo that = (PrivateInfo) o;
        return Objects.equals(birthday, that.birthday) && Objects.equals(sex, that.sex);
    }

    @Override
    public int hashCode() {
        return Objects.hash(birthday, sex);
    }

    @Override
    public String toString() {
        return "{" +
                "\"age\":'" + birthday + '\'' +
                ", \"sex\":'" + sex + '\'' +
                '}';
    }
}
