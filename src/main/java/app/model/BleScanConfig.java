/*
 * A plain holder whose public fields callers fill in directly before registering; it has no
 * behaviour or validation of its own.
 */
package app.model;

/**
 * One BLE scan filter that TriggerImpl registers with the device-finding service: what to match
 * (service uuid or manufacturer data, name pattern, address) and how to scan. Unset fields are
 * left out of the registered JSON.
 */
public class BleScanConfig {
    public String uuid;
    public String manufacturerId;
    public String manufacturerData;
    /**
     * The arrays are kept by reference, so changing one after assigning it also changes this
     * config.
     */
    public byte[] manufacturerDataArg;
    public byte[] manufacturerMaskArg;
    public String nameRegex;
    public String mac;
    public String customData;
    /**
     * Boxed types let null mean unset, as distinct from false or 0.
     */
    public Boolean screenOffEnable;
    public Long ignoreTime;
    public Integer minRssi;
    public Boolean gameMode;
    public Boolean includeConnected;
    public Boolean keyguardScan;
    public Integer priority;
}
