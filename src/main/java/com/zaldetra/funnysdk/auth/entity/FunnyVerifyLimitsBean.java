/*
 * Holds twelve values from an auth response: tokens, account, deadline, expiry, scope, type, a
 * return code, pass id, a minor flag and an unblocked_at long. Implements Parcelable, so
 * writeToParcel flattens the fields and the Parcel constructor, reached through CREATOR, rebuilds
 * them in the same order. setScope is the only way to change a field after construction.
 */
package com.zaldetra.funnysdk.auth.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FunnyVerifyLimitsBean implements Parcelable {
    private String access_token;
    private String account;
    private Integer deadline;
    private Integer expires_in;
    private String refresh_token;
    private String token_code;
    private String scope;
    private String token_type;
    private Integer ret_code;
    private String pass_id;
    private boolean minor;
    private long unblocked_at;

    public FunnyVerifyLimitsBean(String access_token, String account, Integer deadline, Integer expires_in, String refresh_token, String token_code, String scope, String token_type, Integer ret_code, String pass_id, boolean minor, long unblocked_at) {
        this.access_token = access_token;
        this.account = account;
        this.deadline = deadline;
        this.expires_in = expires_in;
        this.refresh_token = refresh_token;
        this.token_code = token_code;
        this.scope = scope;
        this.token_type = token_type;
        this.ret_code = ret_code;
        this.pass_id = pass_id;
        this.minor = minor;
        this.unblocked_at = unblocked_at;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
     * read. expires_in and ret_code each start with a presence byte. If expires_in was null, only
     * byte 0 was written, so the next read is refresh_token.
     */
    protected FunnyVerifyLimitsBean(Parcel in) {
        access_token = in.readString();
        account = in.readString();
        // deadline has no presence byte, because writeToParcel writes it unconditionally.
        deadline = in.readInt();
        if (in.readByte() == 0) {
            expires_in = null;
        } else {
            expires_in = in.readInt();
        }
        refresh_token = in.readString();
        token_code = in.readString();
        scope = in.readString();
        token_type = in.readString();
        if (in.readByte() == 0) {
            ret_code = null;
        } else {
            ret_code = in.readInt();
        }
        pass_id = in.readString();
        // Any nonzero byte reads as true.
        minor = in.readByte() != 0;
        unblocked_at = in.readLong();
    }

    /**
     * Android finds this static CREATOR field to rebuild instances; createFromParcel delegates to
     * the Parcel constructor, and newArray returns an array of nulls of the given size.
     */
    public static final Creator<FunnyVerifyLimitsBean> CREATOR = new Creator<FunnyVerifyLimitsBean>() {
        @Override
        public FunnyVerifyLimitsBean createFromParcel(Parcel in) {
            return new FunnyVerifyLimitsBean(in);
        }

        @Override
        public FunnyVerifyLimitsBean[] newArray(int size) {
            return new FunnyVerifyLimitsBean[size];
        }
    };

    public String getAccessToken() {
        return access_token;
    }

    public String getAccount() {
        return account;
    }

    /**
     * The return type is int, so the Integer field is unboxed here.
     */
    public int getDeadline() {
        return deadline;
    }

    public Integer getExpiresIn() {
        return expires_in;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public String getTokenCode() {
        return token_code;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getTokenType() {
        return token_type;
    }

    public Integer getRetCode() {
        return ret_code;
    }

    public String getPassId() {
        return pass_id;
    }

    public boolean getMinor() {
        return minor;
    }

    public long getUnBlockedAt() {
        return unblocked_at;
    }

    @Override
    public String toString() {
        // Quoting is not uniform: deadline is quoted although numeric, while pass_id is unquoted
        // although a String. expires_in and ret_code print a bare null when absent.
        return "{" +
                "\"access_token\":'" + access_token + '\'' +
                ", \"account\":'" + account + '\'' +
                ", \"deadline\":'" + deadline + '\'' +
                ", \"expires_in\":" + expires_in +
                ", \"refresh_token\":'" + refresh_token + '\'' +
                ", \"token_code\":'" + token_code + '\'' +
                ", \"scope\":'" + scope + '\'' +
                ", \"token_type\":'" + token_type + '\'' +
                ", \"ret_code\":" + ret_code +
                ", \"pass_id\":" + pass_id +
                ", \"minor\":" + minor +
                ", \"unblocked_at\":" + unblocked_at +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 reports that no file descriptors are among the flattened contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format the Parcel constructor reads back, so adding or
        // reordering a field needs the same change there.
        dest.writeString(access_token);
        dest.writeString(account);
        dest.writeInt(deadline);
        // presence flag before each nullable Integer, matching the reading constructor
        if (expires_in == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(expires_in);
        }
        dest.writeString(refresh_token);
        dest.writeString(token_code);
        dest.writeString(scope);
        dest.writeString(token_type);
        if (ret_code == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(ret_code);
        }
        dest.writeString(pass_id);
        dest.writeByte((byte) (minor ? 1 : 0));
        dest.writeLong(unblocked_at);
    }
}
