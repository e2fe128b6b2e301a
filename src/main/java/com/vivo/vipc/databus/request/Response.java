/*
 * Result of a bus call, passed between processes as a Parcelable: an int code from Code, an
 * optional byte payload and a message. Factory methods build success responses whose payload comes
 * from a Parcelable or String body, and error responses with no payload; the readers decode the
 * payload as a String or a Parcelable. The Parcel constructor must read fields in the same order
 * writeToParcel writes them: int, byte array, then string.
 */
package com.vivo.vipc.databus.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.pririrex.sdk.VipcLog;

public class Response implements Parcelable {
    private static final String TAG = "Response";
    private int code;
    private byte[] data;
    private String message;

    private Response(int code, byte[] data, String message) {
        this.code = code;
        this.data = data;
        this.message = message;
    }

    protected Response(Parcel in) {
        code = in.readInt();
        data = in.createByteArray();
        message = in.readString();
    }

    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    /**
     * A null Parcelable still gives a success response, with null data and an empty message.
     */
    public static Response obtainData(Parcelable parcelable) {
        if(parcelable == null){
            return new Response(Code.SUCCESS, null, "");
        }
        byte[] data = ParcelBody.create(parcelable).data();
        return new Response(Code.SUCCESS, data, "");
    }

    /**
     * A null string gives a success response with null data.
     */
    public static Response obtainData(String data) {
        byte[] resultData = data != null ? StringBody.create(data).data() : null;
        return new Response(Code.SUCCESS, resultData, "");
    }

    public static Response obtainError(int errorCode, String errorMsg) {
        return new Response(errorCode, null, errorMsg);
    }

    /**
     * Used when the caller has no specific code; it reports SERVER_UNKNOW_ERROR.
     */
    public static Response obtainError(String errorMsg) {
        return new Response(Code.SERVER_UNKNOW_ERROR, null, errorMsg);
    }



    /**
     * Replaces only the payload; code and message stay as they were.
     */
    public Response body(Body body) {
        this.data = body.data();
        return this;
    }

    /**
     * Decodes with the platform default charset; returns null when there is no payload.
     */
    public String getStringData() {
        if (data == null) {
            return null;
        }
        return new String(data);
    }

    /**
     * Only claz is checked for null; a null payload is handed to ParcelHelp as it is.
     */
    public <T extends Parcelable> T getParcelData(Class<T> claz) {
        BusUtil.checkNull(claz, "Class can not be null");
        return (T) ParcelHelp.getParcelable(claz, data);
    }


    /**
     * A non-success response is logged each time this is called.
     */
    public boolean isSuccess(){
        if(code == Code.SUCCESS){
            return true;
        }
        VipcLog.logDebug(TAG, this.toString());
        return false;
    }


    public String getMessage() {
        return message;
    }

    public byte[] getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    @Deprecated
    public void setCode(int code) {
        this.code = code;
    }

    public Response message(String messageStr) {
        this.message = messageStr;
        return this;
    }

    @Override
    public String toString() {
        // Prints the byte array's identity rather than its contents.
        return "{" +
                "code=" + code +
                ", data='" + data + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Source retention only: the values are plain ints at run time, with 0 for success and
     * negative numbers for errors.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
        int SUCCESS = 0;

        /**
         * 目标APP不存在，具体请查看 message
         */
        int UNKNOW_TARGET_APP = -1;

        /**
         * 服务端异常，具体请查看 message
         */
        int SERVER_UNKNOW_ERROR = -2;

        /**
         * 未知异常，具体请查看 message
         */
        int UNKNOW_ERROR = -3;
        /**
         * api 版本错误
         */
        int ERROR_VERSION = -4;

        /**
         * 无法从databus storage 中获取到返回数据
         */
        int TAKE_DATA_ERROR = -5;
        /**
         * 请求超时
         */
        int TIME_OUT = -6;

        /**
         * 无法将请求数据存放进databus storage
         */
        int PUT_DATA_ERROR = -7;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeByteArray(data);
        dest.writeString(message);
    }

}
