/*
 * Holds one result passed to consumers: a payload kept as a single untyped object, plus an error
 * code, a message, identity fields and timing fields. The setData overloads and the constructors
 * store the payload as given. The getDataAs methods convert it on read: they return it directly
 * when its type already matches, convert between String, JSONObject and NuwaJsonContent where
 * possible, and throw RuntimeException otherwise. A null payload reads back as null from every
 * getter.
 */
package com.vivo.vipc.internal.livedata;

import android.text.TextUtils;

import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.producer.api.NuwaJsonContent;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveDataImpl extends LiveData {
    /**
     * Payload; it is a byte[], String, JSONObject or NuwaJsonContent when set through setData, or
     * whatever object is handed to the first two constructors.
     */
    protected Object data;
    protected Long _id = null;
    protected String nuwaLayoutPath;
    protected int errorCode;
    protected String errorMsg;
    protected String schema;
    protected String packageName;
    /**
     * Defaults to -1; no method shown here assigns updateTime, _id, schema, packageName,
     * nuwaLayoutPath, fetchId or version, so they change only through code in this package or a
     * subclass.
     */
    protected long updateTime = -1;
    protected int cmd;
    private long expiredTime;
    protected String fetchFromPkgName;
    protected long fetchId = 0;
    protected int version;

    public LiveDataImpl(Object data, int ecode, String emsg) {
        this.data = data;
        this.errorCode = ecode;
        this.errorMsg = emsg;
    }

    public LiveDataImpl(Object data, int ecode, String emsg, Exception e) {
        this.data = data;
        this.errorCode = ecode;
        // Puts the message and a newline before the exception's toString; with an empty or null
        // message only the exception text remains, e.g. ("timeout", e) gives timeout, a newline,
        // then e's text.
        this.errorMsg = (TextUtils.isEmpty(emsg) ? "" : emsg + "\n") + e;
    }

    /**
     * Copies every field except cmd, expiredTime and fetchFromPkgName, which keep their defaults
     * 0, 0 and null. The payload reference is shared, so a mutable JSONObject or byte[] is seen
     * through both objects.
     */
    public LiveDataImpl(LiveDataImpl liveData) {
        this.mStatus = liveData.mStatus;
        this.data = liveData.data;
        this.errorCode = liveData.errorCode;
        this._id = liveData._id;
        this.nuwaLayoutPath = liveData.nuwaLayoutPath;
        this.schema = liveData.schema;
        this.packageName = liveData.packageName;
        this.updateTime = liveData.updateTime;
        this.fetchId = liveData.fetchId;
        this.version = liveData.version;
        this.errorMsg = liveData.errorMsg;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public LiveDataImpl setData(NuwaJsonContent data) {
        this.data = data;
        return this;
    }

    @Override
    public LiveDataImpl setData(JSONObject data) {
        this.data = data;
        return this;
    }

    @Override
    public LiveDataImpl setData(String data) {
        this.data = data;
        return this;
    }

    @Override
    public LiveDataImpl setData(byte[] data) {
        this.data = data;
        return this;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public byte[] getDataAsBlob() {
        if (data == null) {
            return null;
        }
        // Only a byte[] payload converts; a String or JSON payload throws instead of being
        // encoded.
        if (!(data instanceof byte[])) {
            throw new RuntimeException("can't convert,err type = " + data.getClass());
        }
        return (byte[]) data;
    }

    @Override
    public JSONObject getDataAsJSONObject() {
        if (data == null) {
            return null;
        }
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        // A String is parsed on every call, so each call returns a new JSONObject, and malformed
        // text surfaces as a RuntimeException wrapping the JSONException.
        if (data instanceof String) {
            try {
                return new JSONObject((String) data);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("can't convert,err type = " + data.getClass());

    }

    @Override
    public NuwaJsonContent getDataAsNuwaJsonContent() {
        if (data == null) {
            return null;
        }
        if (data instanceof NuwaJsonContent) {
            return (NuwaJsonContent) data;
        }
        // Other types go through getDataAsJSONObject, so a String or JSONObject payload converts
        // via NuwaJsonContent.staticFrom, while a byte[] payload throws from inside that call.
        final JSONObject jsonObj = getDataAsJSONObject();
        if (jsonObj == null) {
            throw new RuntimeException("can't convert,err type = " + data.getClass());
        }
        return NuwaJsonContent.staticFrom(jsonObj);
    }

    @Override
    public String getDataAsString() {
        if (data == null) {
            return null;
        }
        if (data instanceof String) {
            return (String) data;
        }
        if (data instanceof NuwaJsonContent) {
            try {
                // A NuwaJsonContent is rendered through its JSON object form; a byte[] payload
                // falls through to the throw below.
                return ((NuwaJsonContent) data).toJsonObj().toString();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        if (data instanceof JSONObject) {
            return ((JSONObject) data).toString();
        }
        throw new RuntimeException("can't convert,err type = " + data.getClass());
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMsg;
    }

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public String getNuwaLayoutPath() {
        return nuwaLayoutPath;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getSchema() {
        return schema;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public int getVersion() {
        return version;
    }

    public void setStatus(Status status) {
        this.mStatus = status;
    }

    @Override
    public String toString() {
        // The status entry uses getStatus(), so a nonzero errorCode prints ERROR whatever mStatus
        // holds.
        return "LiveData{" +
                "_id=" + _id +
                ", data=" + data +
                ", nuwaLayoutPath='" + nuwaLayoutPath + '\'' +
                ", errorCode=" + errorCode +
                ", errorMsg=" + errorMsg +
                ", schema='" + schema + '\'' +
                ", status='" + getStatus() + '\'' +
                ", packageName='" + packageName + '\'' +
                ", updateTime=" + updateTime +
                ", cmd=" + cmd +
                ", expiredTime=" + expiredTime +
                ", fetchFromPkgName='" + fetchFromPkgName + '\'' +
                ", fetchId=" + fetchId +
                ", version=" + version +
                '}';
    }
}
