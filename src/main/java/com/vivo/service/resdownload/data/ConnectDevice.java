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
        // connectTime is ignored here. hashCode is not overridden, so equal records can still land
        // in different hash buckets.
        return model == that.model;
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
