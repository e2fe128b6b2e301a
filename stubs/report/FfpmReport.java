/*
 * Stand-in for the ROM's fault-report client (FFPM), which no registry serves: a report is built
 * field by field as the callers do, and send() writes it to the log instead of the ROM's fault
 * monitor service.
 */
package report;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FfpmReport {
    private final int moduleId;
    private final String version;
    private final int level;
    private final int trouble;
    private String subType;
    private String reason;
    private String expose;
    private String expSrc;
    private final Map<Integer, String> extras = new TreeMap<>();

    public FfpmReport(int moduleId, String version, int level, int trouble) {
        this.moduleId = moduleId;
        this.version = version;
        this.level = level;
        this.trouble = trouble;
    }

    public FfpmReport setSubType(String subType) {
        this.subType = subType;
        return this;
    }

    public FfpmReport setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public FfpmReport setExpose(String expose) {
        this.expose = expose;
        return this;
    }

    public FfpmReport setExpSrc(String expSrc) {
        this.expSrc = expSrc;
        return this;
    }

    public FfpmReport putExtra(int index, String value) {
        extras.put(index, value);
        return this;
    }

    public void send() {
        Log.i("FfpmReport", "module=" + moduleId + ", version=" + version + ", level=" + level + ", trouble=" + trouble
                + ", subType=" + subType + ", reason=" + reason + ", expose=" + expose + ", expSrc=" + expSrc + ", extras=" + extras);
    }
}
