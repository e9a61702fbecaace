/*
 * Holds a profile record as an Android Parcelable value. Either constructor fills the fields,
 * getters read them, and writeToParcel with CREATOR carries the object through a Parcel in one
 * fixed field order. equals and hashCode compare the identifiers, names and optional fields.
 * getIdentity turns the short platform code, plus amr, into a login-type name.
 */
package com.zaldetra.funnysdk;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.funnysdk.user.people.bean.PrivateInfo;

public class FunnyProfile implements Parcelable {
    /**
     * displayName, pictureUrl, statusMessage and amr are final and set only by the constructors;
     * the other fields are declared non-final.
     */
    private final String displayName;
    private final Uri pictureUrl;
    private final String statusMessage;
    private String openId;
    private String unionId;
    private String account;
    private String platform;
    /**
     * amr must be non-null, because equals, hashCode and the "zyq" branch of getIdentity call
     * methods on it directly.
     */
    private final String amr;
    private boolean deleteFlag;
    private int deadLine;
    private boolean mainland;
    private String passId;
    private PrivateInfo privateInfo;

    /**
     * Parameters come in the same order the Parcel form uses, not the field declaration order, and
     * no argument is checked here.
     */
    public FunnyProfile(final String openId,
                        final String unionId,
                        final String displayName,
                        final Uri pictureUrl,
                        final String statusMessage,
                        final String amr,
                        boolean deleteFlag,
                        int deadLine,
                        final String account,
                        String platform, boolean mainland, String passId, PrivateInfo privateInfo) {

        this.openId = openId;
        this.unionId = unionId;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
        this.statusMessage = statusMessage;
        this.amr = amr;
        this.deleteFlag = deleteFlag;
        this.deadLine = deadLine;
        this.account = account;
        this.platform = platform;
        this.mainland = mainland;
        this.passId = passId;
        this.privateInfo = privateInfo;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so reordering either side shifts every later value. Booleans come back from one byte:
     * a stored 1 reads as true and 0 as false.
     */
    protected FunnyProfile(Parcel in) {
        openId = in.readString();
        unionId = in.readString();
        displayName = in.readString();
        // Uri and PrivateInfo are read with their own class loaders so the Parcel can instantiate
        // those Parcelable types.
        pictureUrl = in.readParcelable(Uri.class.getClassLoader());
        statusMessage = in.readString();
        amr = in.readString();
        deleteFlag = in.readByte() != 0;
        deadLine = in.readInt();
        account = in.readString();
        platform = in.readString();
        mainland = in.readByte() != 0;
        passId = in.readString();
        privateInfo = in.readParcelable(PrivateInfo.class.getClassLoader());
    }

    public String getAmr() {
        return amr;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPictureUrl() {
        return pictureUrl;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public int describeContents() {
        // Returns 0, so no special contents such as file descriptors are declared for the
        // flattened form.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor; flags is passed on unchanged to the
        // nested Parcelables.
        dest.writeString(openId);
        dest.writeString(unionId);
        dest.writeString(displayName);
        dest.writeParcelable(pictureUrl, flags);
        dest.writeString(statusMessage);
        dest.writeString(amr);
        // Booleans go out as one byte, 1 for true and 0 for false, matching the != 0 test on read.
        dest.writeByte((byte) (deleteFlag ? 1 : 0));
        dest.writeInt(deadLine);
        dest.writeString(account);
        dest.writeString(platform);
        dest.writeByte((byte) (mainland ? 1 : 0));
        dest.writeString(passId);
        dest.writeParcelable(privateInfo, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || FunnyProfile.class != o.getClass()) {
            return false;
        }

        // openId, unionId, displayName and amr of this object are dereferenced without a null
        // check, so equals throws if any of them is null.
        FunnyProfile that = (FunnyProfile) o;
        if (!openId.equals(that.openId)) return false;
        if (!unionId.equals(that.unionId)) return false;
        if (!displayName.equals(that.displayName)) return false;
        if (!amr.equals(that.amr)) return false;
        if (deleteFlag != that.deleteFlag) return false;
        if (deadLine != that.deadLine) return false;
        // The optional fields use the null-safe pattern: two nulls count as equal, and a null
        // against a value counts as different.
        if (account != null ? !account.equals(that.account) : that.account != null) return false;
        if (platform != null ? !platform.equals(that.platform) : that.platform != null) return false;
        if (mainland != that.mainland) return false;
        if (passId != null ? !passId.equals(that.passId) : that.passId != null) return false;
        if (pictureUrl != null ? !pictureUrl.equals(that.pictureUrl) : that.pictureUrl != null)
            return false;
        if (privateInfo != null ? !privateInfo.equals(that.privateInfo) : that.privateInfo != null)
            return false;
        return statusMessage != null ? statusMessage.equals(that.statusMessage) : that.statusMessage == null;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public int hashCode() {
        // Combines fields with the usual 31 multiplier and leaves out deleteFlag, deadLine and
        // mainland. Every field hashed is also checked by equals, so objects equal under equals
        // still get equal hashes. Like equals, it calls methods on openId, unionId, displayName
        // and amr directly.
        int result = openId.hashCode();
        result = 31 * result + unionId.hashCode();
        result = 31 * result + displayName.hashCode();
        result = 31 * result + (pictureUrl != null ? pictureUrl.hashCode() : 0);
        result = 31 * result + (statusMessage != null ? statusMessage.hashCode() : 0);
        result = 31 * result + (account != null ? account.hashCode() : 0);
        result = 31 * result + (platform != null ? platform.hashCode() : 0);
        result = 31 * result + (passId != null ? passId.hashCode() : 0);
        result = 31 * result + amr.hashCode();
        result = 31 * result + (privateInfo != null ? privateInfo.hashCode() : 0);
        return result;
    }

    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    public int getDeadLine() {
        return deadLine;
    }

    public boolean getMainland() {
        return mainland;
    }

    public String getPassId() {
        return passId;
    }

    public PrivateInfo getPrivateInfo() {
        return privateInfo;
    }

    /**
     * Static factory that Parcelable requires. createFromParcel rebuilds the object through the
     * protected constructor, and newArray returns an array of nulls of the given size.
     */
    public static final Creator<FunnyProfile> CREATOR = new Creator<FunnyProfile>() {
        @Override
        public FunnyProfile createFromParcel(Parcel in) {
            return new FunnyProfile(in);
        }

        @Override
        public FunnyProfile[] newArray(int size) {
            return new FunnyProfile[size];
        }
    };

    /**
     * Maps the short platform code to a login-type name and defaults to "guest" for any code not
     * listed. For example, "gp" gives "googleplay", "zyq" gives "funny" unless amr is "gu", and
     * "xx" stays "guest". platform must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    public String getIdentity() {
        String identity = "guest";
        switch (platform) {
            case "fb":
                identity = "facebook";
                break;

            case "gp":
                identity = "googleplay";
                break;

            case "qq":
                identity = "qq";
                break;

            case "we":
                identity = "wechat";
                break;

            case "zyq":
                // "gu" marks a guest login on the own platform
                if (amr.equals("gu")) {
                    identity = "guest";
                } else {
                    identity = "funny";
                }
                break;
            case "tw":
                identity = "twitter";
                break;
            case "ai":
                identity = "apple";
                break;
            default:

                break;
        }

        return identity;
    }

    @Override
    public String toString() {
        // Formats the fields in a JSON-like form by plain concatenation, so null values appear as
        // the text null; privateInfo is not included.
        return "{" +
                "\"openId\":\'" + openId + '\'' +
                "\"unionId\":\'" + unionId + '\'' +
                ", \"displayName\":\'" + displayName + '\'' +
                ", \"pictureUrl\":\"" + pictureUrl + '\"' +
                ", \"statusMessage\":\'" + statusMessage + '\'' +
                ", \"amr\":\'" + amr + '\'' +
                ", \"deleteFlag\":" + deleteFlag +
                ", \"deadLine\":\'" + deadLine + '\'' +
                ", \"account\":\'" + account + '\'' +
                ", \"platform\":\'" + platform + '\'' +
                ", \"mainland\":\'" + mainland + '\'' +
                ", \"passId\":\'" + passId + '\'' +
                '}';
    }
}
