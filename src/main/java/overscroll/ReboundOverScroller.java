/*
 * Scrolls along two axes, each driven by its own AxisScroller, and returns positions frame by
 * frame. Callers start motion with fling, flingFull or springBackX/Y, then call
 * computeScrollOffset once per frame and read getCurrX/getCurrY until it returns false. flingFull
 * drops slow flings and, within a short time window, adds the previous fling velocity
 * ("flywheel"). It then clamps the result and hands it to each axis. Each axis then moves through
 * fling (state 0), spring back (1) and edge bounce (3) states, driven by a spring solver.
 */
package overscroll;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import animation.SpringConfig;
import animation.SpringSolver;

import physics.FlingSolver;
import physics.SpringBackSolver;

import util.ConsoleMessageAdapter;
import util.PropertyReader;

import java.lang.ref.SoftReference;

public class ReboundOverScroller {
    /**
     * These statics are overwritten by loadThresholds each time an instance is built, so the
     * property values read by the latest construction apply to every instance.
     */
    private static int sThresholdFlingVelocity = 24000;
    private static int sThresholdFlingVelocityFlywheel = 30000;
    private static boolean sEnableVelocityClamp = true;
    private static boolean sFlywheelEnabledByDefault = true;
    /**
     * This is the fallback precision handed to the spring solvers whenever an axis's
     * customDuration is not positive; customDuration starts at -1, so this value applies unless it
     * is set.
     */
    private static int sMaxIterations = 5;
    /**
     * Sample rate passed to the spring solver and to the fling and spring-back solvers each time
     * an axis starts moving.
     */
    private static int sOverScrollerSampleRate = 25;

    private final AxisScroller xAxis;
    /**
     * Wall-clock milliseconds of the previous flingFull. It starts at 0, so the first fling is
     * always past the flywheel interval and resets both counts.
     */
    private long mLastFlingTime = 0;
    /**
     * Per-axis flywheel counts start at 1. applyFlywheel raises a count for each qualifying repeat
     * fling and writes it back here; a gap, a direction change or a weak fling resets it to 1.
     */
    private int mFlywheelCountX = 1;
    private int mFlywheelCountY = 1;
    private Interpolator mInterpolator;
    private final AxisScroller yAxis;
    /**
     * Mode 0 makes computeScrollOffset interpolate both axes over time, and mode 1 steps each
     * axis's spring. The field starts at 0; fling and spring back set it to 1.
     */
    private int mode;
    private SoftReference<Object> callbackRef;
    private final boolean flywheelEnabled;

    public ReboundOverScroller(Context context) {
        this(context, null);
    }

