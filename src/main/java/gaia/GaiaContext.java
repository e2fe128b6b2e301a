/*
 * Eagerly created singleton shared by the GAIA client. A two-thread daemon pool runs background
 * and delayed tasks, a main-thread handler runs UI work and connection timers, and a listener
 * registry links the session's publishers to its subscribers. Most static getters return the same
 * instance under different roles, so callers share one executor, one registry and one starter. The
 * constructor registers the RFCOMM link, its information object and the Bluetooth publisher before
 * any subscriber can join, while the reconnection policy is built on first use.
 */
package gaia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import analyser.DataListener;
import app.bluetooth4.BluetoothProfileListener;
import app.core.BaseApp;
import app.dispatch.EventDispatcher;
import app.dispatch.Subscriber2;
import app.init.DefaultStarter;
import app.init.Starter;
import app.listeners.ListenerRegistryImpl;
import app.listeners.SessionConfig;
import codec.PacketEncoder;
import dispatch.FeatureType;
import features.FeatureTypes;
import listener.BluetoothListener;
import policy.ReconnectionPolicy;
import request.BaseRequest;
import transport.RfcommLink;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The process-wide context of the GAIA client: it runs tasks in the background, on the UI thread
 * or after a delay, and hands out the managers of the protocol layer.
 */
public final class GaiaContext {
    private static final GaiaContext INSTANCE = new GaiaContext();

