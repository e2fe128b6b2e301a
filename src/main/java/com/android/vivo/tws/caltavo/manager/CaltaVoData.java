/*
 * Holds one scanned device's advertisement details as a value object, normally assembled through
 * the nested Builder and read back through getters. The Builder setters turn a null string
 * argument into an empty string. Strings that are never set stay null, as does any null passed
 * straight to the constructor. The advertisement and scan-response bytes are exposed only when
 * flags is positive, with DefaultScanData's defaults used when the stored array is null or empty.
 */
package com.android.vivo.tws.caltavo.manager;

import caltavo.animation.DefaultScanData;

public class CaltaVoData {
    private String name;
    private int type;
    private String modelId;
    private String address;
    private String serial;
    private int flags;
    private byte[] adData;
    private byte[] scanResponse;
    /**
     * These -1 initializers are always replaced, because the constructor assigns rssi and txPower
     * from its arguments; the Builder's own -1 defaults are what an unset value becomes.
     */
    private int rssi = -1;
    private int txPower = -1;
    private String imageUrl;
    private String description;

    public CaltaVoData(String name, int type, String modelId, String address,
                        String serial, int flags, byte[] adData,
                        byte[] scanResponse, int rssi, int txPower,
                        String imageUrl, String description){
        this.name = name;
        this.type = type;
        this.modelId = modelId;
        this.address = address;
        this.serial = serial;
        this.flags = flags;
        this.adData = adData;
        this.scanResponse = scanResponse;
        this.rssi = rssi;
        this.txPower = txPower;
        this.imageUrl = imageUrl;
        this.description = description;
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getSerial() {
        return serial;
    }

    public int getTxPower() {
        return txPower;
    }

    /**
     * flags acts as a gate: with flags 0 or negative the stored bytes are hidden and null is
     * returned; with flags 1 and adData null or of length 0 the default advertisement bytes are
     * returned; otherwise the stored array itself is returned, not a copy.
     */
    public byte[] getAdData() {
        if(flags > 0){
            if(adData == null || adData.length == 0){
                return DefaultScanData.getDefaultAdData();
            } else {
                return adData;
            }
        } else {
            return null;
        }
    }

    /**
     * Uses the same flags gate and empty-array fallback as getAdData, with the default scan
     * response as the fallback.
     */
    public byte[] getScanResponse() {
        if(flags > 0){
            if(scanResponse == null || scanResponse.length == 0){
                return DefaultScanData.getDefaultScanResponse();
            } else {
                return scanResponse;
            }
        } else {
            return null;
        }
    }

    public int getFlags() {
        return flags;
    }

    public int getRssi() {
        return rssi;
    }

    public String getModelId() {
        return modelId;
    }

    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private String name;
        private int type;
        private String modelId;
        private String address;
        private String serial;
        /**
         * Stays 0 unless setFlags is called, and then both byte getters of the built object return
         * null.
         */
        private int flags;
        private byte[] adData;
        private byte[] scanResponse;
        private int rssi = -1;
        private int txPower = -1;
        private String imageUrl;
        private String description;

        /**
         * Each call builds a new object from the current field values, and the byte arrays are
         * shared with the Builder rather than copied.
         */
        public CaltaVoData build() {
            return new CaltaVoData(name, type, modelId, address, serial, flags,
                    adData, scanResponse, rssi, txPower, imageUrl, description);
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl == null ? "" : imageUrl;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description == null ? "" : description;
            return this;
        }

        public Builder setSerial(String serial) {
            this.serial = serial == null ? "" : serial;
            return this;
        }

        public Builder setTxPower(int txPower) {
            this.txPower = txPower;
            return this;
        }

        public Builder setAdData(byte[] adData) {
            this.adData = adData;
            return this;
        }

        public Builder setScanResponse(byte[] scanResponse) {
            this.scanResponse = scanResponse;
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setRssi(int rssi) {
            this.rssi = rssi;
            return this;
        }

        public Builder setModelId(String modelId) {
            this.modelId = modelId == null ? "" : modelId;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address == null ? "" : address;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setName(String name) {
            this.name = name == null ? "" : name;
            return this;
        }

    }
}
