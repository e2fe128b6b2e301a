/*
 * Describes one unit of deferred work for SmartScheduler: its id, a type that selects the
 * JobManager, device constraints, one-shot or periodic timing, a name, a persistence flag, a
 * callback given as an object or as a class name, a callback policy and extras. Jobs come from
 * Builder or are rebuilt from a platform JobInfo. Builder's build() rejects invalid combinations
 * and asks JobIdHelper for an id when none was set. The JobInfo path reads the name, callback
 * class, policy and initial delay back from fixed extras keys. Fields do not change after
 * construction, except the callback object, which setScheduledCallback can attach later.
 */
package com.vivo.vcodeimpl.job;

import android.app.job.JobInfo;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.Calendar;
import java.util.Random;

/**
 * define a job for SmartJob to schedule later.
 */
public class Job {
    /**
     * Controls how onJobScheduled is delivered; JobManager.callOnJobScheduled switches on this
     * value.
     */
    public enum CallbackPolicy {
        Sync,
        BuiltInAsyncThread,
        CustomAsyncThread,
        BuiltInAsyncProcess,
        CustomAsyncProcess,
        ;

        /**
         * Maps a stored int back to a policy, with numbers that follow declaration order: 3
         * returns BuiltInAsyncProcess, while 0 and any unknown value such as 7 fall back to Sync.
         */
        public static CallbackPolicy fromValue(int value) {
            switch (value) {
                case 4:
                    return CustomAsyncProcess;
                case 1:
                    return BuiltInAsyncThread;
                case 2:
                    return CustomAsyncThread;
                case 3:
                    return BuiltInAsyncProcess;
                default:
                    return Sync;
            }
        }
    }

    public enum SkipReason {
        REASON_INVALID_JOB,
        REASON_NOT_CHARGING,
        REASON_NOT_CONNECTED,
        REASON_METERED_WIFI,
    }

    public enum ErrorStage {
        START_ERROR,
        STOP_ERROR,
    }

    private final int jobId;                // unique ID for the job.
    /**
     * Set to 2 for a sensitive job, which is the Builder default, and to 1 otherwise and for every
     * job rebuilt from JobInfo; SmartScheduler uses it as the key to pick the JobManager.
     */
    private final int jobType;

    private final boolean requireCharging;
    private final boolean requireBatteryNotLow;
    private final boolean requireStorageNotLow;
    private final boolean requireDeviceIdle;
    /**
     * A JobInfo network type constant; the Builder defaults it to NETWORK_TYPE_NONE.
     */
    private final int networkType;

    private final boolean periodic;
    /**
     * The repeat period when periodic; for a one-shot job, the value last given to
     * setIntervalMillis or computed by setTimeWindow.
     */
    private final long intervalMillis;
    /**
     * The Builder default is 180000 ms (3 minutes); rebuilt jobs read it from the extras, or use 0
     * when there are no extras.
     */
    private final long initialDelayMillis;
    /**
     * Defaults to 300000 ms (5 minutes) in the Builder, and also when rebuilt from JobInfo on
     * platforms below Android N.
     */
    private final long flexMillis;

    private String jobName;
    private final boolean persisted;

    /**
     * Starts empty so hasCallback treats it as absent; a JobInfo whose extras lack the key leaves
     * it null, which TextUtils.isEmpty also treats as absent.
     */
    private String callbackClassName = "";
    /**
     * Null for jobs rebuilt from JobInfo until setScheduledCallback attaches one;
     * JobManager.callOnJobScheduled invokes only this object.
     */
    private SmartScheduler.ScheduledCallback scheduledCallback;

    private PersistableBundle extras;

    private final Job.CallbackPolicy callbackPolicy;

    public int getJobId() {
        return jobId;
    }

    public int getJobType() {
        return jobType;
    }

    public SmartScheduler.ScheduledCallback getScheduledCallback() {
        return scheduledCallback;
    }

    public String getCallbackClassName() {
        return callbackClassName;
    }

    /**
     * SmartScheduler.scheduleJob refuses any job for which this returns false.
     */
    public boolean hasCallback() {
        return scheduledCallback != null || !TextUtils.isEmpty(callbackClassName);
    }