    /**
     * Bound to the main looper, so everything posted here runs on the UI thread, whichever thread
     * posts it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Two core threads, made daemon so queued work does not keep the process alive. Immediate and
     * delayed tasks share this pool, so a long task can hold up timed ones.
     */
    private final ScheduledThreadPoolExecutor background = new ScheduledThreadPoolExecutor(2, runnable -> {
        Thread thread = new Thread(runnable, "gaia-task");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Delayed tasks by runnable, so that cancel can find them; a task leaves the map when it runs.
     */
    private final Map<Runnable, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<>();

    private final Starter starter = new DefaultStarter();
    private final ListenerRegistryImpl sessionConfig = new ListenerRegistryImpl();
    private volatile ReconnectionPolicy reconnectionPolicy;
    private volatile DataListener dataListener;
    private final BluetoothPublisher bluetoothPublisher = new BluetoothPublisher();

    private GaiaContext() {
        // Publisher registration happens once, when the class is initialised.
        sessionConfig.addStateListener(RfcommLink.getInstance());
        sessionConfig.addStateListener(RfcommLink.getInstance().getInformation());
        sessionConfig.addStateListener(bluetoothPublisher);
    }

    public static GaiaContext getInstance() {
        return INSTANCE;
    }

    public static Executor getExecutor() {
        // A method reference to the background pool, so callers get a plain Executor with no
        // access to scheduling or cancelling.
        return INSTANCE::execute;
    }

    public static GaiaContext getTaskExecutor() {
        return INSTANCE;
    }

    /**
     * Starts GAIA requests off the calling thread.
     */
    public static Starter getStarter() {
        return INSTANCE.starter;
    }

    /**
     * The listener registry of the GAIA session: publishers such as the link are registered with
     * addStateListener, and subscribers get the events of every publisher of their feature.
     */
    public static SessionConfig getSessionConfig() {
        return INSTANCE.sessionConfig;
    }

    /**
     * The handler on which connection timers run: the main thread.
     */
    public static Handler getScheduler() {
        return INSTANCE.uiHandler;
    }

    /**
     * Starts requests through execute(Context, BaseRequest).
     */
    public static GaiaContext getRequestExecutor() {
        return INSTANCE;
    }

    /**
     * The transfer settings of the session (getTransferOption).
     */
    public static GaiaContext getConfiguration() {
        return INSTANCE;
    }

    /**
     * The most bytes of a file that one upgrade data packet carries: what a GAIA frame holds
     * without the length extension, less the upgrade packet's opcode, length and last-packet flag.
     */
    public int getTransferOption() {
        return PacketEncoder.MAX_SHORT_LENGTH - 4;
    }

    /**
     * Subscribes listeners to the session through subscribe and unsubscribe.
     */
    public static GaiaContext getSubscriptionManager() {
        return INSTANCE;
    }

    public void execute(Context context, BaseRequest request) {
        // Uses the same starter that getStarter returns and that the reconnection policy is built
        // with.
        starter.start(context, request);
    }

    public void subscribe(Subscriber2 subscriber) {
        // subscribe and addListener do the same thing, as do unsubscribe and removeListener.
        sessionConfig.addEventListener(subscriber);
    }

    public void unsubscribe(Subscriber2 subscriber) {
        sessionConfig.removeEventListener(subscriber);
    }

    public void addListener(Subscriber2 subscriber) {
        sessionConfig.addEventListener(subscriber);
    }

    public void removeListener(Subscriber2 subscriber) {
        sessionConfig.removeEventListener(subscriber);
    }

    public static ReconnectionPolicy getReconnectionPolicy() {
        if (INSTANCE.reconnectionPolicy == null) {
            // Built on the first call with the app context from BaseApp and the shared starter,
            // and reused after that.
            INSTANCE.reconnectionPolicy = new ReconnectionPolicy(BaseApp.getAppContext(), INSTANCE.starter);
        }
        return INSTANCE.reconnectionPolicy;
    }

    /**
     * Turns the adapter's state broadcasts into the session's Bluetooth events; it is handed to
     * the Bluetooth state registry.
     */
    public BluetoothProfileListener getBluetoothPublisher() {
        return bluetoothPublisher;
    }

    /**
     * Where the payloads of the frames read from the GAIA link go.
     */
    public DataListener getDataListener() {
        // Null until setDataListener is called.
        return dataListener;
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void execute(Runnable runnable) {
        // execute, run and runInBackground all submit to the same pool with no delay; with two
        // threads, tasks submitted in order may run concurrently.
        background.execute(runnable);
    }

    public void run(Runnable runnable) {
        background.execute(runnable);
    }

    public void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    /**
     * Runs the task once after delayMs in the background. Scheduling a task again replaces the
     * pending run of the same runnable.
     */
    public void schedule(Runnable runnable, long delayMs) {
        // Cancelling first keeps at most one pending run per runnable. The map is keyed by the
        // runnable's equals and hashCode, so equal runnables share one slot.
        cancel(runnable);
        scheduled.put(runnable, background.schedule(() -> {
            // The entry is removed before running so that a task can reschedule itself from inside
            // run without its new future being removed afterwards.
            scheduled.remove(runnable);
            runnable.run();
        }, delayMs, TimeUnit.MILLISECONDS));
    }

    /**
     * Cancels a pending delayed run of the runnable; a run already started is not interrupted.
     */
    public void cancel(Runnable runnable) {
        // A task that has already fired is no longer in the map, so cancel then does nothing.
        ScheduledFuture<?> future = scheduled.remove(runnable);
        if (future != null) {
            future.cancel(false);
        }
    }

    /**
     * Publishes adapter on and off as BLUETOOTH feature events to BluetoothListener subscribers;
     * the per-device profile and ACL callbacks are ignored.
     */
    private static final class BluetoothPublisher extends EventDispatcher<BluetoothListener> implements BluetoothProfileListener {
        @Override
        public FeatureType getLogger() {
            // The feature type under which the registry pairs this publisher with its subscribers.
            return FeatureTypes.BLUETOOTH;
        }

        @Override
        public void onAdapterStateChanged(int state) {
            // Only the settled ON and OFF states are forwarded; the turning-on and turning-off
            // states send nothing.
            if (state == BluetoothAdapter.STATE_ON) {
                dispatch(BluetoothListener::onEnabled);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                dispatch(BluetoothListener::onDisabled);
            }
        }

        @Override
        public void onA2dpStateChanged(BluetoothDevice device, int state) {
        }

        @Override
        public void onHeadsetStateChanged(BluetoothDevice device, int state) {
        }

        @Override
        public void onAclConnected(BluetoothDevice device) {
        }

        @Override
        public void onAclDisconnected(BluetoothDevice device) {
        }
    }
}