    public ReboundOverScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, sFlywheelEnabledByDefault);
    }

    public ReboundOverScroller(Context context, Interpolator interpolator, boolean flywheel) {
        ConsoleMessageAdapter.log("ReboundOverScroller", "flywheel=" + flywheel);

        // A null interpolator falls back to the exponential curve below; the interpolator is only
        // used by mode 0.
        if (interpolator == null) {
            this.mInterpolator = new ExponentialInterpolator();
        } else {
            this.mInterpolator = interpolator;
        }
        flywheelEnabled = flywheel;
        this.xAxis = new AxisScroller(context);
        this.yAxis = new AxisScroller(context);
        loadThresholds();
    }

    /**
     * Each axis snaps to its finalPosition, is marked finished and has its spring stopped, so
     * positions jump to their targets instead of continuing.
     */
    public void finishScroll() {
        this.xAxis.finish();
        this.yAxis.finish();
        clearCallback();
    }

    public void clearCallback() {
        // Clearing and then nulling the reference makes a second call a no-op.
        SoftReference<Object> softReference = this.callbackRef;
        if (softReference != null) {
            softReference.clear();
            this.callbackRef = null;
        }
    }

    /**
     * Returns false only when both axes were already finished before the call. The frame on which
     * motion ends still returns true, so callers get one last position.
     */
    public boolean computeScrollOffset() {
        ConsoleMessageAdapter.log("test_log >>", "computeScrollOffset");
        if (isFinished()) {
            return false;
        }
        int mode = this.mode;
        if (mode == 0) {
            // Both axes share the x axis's start time and duration. For example, elapsed 150 with
            // duration 300 gives fraction 0.5, which goes through the interpolator and is applied
            // to both axes.
            long elapsed = AnimationUtils.currentAnimationTimeMillis() - this.xAxis.startTime;
            int duration = this.xAxis.duration;
            if (elapsed < duration) {
                float interpolation = this.mInterpolator.getInterpolation(((float) elapsed) / ((float) duration));
                if (!this.xAxis.finished) {
                    this.xAxis.interpolatePosition(interpolation);
                }
                if (!this.yAxis.finished) {
                    this.yAxis.interpolatePosition(interpolation);
                }
            } else {
                // Once the time is used up, both axes snap to their final positions; the call
                // still returns true for this frame.
                finishScroll();
            }
        } else if (mode == 1) {
            // updatePosition returning false means the axis came to rest. finish then sets current
            // to finalPosition, which overrides the 0 that states 1 and 3 write on rest.
            if (!this.xAxis.finished && !this.xAxis.updatePosition()) {
                this.xAxis.finish();
            }
            if (!this.yAxis.finished && !this.yAxis.updatePosition()) {
                this.yAxis.finish();
            }
        }
        return true;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // A plain fling allows no overscroll distance on either axis.
        flingFull(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
    }

    public void flingFull(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        int vel_x;
        int vel_y;
        ConsoleMessageAdapter.log("ReboundOverScroller", "fling: Vx=" + velocityX + " , Vy=" + velocityY + " , minVel=1200 , sX=" + startX + " , sY=" + startY);

        // If either axis reaches 1200 in magnitude, both velocities are kept as given. For
        // example, (800, -1500) is kept whole, while (800, 900) becomes (0, 0) and both positions
        // are pinned to their starts.
        if(Math.abs(velocityX) >= 1200 || Math.abs(velocityY) >= 1200) {
            vel_y = velocityY;
            vel_x = velocityX; // >= 1200
        }else {
            this.setXPosition(startX);
            this.setYPosition(startY);
            vel_x = 0; // no fling, no velocity
            vel_y = 0; // no fling, no velocity
        }

        // The flywheel gap uses wall-clock time, unlike the uptime clock that the axes use for
        // animation.
        long currentTime = System.currentTimeMillis();
        ConsoleMessageAdapter.log("ReboundOverScroller", "mFlywheel=" + this.flywheelEnabled);
        if(this.flywheelEnabled) {
            // lastVelocity is the axis velocity from its previous fling start or latest frame. It
            // must be read here, before startFling overwrites it.
            float xVel = this.xAxis.lastVelocity;
            float yVel = this.yAxis.lastVelocity;
            // If more than maxFlywheelInterval (700 ms) has passed, both counts reset and no boost
            // is applied. Math.abs also treats a clock that moved backward by that much as a gap.
            if(Math.abs(currentTime - this.mLastFlingTime) > FlingConfig.maxFlywheelInterval) {
                this.mFlywheelCountX = 1;
                this.mFlywheelCountY = 1;
                ConsoleMessageAdapter.log("ReboundOverScroller", "> sMaxWheelFlingInterval mFlywheelCountX/Y = 1!");
            }else {
                vel_x = this.applyFlywheel(this.mFlywheelCountX, xVel, vel_x, "X");
                vel_y = this.applyFlywheel(this.mFlywheelCountY, yVel, vel_y, "Y");
            }
        }

        // The time is recorded even when the flywheel is off or the fling was too slow.
        this.mLastFlingTime = currentTime;
        // Clamping comes after the flywheel, so a boosted velocity is still capped at
        // FlingConfig.maxVelocity.
        vel_x = this.limitVelocity(vel_x);
        vel_y = this.limitVelocity(vel_y);

        ConsoleMessageAdapter.log("ReboundOverScroller", "mFlywheelCountX=" + this.mFlywheelCountX + " ,velocityX=" + vel_x);
        ConsoleMessageAdapter.log("ReboundOverScroller", "mFlywheelCountY=" + this.mFlywheelCountY + " ,velocityY=" + vel_y);

        // Mode 1 makes computeScrollOffset step each axis through updatePosition.
        this.mode = 1;
        this.xAxis.startFling(startX, vel_x, minX, maxX, overX);
        this.yAxis.startFling(startY, vel_y, minY, maxY, overY);
    }

    public float getCurrVelocityX() {
        // This is the spring velocity stored by the axis's latest updatePosition, or its starting
        // velocity if no frame has run yet.
        return this.xAxis.currVelocity;
    }

    public float getCurrVelocityY() {
        return this.yAxis.currVelocity;
    }

    public final int getCurrX() {
        return this.xAxis.current;
    }

    public final int getCurrY() {
        return this.yAxis.current;
    }

    void loadThresholds() {
        // The property default depends on sFlywheelEnabledByDefault: true gives 24000, false gives
        // 30000. Integer.valueOf throws NumberFormatException if the property holds a non-numeric
        // string.
        sThresholdFlingVelocity = Integer.valueOf(!sFlywheelEnabledByDefault ? PropertyReader.get("persist.debug.threshold_fling_velocity", String.valueOf(30000)) : PropertyReader.get("persist.debug.threshold_fling_velocity", String.valueOf(24000)));
        ConsoleMessageAdapter.log("ReboundOverScroller", "THRESHOLD_FLING_VELOCITY=" + sThresholdFlingVelocity);
        sThresholdFlingVelocityFlywheel = Integer.valueOf(PropertyReader.get("persist.debug.threshold_fling_velocity_flywheel", String.valueOf(30000)));
        ConsoleMessageAdapter.log("ReboundOverScroller", "THRESHOLD_FLING_VELOCITY_FLYWHEEL=" + sThresholdFlingVelocityFlywheel);
        // Clamping is switched back on for all instances each time one is constructed.
        sEnableVelocityClamp = true;
    }

    public final boolean isFinished() {
        // A new scroller reports finished, because each AxisScroller starts finished.
        return this.xAxis.finished && this.yAxis.finished;
    }

    public void setXPosition(int x) {
        // Setting both current and finalPosition keeps a later finish from moving the axis away
        // from this value.
        this.xAxis.current = x;
        this.xAxis.finalPosition = x;
    }

    public void setYPosition(int y) {
        this.yAxis.current = y;
        this.yAxis.finalPosition = y;
    }

    /**
     * The value named min is passed as the target of the spring back. springBackWithVelocity
     * returns !finished, and startSpringBack always clears finished, so this returns true.
     */
    public boolean springBackX(int start, int min, int velocity) {
        this.mode = 1;
        return this.xAxis.springBackWithVelocity(start, min, velocity);
    }

    public boolean springBackY(int start, int min, int velocity) {
        this.mode = 1;
        return this.yAxis.springBackWithVelocity(start, min, velocity);
    }

    /**
     * 根据飞轮计数叠加并放大速度
     *
     *
     * @param fly_count  飞轮计数
     * @param vel  上次速度
     * @param cur_vel  当前速度
     * @param dimen  维度
     * @return 速度
     */
    private int applyFlywheel(int fly_count, float vel, int cur_vel, String dimen) {
        StringBuilder builder = new StringBuilder().append(dimen).append("-> ").append(Math.abs(vel)).append(" >").append(FlingConfig.flywheelMinVelocity).append(":");
        boolean velocityExceeded = Math.abs(vel) > ((float)FlingConfig.flywheelMinVelocity);
        builder = builder.append(velocityExceeded).append("-> ").append(Math.abs(cur_vel)).append(" >").append(FlingConfig.flywheelMinDisplacement).append(":");
        boolean currentExceeded = Math.abs(cur_vel) > FlingConfig.flywheelMinDisplacement;
        ConsoleMessageAdapter.log("ReboundOverScroller", builder.append(currentExceeded).toString());

        // Math.signum of 0 is 0. So when the slow-fling check zeroed the current velocity and the
        // previous velocity was nonzero, the signs differ and the count resets; the velocity
        // itself is returned unchanged.
        if(Math.signum(((float)cur_vel)) != Math.signum(vel)) {
            ConsoleMessageAdapter.log("ReboundOverScroller", "Signum mFlywheelCount" + dimen + " = 1!");
            fly_count = 1;
        }else if(Math.abs(vel) > FlingConfig.flywheelMinVelocity && Math.abs(cur_vel) > FlingConfig.flywheelMinDisplacement) { // 速度超过极限，加快
            fly_count = 1 + fly_count;
            cur_vel = ((int)(((float)cur_vel) + vel)); // velocity sum
            // The summed velocity is scaled only at count 8 (×1.5) and counts 9 to 13 (×2); counts
            // 2 to 7 and 14 upward keep the plain sum. For example, count 7, previous 20000 and
            // current 15000 give count 8 and 35000×1.5 = 52500.
            switch(fly_count) {
                case 8: {
                    cur_vel = ((int)(FlingConfig.flywheelSteepFactor * ((float)cur_vel)));
                    break;
                }
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: {
                    cur_vel = ((int)(FlingConfig.flywheelBoostFactor * ((float)cur_vel)));
                    break;
                }
            }

            StringBuilder message = new StringBuilder().append("Satisfied mFlywheelCount").append(dimen).append(" = ").append(fly_count);
            ConsoleMessageAdapter.log("ReboundOverScroller", message.append("!").toString());
        }else { // 滑动不合格或无效
            fly_count = 1;
            ConsoleMessageAdapter.log("ReboundOverScroller", "Unsatisfied mFlywheelCount" + dimen + " = 1!");
        }

        // 更新相应标记
        if (dimen.equals("X")) {
            this.mFlywheelCountX = fly_count;
        }else if(dimen.equals("Y")) {
            this.mFlywheelCountY = fly_count;
        }
        return cur_vel;
    }

    private int limitVelocity(int vel) {
        // For example, 200000 becomes 180000 and -250000 becomes -180000; values within the cap,
        // or any value while clamping is off, pass through.
        return !sEnableVelocityClamp || Math.abs(vel) <= FlingConfig.maxVelocity ? vel :
                ((int)Math.signum(vel)) * FlingConfig.maxVelocity;
    }

    /**
     * Maps a 0..1 time fraction through a curve that rises steeply and then flattens. The input is
     * stretched by 8, so the fast part covers the first eighth of the range.
     */
    static class ExponentialInterpolator implements Interpolator {
        private final static float scale;
        private final static float offset;

        static {
            // curve(1) is about 0.9994, so scale is about 1.0006; offset works out to 1 minus that
            // product, which is zero up to float rounding. As a result getInterpolation(1) is
            // about 1.
            scale = 1.0f / ExponentialInterpolator.curve(1.0f);
            offset = 1.0f - scale * ExponentialInterpolator.curve(1.0f);
        }

        private static float curve(float input) {
            float x = input * 8f;

            if (x < 1f) {
                // Both branches give about 0.3679 at x = 1, so the curve has no jump where they
                // meet; curve(0) is exactly 0.
                return x - (1f - ((float)Math.exp(-x)));
            } else {
                return (1f - ((float)Math.exp(1f - x))) * 0.63212055f + 0.36787945f;
            }
        }

        @Override
        public float getInterpolation(float input) {
            input = scale * ExponentialInterpolator.curve(input);
            // The offset is added only above zero, so an input of 0 still maps to exactly 0.
            if (input > 0f) {
                input += ExponentialInterpolator.offset;
            }

            return input;
        }
    }

    /**
     * Tracks one axis: its current, start and final positions, its range and overscroll distance,
     * and a spring solver that updatePosition steps each frame. state is 0 for fling, 1 for spring
     * back, 3 for edge bounce and 4 for decelerated interpolation over duration. finished is true
     * while idle.
     */
    static class AxisScroller {
        private int current;
        private int start;
        /**
         * Values at or below zero fall back to sMaxIterations as the solver precision.
         */
        private int customDuration = -1;
        private boolean finished;
        private int state = 0;
        /**
         * Fling range; startFling sets it only when the start lies inside the range.
         */
        private int maxRange = Integer.MAX_VALUE;
        private int minRange = 0;
        private int duration;

        private int overDistance;
        private int finalPosition;

        private Interpolator decelerator = new DecelerateInterpolator();
        private float scrollFriction;

        /* Overfling springs */
        private static SpringConfig edgeSpring;
        private static SpringConfig springBackSpring;
        private static SpringConfig flingSpring;
        private static SpringConfig bounceSpring;
        private static double velocityScale;
        private static float flingDecayExponent;
        private SpringSolver spring;
        private SpringBackSolver springBackSolver;
        private FlingSolver flingSolver;
        private float currVelocity;
        private float lastVelocity;
        private long startTime;
        private float physicalCoeff;
        private SoftReference<EdgeListener> listenerRef;
        private int splineDistance;
        private int splineDuration;

        /**
         * 退回弹簧计算器
         * @param startPosition  开始位置
         * @param finalPosition 结束位置
         * @param velocity 速度
         */
        private void startSpringBack(int startPosition, int finalPosition, int velocity) {
            ConsoleMessageAdapter.log("ReboundOverScroller", "start spring back");
            this.finished = false;
            this.lastVelocity = (float)velocity;
            this.currVelocity = this.lastVelocity;
            this.state = 1; // spring
            this.start = startPosition;
            this.current = startPosition;
            this.finalPosition = finalPosition;
            this.overDistance = 100;
            this.startTime = SystemClock.uptimeMillis();
            this.spring.setSpringConfig(springBackSpring);
            this.spring.setCurrentValue(startPosition);
            // velocityScale is 1.0, so the int cast leaves the velocity unchanged.
            this.spring.setVelocity(((int)(velocity * velocityScale)));
            this.spring.setActive(true);
            this.spring.setSampleRate(sOverScrollerSampleRate);
            SpringSolver solver = this.spring;
            int precision = this.customDuration;
            if (precision <= 0) {
                precision = sMaxIterations;
            }

            solver.setPrecision(precision);
            this.spring.setEndValue(finalPosition);
            SpringBackSolver backSolver = this.springBackSolver;
            SpringConfig config = springBackSpring;
            precision = this.customDuration;
            if (precision <= 0) {
                precision = sMaxIterations;
            }

            backSolver.start(startPosition, finalPosition, ((int)(velocity * velocityScale)), config, precision, sOverScrollerSampleRate);
            this.duration = ((int)this.springBackSolver.getDuration());
        }

        /**
         * The axis starts finished, so it is idle until a fling or spring back starts it. The
         * spring precision set here is replaced each time motion starts.
         */
        AxisScroller(Context context) {
            this.scrollFriction = ViewConfiguration.getScrollFriction();
            this.spring = new SpringSolver();
            this.spring.setPrecision(1.0);
            this.spring.init(context);
            this.springBackSolver = new SpringBackSolver(context);
            this.flingSolver = new FlingSolver();
            this.finished = true;
            this.physicalCoeff = context.getResources().getDisplayMetrics().density * 160f * 386.0878f * 0.84f;
        }

        /**
         * over fling need to spring back
         */
        boolean springBackIfOver() {
            boolean v0;
            // This only applies in fling state: it triggers below minRange even at zero velocity,
            // and above maxRange only while still moving.
            if (this.state != 0 || ((this.current >= this.minRange) && (this.current <= this.maxRange || this.currVelocity == 0))) {
                v0 = false;
            }else {
                ConsoleMessageAdapter.log("ReboundOverScroller", "over fling need to spring back");
                // The listener is held through a soft reference and may be gone; the edge switch
                // goes ahead either way.
                if (this.listenerRef != null && this.listenerRef.get() != null) {
                    this.listenerRef.get().onOverFling();
                }

                ConsoleMessageAdapter.log("ReboundOverScroller",
                        "mOverflingMinRange=" + this.minRange + " , mOverflingMaxRange=" + this.maxRange + " , mCurrentPosition=" + this.current + " , mOver=" + this.overDistance);
                // For example, with range 0..1000 and overDistance 100, a position of 1050 bounces
                // from 1050 toward 1000, while 1200 is first pulled back to 1100.
                int maxNeedScroll = this.maxRange + this.overDistance;
                if (this.current < this.minRange) {
                    if (this.current > maxNeedScroll) {
                        this.notifyEdgeReached(maxNeedScroll, this.minRange, this.overDistance);
                    }else {
                        this.notifyEdgeReached(this.current, this.minRange, this.overDistance);
                    }
                }

                if (this.current > this.maxRange) {
                    if (this.current > maxNeedScroll) { // can not over
                        this.notifyEdgeReached(maxNeedScroll, this.maxRange, this.overDistance);
                    }else {
                        this.notifyEdgeReached(this.current, this.maxRange, this.overDistance);
                    }
                }

                v0 = true;
            }

            return v0;
        }

        void finish() {
            // Snapping to finalPosition and stopping the spring makes the next update see a spring
            // at rest.
            this.current = this.finalPosition;
            this.finished = true;
            this.spring.setAtRest();
        }

        /**
         * @param velocity 速度
         * @param min    最小值(X)
         * @param max    最大值(X)
         * @param over_dis 越界值(X)
         */
        void startFling(int start, int velocity, int min, int max, int over_dis) {
            ConsoleMessageAdapter.log("ReboundOverScroller", "start fling");
            // Scaling happens before the velocity is stored, so currVelocity and lastVelocity hold
            // the scaled value.
            velocity = ((int)(velocity * velocityScale));

            // initial
            this.overDistance = over_dis; // over fling distance x
            this.finished = false; // 是否完成

            this.currVelocity = velocity; // 当前速度
            this.lastVelocity = currVelocity; // 上一次速度
            this.duration = 0;
            this.start = start; // initial start position
            this.current = start; // start position

            // pre-fling check
            if (start <= max && start >= min) {
                this.maxRange = max; // mOverflingMaxRange = max position (X)
                this.minRange = min;

                this.state = 0; // fling mode
                // The fling solver is used here only for its duration and distance; per-frame
                // positions come from the spring configured below.
                flingSolver.start(start, velocity, sOverScrollerSampleRate, (float) flingSpring.tension);
                double total_distance = 0.0; // default (velocity = 0 , unchanged)
                // With zero velocity the distance stays 0, so finalPosition equals start.
                if (velocity != 0) {
                    int total_duration = ((int)flingSolver.getDuration());
                    this.splineDuration = total_duration; // total duration
                    this.duration = total_duration; // duration
                    total_distance = flingSolver.getDistance(); // total distance
                }

                // Sign from the velocity, for example start 500 with velocity 3000 and distance
                // 800 gives 1300, then clamped to max 1000.
                this.splineDistance = ((int)(total_distance * Math.signum(((float)velocity)))); // fly距离
                this.finalPosition = start + this.splineDistance;

                // clamp to {min, max}
                if (this.finalPosition < min) {
                    this.finalPosition = min;
                }

                if (this.finalPosition > max) {
                    this.finalPosition = max;
                }

                // physics
                this.startTime = SystemClock.uptimeMillis();
                this.spring.setCurrentValue(start);
                this.spring.setVelocity(velocity);
                this.spring.setSpringConfig(flingSpring);
                this.spring.setActive(true);
                this.spring.setSampleRate(sOverScrollerSampleRate);
                SpringSolver solver = this.spring;
                int precision = this.customDuration <= 0 ? sMaxIterations : this.customDuration;
                solver.setPrecision(precision);
                SpringSolver endSolver = this.spring;
                // The spring heads for the far bound: max unless the start already sits at or past
                // max, in which case it heads for min.
                double endValue = start >= max ? (double)min : ((double)max);
                endSolver.setEndValue(endValue);
            }else { // over fling position
                // A start outside the range springs back to the nearer bound, keeping the fling
                // velocity; minRange and maxRange keep their old values in this case.
                this.startSpringBack(start, start > max ? max : min, velocity);
            }
        }

        protected boolean isOutOfBounds() {
            // For example, with range 0..1000 and overDistance 100, 1101 is out of bounds but 1100
            // is not.
            return this.current > this.maxRange + this.overDistance ||
                    this.current < this.minRange - this.overDistance;
        }

        /**
         * Edge bouncing
         */
        void notifyEdgeReached(int position, int min, int range) {
            ConsoleMessageAdapter.log("ReboundOverScroller", "start notify edge reached");
            if(this.state == 0) {
                this.overDistance = range;
                double d_vel = this.spring.getVelocity();
                this.spring.setSpringConfig(edgeSpring);
                this.state = 3;
                this.start = position;
                this.startTime = SystemClock.uptimeMillis();
                this.spring.setCurrentValue(position);
                this.spring.setVelocity(((float)d_vel)); // notifyReached velocity
                this.spring.setActive(true);
                this.spring.setSampleRate(sOverScrollerSampleRate);
                SpringSolver solver = this.spring;
                int precision = this.customDuration <= 0 ? sMaxIterations : this.customDuration;
                solver.setPrecision(precision);
                this.spring.setEndValue(((double)min));
                this.finalPosition = min; // set final position
            }else if(this.state == 4) {
                this.current = 0;
                this.finalPosition = 0;
                this.finished = true;
            }
        }

        /**
         * spring back to position
         */
        boolean springBackTo(int start, int min, int max) {
            // Marking the axis finished first means a start inside [min, max] returns false with
            // nothing started. Outside the range, startSpringBack clears finished and returns
            // true.
            this.finished = true;
            this.finalPosition = start; // default=current
            this.start = start;
            this.currVelocity = 0.0f;
            this.duration = 0;
            if(start < min) {
                this.startSpringBack(start, min, 0);
            }else if(start > max) {
                this.startSpringBack(start, max, 0);
            }

            return !this.finished ? true : false;
        }

        boolean springBackWithVelocity(int start, int end, int velocity) {
            // This always starts a spring back, even toward the start itself, so the result is
            // always true.
            this.finalPosition = start; // default
            this.start = start;
            this.currVelocity = ((float)velocity);
            this.duration = 0;
            this.startSpringBack(start, end, velocity);
            return !this.finished ? true : false;
        }

        /**
         * Returns whether the axis is still moving. State 4 is time-based from startTime; every
         * other state steps the spring by the time since the previous call.
         */
        boolean updatePosition() {
            long currentTime = SystemClock.uptimeMillis();
            float interpolation;

            if(this.state == 4) {
                long elapsed_time = currentTime - this.startTime;
                if(elapsed_time < ((long)this.duration)) {
                    interpolation = this.decelerator.getInterpolation(((float)elapsed_time) / ((float)this.duration));
                    if(!this.finished) {
                        // current position computed
                        this.interpolatePosition(interpolation);
                    }
                    return true;
                }

                this.finish();
                return false; // finish
            }
            // 动画系统弹簧计算
            double dt = ((double)((currentTime - this.startTime)))/1000.0; // ms → s
            this.spring.advance(dt);
            this.currVelocity = ((float)this.spring.getVelocity());

            // Keeping lastVelocity equal to the live velocity lets the next fling's flywheel add
            // the speed the axis had at that moment.
            this.lastVelocity = this.currVelocity;
            ConsoleMessageAdapter.log("test_log >>", "UPDATE : mVelocity=" + this.currVelocity);
            this.startTime = currentTime; // 更新时间
            switch(this.state) { // mode
                case 0:
                    this.current = ((int)Math.round(this.spring.getCurrentValue()));
                    ConsoleMessageAdapter.log("test_log >>", "SPLINE : mCurrentPosition=" + this.current);

                    // An overshoot switches to the edge bounce, which sets finalPosition to the
                    // edge, and the position snaps there. At rest, the final position follows the
                    // spring so finish does not move it.
                    if(this.springBackIfOver()) {
                        this.current = this.finalPosition;
                    } else if(this.spring.isAtRest()) {
                        this.finalPosition = this.current;
                    }

                    return !this.spring.isAtRest();
                case 1:
                    // 过度滑动
                    this.current = ((int)Math.round(this.spring.getCurrentValue()));
                    ConsoleMessageAdapter.log("test_log >>", "CUBIC : mCurrentPosition=" + this.current);
                    if(this.spring.isAtRest()) {
                        ConsoleMessageAdapter.log("ReboundOverScroller", "case CUBIC : spring is reset");
                        // Zeroing is temporary: the caller finishes the axis on false, which sets
                        // current to finalPosition.
                        this.current = 0;
                        if(!this.spring.isAtRest()) {
                            this.spring.setAtRest();
                        }
                        return false;
                    }

                    break;
                case 3:
                    // 触底，触顶
                    this.current = ((int)Math.round(this.spring.getCurrentValue()));
                    ConsoleMessageAdapter.log("test_log >>", "BOUNCE : mCurrentPosition=" + this.current);
                    // Past the overscroll margin, the bounce is stopped, the position pinned to
                    // the margin edge, and springBackTo starts a spring back toward the range.
                    // That keeps the spring active, so the check below does not end the axis.
                    if(this.isOutOfBounds()) {
                        ConsoleMessageAdapter.log("ReboundOverScroller", "case BOUNCE : current position is too over");
                        if(!this.spring.isAtRest()) {
                            this.spring.setAtRest();
                        }

                        // out of bounds
                        if(this.current < this.minRange) {
                            this.current = this.minRange - this.overDistance;
                            this.springBackTo(this.current, this.minRange, this.maxRange);
                        }else if(this.current > this.maxRange) {
                            this.current = this.maxRange + this.overDistance;
                            this.springBackTo(this.current, this.minRange, this.maxRange);
                        }
                    }
                    if(this.spring.isAtRest()) {
                        ConsoleMessageAdapter.log("ReboundOverScroller", "case BOUNCE : spring is reset");
                        this.current = 0;
                        if(!this.spring.isAtRest()) {
                            this.spring.setAtRest();
                        }
                        // 过度滑动立刻停止
                        return false;
                    }

                    break;
            }

            return true;
        }

        void interpolatePosition(float fraction) {
            // For example, start 100, finalPosition 300 and fraction 0.25 give 150.
            this.current = this.start + Math.round(fraction * ((float)(this.finalPosition - this.start)));
        }

        static {
            // These spring configs are shared by every axis because they are static.
            AxisScroller.edgeSpring = new SpringConfig(176.0, 28.0);
            AxisScroller.springBackSpring = new SpringConfig(176.0, 26.0);
            AxisScroller.flingSpring = new SpringConfig(0.0, 2.2);
            AxisScroller.bounceSpring = new SpringConfig(90.0, 38.0);
            AxisScroller.velocityScale = 1.0;
            AxisScroller.flingDecayExponent = ((float)(Math.log(0.78) / Math.log(0.9)));
        }
    }
}
