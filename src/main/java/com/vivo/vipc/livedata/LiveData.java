/*
 * Defines the view of a result delivered to consumers, the listener callbacks that carry it, its
 * error codes and statuses, and static factories that each build a LiveDataImpl. Success means an
 * error code of exactly 0, and getStatus reports ERROR for any other code.
 */
package com.vivo.vipc.livedata;

import com.vivo.vipc.internal.livedata.LiveDataImpl;
import com.vivo.vipc.producer.api.NuwaJsonContent;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class LiveData implements Serializable {
    protected Status mStatus;

    public static LiveData copy(LiveData other) {
        // Casts its argument, so passing a LiveData that is not a LiveDataImpl throws
        // ClassCastException; the LiveDataImpl copy constructor decides which fields carry over.
        return new LiveDataImpl((LiveDataImpl) other);
    }

    public static LiveData obtain() {
        // Error code 0 makes the result successful, but mStatus stays null, so getStatus returns
        // null until setStatus is called.
        return new LiveDataImpl(null, 0, null);
    }

    public static LiveData obtain(int code, String msg) {
        return new LiveDataImpl(null, code, msg);
    }

    public static LiveData obtain(int code, String msg, Exception e) {
        return new LiveDataImpl(null, code, msg, e);
    }

    /**
     * 数据回调监听
     */
    public interface ChangedListener {
        void onChanged(int cmd, LiveData data);
    }

    /**
     * 数据拉取监听
     */
    public interface GetListener {
        void onGet(boolean isOk, LiveData data);
    }

    public interface ErrorCode {
        int UNKNOW = -1;
        int SUCCESS = 0;

        int ERROR_C = -2;
        int ERROR_P = -3;
        int ERROR_C_APPLICATION_IS_DEAD = -4;
        int ERROR_FIND_PROCUDER_FAIL = -5;
        int ERROR_C_TIME_OUT = -6;
    }

    public enum Status {
        NEW, UPDATED, DELETE, ERROR
    }

    public LiveData() {
    }

    public abstract byte[] getDataAsBlob();

    public abstract JSONObject getDataAsJSONObject();

    public abstract NuwaJsonContent getDataAsNuwaJsonContent();

    public abstract String getDataAsString();

    public abstract Long getId();

    public Status getStatus() {
        if (!isSuccess()) {
            return Status.ERROR;
        }
        return mStatus;
    }

    public abstract String getNuwaLayoutPath();

    public abstract int getErrorCode();

    public abstract String getErrorMessage();

    public abstract String getSchema();

    public abstract String getPackageName();

    public abstract long getUpdateTime();

    public abstract int getCmd();

    public abstract int getVersion();

    public boolean isSuccess() {
        // Matches ErrorCode.SUCCESS; every code listed in ErrorCode other than SUCCESS counts as
        // failure.
        return getErrorCode() == 0;
    }

    public abstract LiveData setData(JSONObject data);

    public abstract LiveData setData(byte[] data);

    public abstract LiveData setData(String data);

    public abstract LiveData setData(NuwaJsonContent data);
}
