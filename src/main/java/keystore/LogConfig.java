/*
 * Bundles settings that callers set and read back through plain accessors, plus two derived
 * values. The constructor gives each instance its own SecurityKeyPlatform via createService.
 * setSource also recomputes the short tag, so tag is null until the first setSource and then
 * tracks the latest one, while flags packs one-byte values that getKeyVersion pulls out.
 */
package keystore;

import android.content.Context;
import android.text.TextUtils;

import cipher.platform.SecurityKeyPlatform;

public class LogConfig {
    private String alias;
    private String description;
    private String label;
    private int retryCount;
    private int maxRetries;
    private int flags;
    private String source;
    private String name;
    private String tag;
    private SecurityKeyPlatform service;
    private long timestamp;
    private Context context;
    /**
     * Until set, limit is Long.MAX_VALUE and level is 2.
     */
    private long limit = Long.MAX_VALUE;
    private int level = 2;

    public LogConfig() {
        service = createService();
    }

    // Keeps the part after the last '.', cut to 15 characters when longer than 16
    private void formatTag(String source) {
        // For a.b.ScanResultProcessor the text after the last dot has 19 characters and becomes
        // ScanResultProce; exactly 16 is kept, and a trailing dot leaves an empty tag.
        tag = source;
        if (tag == null || TextUtils.isEmpty(tag)) {
            tag = "unknown";
        } else {
            int index = tag.lastIndexOf('.');
            if (index != -1) {
                tag = tag.substring(index + 1);
            }
        }

        if (tag.length() > 16) {
            tag = tag.substring(0, 15);
        }
    }

    public long getTimestamp() { return this.timestamp;}
    public String getAlias() { return this.alias; }

    /**
     * Called once from the constructor; the proxy it returns has no context until
     * checkKeyAvailable is called on it.
     */
    SecurityKeyPlatform createService() {
        return new SecurityKeyProxy();
    }

    public void setLevel(int level) {
        this.level = level;
    }
    public void setLimit(long limit) {
        this.limit = limit;
    }
    public void setContext(Context context) {
        this.context = context;
    }
    public void setName(String name) {
        this.name = name;
    }
    // Picks one byte of flags: 1 -> low byte, 2 -> second byte, 4 -> third byte
    public int getKeyVersion(int index) {
        // With flags 0x00030201, index 1 gives 1, 2 gives 2 and 4 gives 3; any other index, 3
        // included, gives 0.
        switch (index) {
            case 1: return (flags) & 0xff;
            case 2: return (flags >> 8) & 0xff;
            case 4: return (flags >> 16) & 0xff;
            default: return 0x00;
        }
    }

    public SecurityKeyPlatform getService() {
        return service;
    }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setDescription(String description) { this.description = description; }
    public String getName() { return this.name; }
    public void setFlags(int flags) { this.flags = flags; }
    public void setSource(String source) {
        // A null source is stored as null while tag becomes unknown.
        this.source = source;
        this.formatTag(source);
    }
    public Context getContext() {
        return context;
    }
    public void setRetryCount(int count) { this.retryCount = count; }
    public void setLabel(String label) { this.label = label; }
    public int getLevel() {
        return level;
    }
    public void setMaxRetries(int count) { this.maxRetries = count; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getDescription() { return this.description; }
    public String getSource() { return this.source; }
    public String getTag() {
        return tag;
    }
    public String getLabel() { return this.label; }
    public int getRetryCount() { return this.retryCount; }
    public int getMaxRetries() { return this.maxRetries; }
    public long getLimit() {
        return limit;
    }
}
