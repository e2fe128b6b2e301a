/*
 * Carries a package name, a transfer-scene flag and an extra string, and parcels exactly those
 * three fields for passing between processes.
 */
package com.vivo.connbase.nfc;

import android.os.Parcel;
import android.os.Parcelable;

public class Scene implements Parcelable {
    public String packageName;
    public boolean isTransferScene;
    public String extra;

    public Scene() {
    }

    @Override
    public String toString() {
        return "Scene{" +
                "packageName='" + packageName + '\'' +
                ", isTransferScene=" + isTransferScene +
                ", extra='" + extra + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        // The flag is stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.isTransferScene ? (byte) 1 : (byte) 0);
        dest.writeString(this.extra);
    }

    /**
     * Must read packageName, the flag byte and extra in the same order writeToParcel writes them.
     */
    public Scene(Parcel in) {
        this.packageName = in.readString();
        this.isTransferScene = in.readByte() != 0;
        this.extra = in.readString();
    }

    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel source) {
            return new Scene(source);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };
}
