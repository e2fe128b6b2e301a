package com.vivo.service.resdownload.data;

/**
 * A device record whose identity is its model number alone; two records with different connect
 * times but the same model compare equal.
 */
public class ConnectDevice {
    private long connectTime;
    private int model;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ConnectDevice that = (ConnectDevice) obj;
        // connectTime is ignored here. hashCode likewise uses model alone, so equal records land
        // in the same hash bucket.
        return model == that.model;
    }

    @Override
    public int hashCode() {
        return model;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public int getModel() {
        return model;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public void setModel(int model) {
        this.model = model;
    }
}