    public Job.CallbackPolicy getCallbackPolicy() {
        return callbackPolicy;
    }

    public boolean isRequireCharging() {
        return requireCharging;
    }

    public boolean isRequireBatteryNotLow() {
        return requireBatteryNotLow;
    }

    public boolean isRequireStorageNotLow() {
        return requireStorageNotLow;
    }

    public boolean isRequireDeviceIdle() {
        return requireDeviceIdle;
    }

    public int getNetworkType() {
        return networkType;
    }

    public boolean isPeriodic() {
        return periodic;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public long getInitialDelayMillis() {
        return initialDelayMillis;
    }

    public long getFlexMillis() {
        return flexMillis;
    }

    public String getJobName() {
        return jobName;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public PersistableBundle getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Job{");
        sb.append("mJobId=").append(jobId);
        sb.append(", mJobName=").append(jobName);
        sb.append(", mJobType=").append(jobType);
        sb.append(", mIsPersisted=").append(persisted);
        sb.append(", mJobCallbackClassName=").append(callbackClassName);
        sb.append(", mJobScheduledCallback=").append(scheduledCallback != null ? scheduledCallback.hashCode() : " null");
        sb.append(", mRequireCharging=").append(requireCharging);
        sb.append(", mNetworkType=").append(networkType);
        sb.append(", mPeriodic=").append(periodic);
        sb.append(", mIntervalMillis=").append(intervalMillis);
        sb.append(", mInitialDelayInMillis=").append(initialDelayMillis);
        sb.append(", mPeriodicFlexMillis=").append(flexMillis);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Copies every Builder field; the extras reference is assigned directly, so the Job and the
     * Builder share one bundle.
     */
    private Job(Job.Builder b) {
        jobId = b.jobId;
        jobType = b.jobType;
        scheduledCallback = b.scheduledCallback;
        requireCharging = b.requireCharging;
        requireBatteryNotLow = b.requireBatteryNotLow;
        requireStorageNotLow = b.requireStorageNotLow;
        requireDeviceIdle = b.requireDeviceIdle;
        networkType = b.networkType;
        periodic = b.periodic;
        intervalMillis = b.intervalMillis;
        initialDelayMillis = b.initialDelayMillis;
        flexMillis = b.flexMillis;
        jobName = b.jobName;
        persisted = b.persisted;
        callbackClassName = b.callbackClassName;
        extras = b.extras;
        callbackPolicy = b.callbackPolicy;
    }

    /**
     * Package-private, so scheduler code can attach a live callback to a job built without one,
     * such as a job rebuilt from JobInfo.
     */
    void setScheduledCallback(SmartScheduler.ScheduledCallback cb) {
        scheduledCallback = cb;
    }

    /* package */ Job(JobInfo jobInfo) {
        // Rebuilds a job from the platform's record, so the result is always of type 1 and has no
        // callback object.
        jobId = jobInfo.getId();
        jobType = 1;
        requireCharging = jobInfo.isRequireCharging();
        // Battery and storage constraints are read only on Android O and later; on older versions
        // they are taken as false.
        boolean isReachAndroidO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if(isReachAndroidO){
            requireBatteryNotLow = jobInfo.isRequireBatteryNotLow();
            requireStorageNotLow = jobInfo.isRequireStorageNotLow();
        }else{
            requireBatteryNotLow = false;
            requireStorageNotLow = false;
        }
        requireDeviceIdle = jobInfo.isRequireDeviceIdle();
        networkType = jobInfo.getNetworkType();
        periodic = jobInfo.isPeriodic();
        intervalMillis = jobInfo.getIntervalMillis();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            flexMillis = jobInfo.getFlexMillis();
        }else{
            // Uses the same 5-minute flex that the Builder uses by default.
            flexMillis = 300000L;
        }
        persisted = jobInfo.isPersisted();
        PersistableBundle bundle = jobInfo.getExtras();
        // Without extras, jobName and extras stay null, callbackClassName keeps its empty
        // initializer, and the job gets the Sync policy with no initial delay.
        if(bundle != null){
            callbackClassName = jobInfo.getExtras().getString("smc_cb_class_name");
            jobName = jobInfo.getExtras().getString("smc_job_name");
            // The policy is stored as an int; a missing key yields 0, which maps to Sync.
            callbackPolicy = Job.CallbackPolicy.fromValue(jobInfo.getExtras().getInt("smc_callback_policy", 0));
            initialDelayMillis = jobInfo.getExtras().getLong("smc_initial_delay", 0L);
            extras = jobInfo.getExtras();
        }else{
            callbackPolicy = Job.CallbackPolicy.Sync;
            initialDelayMillis = 0L;
        }
        scheduledCallback = null;
    }

    /**
     * Collects settings and checks them in build(); with no setters called, the defaults describe
     * a sensitive one-shot job with a 3-minute interval, a 3-minute initial delay and no
     * constraints.
     */
    public static final class Builder {
        /**
         * -1 means no id has been chosen yet, so build() asks JobIdHelper for one.
         */
        private int jobId = -1;
        private String jobName = "";
        /**
         * Sensitive by default, so build() rejects persistence and battery, idle or storage
         * constraints unless setSensitive(false) is called.
         */
        private int jobType = 2;
        private String callbackClassName = "";
        private boolean persisted;
        private PersistableBundle extras;

        private Job.CallbackPolicy callbackPolicy = Job.CallbackPolicy.Sync;

        private boolean requireCharging = false;
        private boolean requireDeviceIdle = false;
        private boolean requireBatteryNotLow = false;
        private boolean requireStorageNotLow = false;
        private int networkType = JobInfo.NETWORK_TYPE_NONE;

        private long intervalMillis = 180000L;
        private boolean periodic = false;
        private long initialDelayMillis = 180000L;
        private long flexMillis = 300000L;

        private SmartScheduler.ScheduledCallback scheduledCallback;

        public Builder() {
        }

        public Job.Builder setNetworkType(int networkType) {
            this.networkType = networkType;
            return this;
        }

        /**
         * true selects type 2 and false selects type 1; only type 2 gets the extra checks in
         * build().
         */
        public Job.Builder setSensitive(boolean sensitive) {
            if (sensitive) {
                this.jobType = 2;
            } else {
                this.jobType = 1;
            }

            return this;
        }

        /**
         * With the default sensitive type, passing true here makes build() throw unless
         * setSensitive(false) is also called.
         */
        public Job.Builder setRequireBatteryNotLow(boolean batteryNotLow) {
            this.requireBatteryNotLow = batteryNotLow;

            return this;
        }

        public Builder(SmartScheduler.ScheduledCallback cb) {
            this.scheduledCallback = cb;
        }

        public Job.Builder setJobName(String name) {
            this.jobName = name;

            return this;
        }

        public Job.Builder setCallbackPolicy(Job.CallbackPolicy callbackPolicy) {
            this.callbackPolicy = callbackPolicy;

            return this;
        }

        /**
         * set duration for the job to run.
         *
         * @see #setPeriodic(long, long, long).
         */
        public Job.Builder setIntervalMillis(long interval) {
            // Also clears periodic, so whichever of this and setPeriodic is called last decides
            // whether the job repeats; the initial delay and flex keep their earlier values.
            periodic = false;
            this.intervalMillis = interval;

            return this;
        }

        /**
         * Uses the 300000 ms (5-minute) default flex.
         */
        public Job.Builder setPeriodicDefaultFlex(long intervalMillis, long initialDelayMills) {
            return setPeriodic(intervalMillis, initialDelayMills, 300000L);
        }

        public Job.Builder setPeriodic(long intervalMillis, long initialDelayMills, long flexMillis) {
            periodic = true;
            this.intervalMillis = intervalMillis;
            this.initialDelayMillis = initialDelayMills;
            this.flexMillis = flexMillis;

            return this;
        }

        /**
         * Picks a random moment inside the daily window from startHour to endHour and turns it
         * into a delay from now, used once or every 24 hours. Call setJobName first, because the
         * name is logged here.
         */
        public Job.Builder setTimeWindow(int startHour, int endHour, boolean daily) {
            // startHour must be 0 to 23, endHour must be 0 to 24, and the two must differ.
            if (startHour < 0 || startHour >= 24
                    || endHour < 0 || endHour > 24
                    || startHour == endHour) {
                throw new IllegalArgumentException("error duration param!!");
            }

            // Window length in hours, wrapping past midnight when start is later than end: 9 to 11
            // gives 2, and 22 to 2 gives 24 - 22 + 2 = 4, which becomes 14400000 ms on the next
            // line.
            long fromHour2EndHourMillis = startHour < endHour ? (endHour - startHour) : (24 - startHour + endHour);
            fromHour2EndHourMillis = fromHour2EndHourMillis * 3600000L;
            // A random offset in [0, window length), for example 1800000 ms for half an hour into
            // a 9-to-11 window.
            long initialDelayMillis = (long) randomBetween(0, fromHour2EndHourMillis);

            long nowMillis = System.currentTimeMillis();
            // Adds the offset to the time DurationCalculator returns for the current time and
            // startHour; a result already in the past is moved one calendar day later before the
            // delay is taken.
            long durationTimeMillis = initialDelayMillis + DurationCalculator.getHourMillisOfDay(nowMillis, startHour);
            if (durationTimeMillis < nowMillis) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(durationTimeMillis);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                durationTimeMillis = calendar.getTimeInMillis();
            }

            // The delay from now to the chosen moment.
            initialDelayMillis = durationTimeMillis - nowMillis;
            LogUtil.d("SmartJob", String.format("%s, setDuration：%s", jobName, DurationCalculator.getDateFormat().format(durationTimeMillis)));
            // A daily window becomes a periodic job with a 24-hour interval and this delay as its
            // initial delay; otherwise the delay is stored as a one-shot interval, replacing any
            // earlier setPeriodic.
            if (daily) {
                this.setPeriodicDefaultFlex(86400000L, initialDelayMillis);
            } else {
                setIntervalMillis(initialDelayMillis);
            }

            return this;
        }

        /**
         * Returns a uniform value in [min, max), since nextDouble() lies in [0, 1); a new Random
         * is created on each call.
         */
        private double randomBetween(double min, double max) {
            double range = max - min;
            Random random = new Random();
            double scaled = random.nextDouble() * range;
            return min + scaled;
        }

        /**
         * The checks run in this order, and the first failure throws IllegalArgumentException: a
         * non-empty name; a periodic interval of at least 60000 ms; no persistence or battery,
         * idle or storage constraints for sensitive jobs; a callback class name for persisted
         * jobs; and a loadable callback class.
         */
        public Job build() {
            if (TextUtils.isEmpty(jobName)) {
                throw new IllegalArgumentException("Job's name must be specified!");
            }

            if (intervalMillis < 60000L && periodic) {
                throw new IllegalArgumentException("Periodic job, but interval too small");
            }

            if (jobType == 2) {
                if (persisted) {
                    throw new IllegalArgumentException("Sensitive job's persist is not supported!");
                }

                if (requireBatteryNotLow) {
                    throw new IllegalArgumentException("RequiresBatteryNotLow is not supported for sensitive!");
                }

                if (requireDeviceIdle) {
                    throw new IllegalArgumentException("RequiresDeviceIdle is not supported for sensitive!");
                }

                if (requireStorageNotLow) {
                    throw new IllegalArgumentException("RequiresStorageNotLow is not supported for sensitive!");
                }
            }

            if (persisted && TextUtils.isEmpty(callbackClassName)) {
                throw new IllegalArgumentException("JobCallbackClassName must be provided for persisted job!");
            }

            if (!TextUtils.isEmpty(callbackClassName)) {
                try {
                    // Class.forName also initializes the class, so its static initializers run
                    // during build().
                    Class.forName(callbackClassName);
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                    throw new IllegalArgumentException("The class of " + callbackClassName + " is not found!");
                }
            }

            // The generated id is written back into the builder, so building again reuses it
            // rather than drawing a new one.
            if (jobId == -1) {
                jobId = JobIdHelper.generateJobId();
            }

            // A -1 after generation counts as failure to produce an id.
            if (jobId == -1) {
                throw new RuntimeException("Invalid jobId or fail to generate.");
            }

            return new Job(this);
        }
    }
}
