/*
 * Keeps an earbud always-on voice wake-up feature in line with a secure system setting, the
 * earbuds' own replies and the phone's call state. Setting changes and ear-state events call
 * switchAov, which sends the switch command and re-sends it every 1500 ms until a reply with a
 * matching payload cancels the retry. Earbud status and attribute events start init on the handler
 * once a TWS1 earbud reports in; a disconnect event and release tear the pieces back down. Three
 * shared boolean conditions must all hold for wake-up, and each status change is published on the
 * event bus as an integer code.
 */
package ivor;

import app.event.Message2;
import app.event.SettingsEvent;
import app.event.StatusEvent;
import app.event.AttrEvent;

import app.dispatch.ThreadMode;
import app.ixdazo.ByteCodec;
import app.util2.TwsLog;
import app.util3.TwsDeviceUtil;
import app.util3.VersionUtils;
import app.util3.VivoUtils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import protocol.CommandResponse;

import command.CommandSender;

import callback.Filter;

import connection.EarbudConnectionManager;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.qualcomm.qti.libraries.assistant.AssistantManager;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudModels;
import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.bean.EarbudStatus;

import org.greenrobot.eventbus.Subscribe;

import receiver.PhoneStateReceiver;

import listener.BluetoothListener;

import gaia.GaiaContext;

import util.range.WakeupResult;

import event.bus.EventBusUtils;

/**
 * The single-letter overrides below are the callbacks of the interface this class implements; the
 * AssistantManager is created with this object, so it can call back into them.
 */
public class IvorManagerHelper implements PhoneStateReceiver.PhoneStateListener2, AssistantManager.d_2 {
  private EarbudStatus earbudStatus;
  private EarbudSettings earbudSettings;
  // 0: assistant state active, 1: ivor state active, 2: no ongoing call
  private final boolean[] aovConditions = new boolean[3];
  /**
   * Codes set in this class are -100, -1, 0 and 1; the constructor replaces this initial -1 with
   * -100 straight away, and every change is published through updateTwsAovStatus.
   */
  private int twsAovStatus = -1;
  private Context context;
  private EarbudConnectionManager ivorService;
  private AssistantManager assistantManager;
  private PhoneStateReceiver phoneStateReceiver;
  private AovEnabledObserver aovObserver;
  
  private final int maxRetryCount = 3;
  /**
   * Set back to 0 when a matching reply arrives or when retrying gives up.
   */
  private volatile int retryCount = 0;
  /**
   * Trace: switchAov posts this 1500 ms later; runs one to three raise the count to 3 and each
   * re-sends pendingAovSwitch, which posts it again; the fourth run finds 3, resets the count and
   * logs an error. Without a matching reply that makes four sends in all.
   */
  private final Runnable retrySwitchRunnable = new Runnable() {
    @Override
    public void run() {
      if (IvorManagerHelper.this.retryCount < 3) {
        IvorManagerHelper.this.retryCount++;
        TwsLog.debug("IvorManagerHelper", "switchaov retry " + IvorManagerHelper.this.retryCount);
        IvorManagerHelper.this.switchAov(IvorManagerHelper.this.pendingAovSwitch);
      } else {
        IvorManagerHelper.this.retryCount = 0;
        TwsLog.error("IvorManagerHelper", "earbuds error !");
      } 
    }
  };
  
  /**
   * Last on/off state requested; a reply cancels the retry only when its reported state equals
   * this value.
   */
  private volatile boolean pendingAovSwitch = false;
  /**
   * Holds the state from the latest earbud reply, or the setting value read by the observer or by
   * init.
   */
  private boolean earbudAovEnabled = false;
  /**
   * Created without a Looper argument, so it binds to the constructing thread's Looper; init and
   * the retry runnable both run there, and release clears every pending callback.
   */
  Handler handler = new Handler();
  /**
   * Guards the one-time registrations in init; release and a disconnect attribute event clear it
   * so the next connection initialises again.
   */
  private volatile boolean initialized = false;
  
  private final Runnable initRunnable = new Runnable() {
    @Override
    public void run() {
      IvorManagerHelper.this.init();
    }
  };
  /**
   * Returns true only for command codes 272 and 528, handing those replies to receiveAovSwitchAck;
   * every other response gives false.
   */
  Filter aovResponseListener = new Filter() {
    @Override
    public boolean accept(CommandResponse response) {
      switch (response.getCommand()) {
        case 272:
        case 528:
          TwsLog.debug("IvorManagerHelper", "COMMAND_SET_AOV_SWITCH respone");
          IvorManagerHelper.this.receiveAovSwitchAck(response);
          return true;
      } 
      return false;
    }
  };
  
  /**
   * Forwards each proxy event to u with its own first argument (0 detected, 1 data, 2 battery, 3
   * aborted, 4 eq) and drops it while the manager is null, as it is after a disconnect.
   */
  AssistantProxy.AssistantListener assistantListener = new AssistantProxy.AssistantListener() {
    @Override
    public void onDetected(WakeupResult result) {
      if (IvorManagerHelper.this.assistantManager != null)
        IvorManagerHelper.this.assistantManager.u(0, result); 
    }
    
    @Override
    public void onAborted() {
      if (IvorManagerHelper.this.assistantManager != null)
        IvorManagerHelper.this.assistantManager.u(3, null); 
    }
    
    @Override
    public void onBatteryStatus(int status) {
      if (IvorManagerHelper.this.assistantManager != null)
        IvorManagerHelper.this.assistantManager.u(2, status); 
    }
    
    @Override
    public void onEqStatus(int eq_status) {
      if (IvorManagerHelper.this.assistantManager != null)
        IvorManagerHelper.this.assistantManager.u(4, eq_status); 
    }
    
    @Override
    public void onDataReceived(byte[] data) {
      if (IvorManagerHelper.this.assistantManager != null)
        IvorManagerHelper.this.assistantManager.u(1, data); 
    }
  };
  
  private AssistantProxy assistantProxy;
  
  /**
   * Registered with the GaiaContext singleton during init and asked to run in background thread
   * mode; only the disabled event acts, calling m(6), the same call made when the wake-up
   * conditions stop being met.
   */
  private final BluetoothListener stateCallback = new BluetoothListener() {
      @Override
      public void onReset() {}
      
      @Override
      public void onDisabled() {
        if (IvorManagerHelper.this.assistantManager != null)
          IvorManagerHelper.this.assistantManager.m(6); 
      }
      
      @Override
      public void onEnabled() {}
      
      @Override
      public ThreadMode getThreadMode() {
        return ThreadMode.BACKGROUND;
      }
    };
  
  /**
   * A null attr gives false.
   */
  private boolean isTws1Earbud(EarbudAttr attr) {
    return (attr != null && (EarbudModels.isTws1(attr.getModel())));
  }
  
  /**
   * Byte 1 of the payload equal to 1 means the earbud reports the feature on; a payload shorter
   * than two bytes changes no state and is only logged. Example: after switchAov(true), payload
   * {x, 1} matches the pending value, so the retry is cancelled, and with the setting also on the
   * status becomes 0; payload {x, 0} leaves the retry scheduled.
   */
  private void receiveAovSwitchAck(CommandResponse response) {
    TwsLog.debug("IvorManagerHelper", "receiveAovSwitchACK " + ByteCodec.toHexString(response.getPayload()));
    byte[] data = response.getPayload();
    if (data.length >= 2) {
      this.earbudAovEnabled = (data[1] == 1);
      if (this.pendingAovSwitch == this.earbudAovEnabled) {
        this.handler.removeCallbacks(this.retrySwitchRunnable);
        this.retryCount = 0;
      } 
      if (getAssistantStatus() == 0 && this.earbudAovEnabled && this.assistantManager != null)
        this.assistantManager.p(); 
      BluetoothDevice bluetoothDevice = VivoAdapterService.getInstance().getDeviceManager().getConnectedDevice();
      // This branch requires the setting on while the earbud reports off; because of the else,
      // publishing -1 for an earbud-reported off is skipped whenever this branch is taken.
      if (bluetoothDevice != null && !TwsDeviceUtil.isTwsPlusDevice(bluetoothDevice) && 
        isAovEnabled() && 
        isAovEnabled() != this.earbudAovEnabled && this.assistantManager != null) {
        this.assistantManager.p(); 
      } else if (!this.earbudAovEnabled) {
        updateTwsAovStatus(-1);
      } 
      // Runs last, so when both the earbud and the setting are on, status 0 is what ends up
      // published.
      if (this.earbudAovEnabled && isAovEnabled())
        updateTwsAovStatus(0); 
    } 
    TwsLog.debug("IvorManagerHelper", "receiveAovSwitchACK respone, earbudAovIsEnabled = " + this.earbudAovEnabled + ", aovIsEnabled() = " + 
        
        isAovEnabled() + ", mTwsAovStatus = " + this.twsAovStatus + ", last2Earbuds " + this.pendingAovSwitch);
  }
  
  /**
   * The proxy must exist before createAssistantManager, which passes it to the new manager. The
   * setting observer is registered here rather than in init, so setting changes reach switchAov
   * even before init runs; status starts at -100.
   */
  public IvorManagerHelper(Context mContext, EarbudConnectionManager mEarbudConnectionManager, CommandSender commandSender) {
    this.context = mContext;
    this.ivorService = mEarbudConnectionManager;
    this.assistantProxy = new AssistantProxy(this.assistantListener);
    createAssistantManager();
    registerAovObserver();
    EventBusUtils.registerIfNeeded(this);
    updateTwsAovStatus(-100);
  }
  
  private void notifyServiceReady() {
    EventBusUtils.post(new Message2(Message2.EventType.TWS_SERVICE_READY));
  }
  
  private void registerStateCallback(boolean register) {
    if (register) {
      GaiaContext.getInstance().addListener(this.stateCallback);
    } else {
      GaiaContext.getInstance().removeListener(this.stateCallback);
    } 
  }
  
  /**
   * The string is the telephony service name and call state 0 is the idle state; a missing
   * TelephonyManager counts as not idle.
   */
  private boolean isCallIdle() {
    TelephonyManager tm = (TelephonyManager)this.context.getSystemService("phone");
    return (tm != null && tm.getCallState() == 0);
  }
  
  /**
   * Idempotent both ways: registers only when no receiver exists, unregisters only when one does,
   * and nulls the field so a later call can register again.
   */
  private void registerPhoneStateReceiver(boolean register) {
    if (register && this.phoneStateReceiver == null) {
      this.phoneStateReceiver = new PhoneStateReceiver(this);
      IntentFilter callFilter = new IntentFilter("android.intent.action.PHONE_STATE");
      this.context.registerReceiver(this.phoneStateReceiver, callFilter);
    } else if (!register && this.phoneStateReceiver != null) {
      this.context.unregisterReceiver(this.phoneStateReceiver);
      this.phoneStateReceiver.release();
      this.phoneStateReceiver = null;
    } 
  }
  
  /**
   * On each change, re-reads the setting into earbudAovEnabled and sends that value to the earbuds
   * through switchAov.
   */
  class AovEnabledObserver extends ContentObserver {
    public AovEnabledObserver(Handler handler) {
      super(handler);
    }
    
    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      IvorManagerHelper.this.earbudAovEnabled = IvorManagerHelper.this.isAovEnabled();
      TwsLog.debug("IvorManagerHelper", "AovEnabledObserver onChange: " + selfChange + ", aovIsEnabled(): " + IvorManagerHelper.this.earbudAovEnabled);
      IvorManagerHelper.this.switchAov(IvorManagerHelper.this.earbudAovEnabled);
    }
  }
  
  private void registerAovObserver() {
    if (this.aovObserver == null) {
      // With a null handler, onChange is not dispatched through a Handler.
      this.aovObserver = new AovEnabledObserver(null);
      // Descendant URIs also notify, since the second argument is true.
      this.context.getApplicationContext().getContentResolver().registerContentObserver(Settings.Secure.getUriFor("smart_voice_tws_aov_enabled"), true, this.aovObserver);
    } 
  }
  
  private void unregisterAovObserver() {
    if (this.aovObserver != null) {
      this.context.getApplicationContext().getContentResolver().unregisterContentObserver(this.aovObserver);
      this.aovObserver = null;
    } 
  }
  
  /**
   * An invalid MAC returns without writing. The parity of the MAC's last character picks lrw1 or
   * lrw2. Example: version 10800 writes 0 whatever the config; version 10950 writes 1 when
   * aovConfig is 255 and 2 for any other value.
   */
  private void updateAovSupportState(String mac, int lrw1, int lrw2, int aovConfig) {
    if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
      TwsLog.error("IvorManagerHelper", "updateAovSupportState==>getDevice is null");
      return;
    } 
    int version = VersionUtils.isLastCharOdd(mac) ? lrw1 : lrw2;
    TwsLog.info("IvorManagerHelper", "updateAovSupportState: " + VivoUtils.maskAddress(mac) + " " + version + " " + aovConfig);
    if (version < 10900) {
      Settings.Global.putInt(this.context.getContentResolver(), "tws_is_support_aov", 0);
    } else {
      if (aovConfig == 255) {
        Settings.Global.putInt(this.context.getContentResolver(), "tws_is_support_aov", 1);
      } else {
        Settings.Global.putInt(this.context.getContentResolver(), "tws_is_support_aov", 2);
      } 
    } 
  }
  
  /**
   * An unchanged value returns early. m(6) is called only on a transition from all conditions met
   * to not met; example: all three true, then a call goes off-hook, setting index 2 to false, so
   * h() turns from true to false.
   */
  private void setAovCondition(int index, boolean condition) {
    if (index < 0 && index >= this.aovConditions.length)
      return; 
    if (this.aovConditions[index] == condition)
      return; 
    boolean wasMet = h();
    this.aovConditions[index] = condition;
    boolean nowMet = h();
    if (wasMet != nowMet && !nowMet && this.assistantManager != null)
      this.assistantManager.m(6); 
  }
  
  /**
   * Posts on every call, including when the value is unchanged.
   */
  private void updateTwsAovStatus(int newAovStatus) {
    TwsLog.debug("IvorManagerHelper", "updateTwsAovStatus pre:" + this.twsAovStatus + ", new " + newAovStatus);
    this.twsAovStatus = newAovStatus;
    EventBusUtils.post(new Message2(Message2.EventType.STATE_CHANGED, newAovStatus));
  }
  
  private boolean isAovEnabled() {
    // An absent setting defaults to 0 and so counts as disabled.
    return (Settings.Secure.getInt(this.context.getContentResolver(), "smart_voice_tws_aov_enabled", 0) == 1);
  }
  
  /**
   * With no manager, reports 0.
   */
  private int getAssistantStatus() {
    if (this.assistantManager != null)
      return this.assistantManager.s(); 
    return 0;
  }
  
  /**
   * Asks the manager only while all three conditions hold; otherwise returns 14.
   */
  private int getWakeupMode() {
    if (h() && this.assistantManager != null)
      return this.assistantManager.t(); 
    return 14;
  }
  
  /**
   * The first three steps run on every call, even when already initialised; createAssistantManager
   * rebuilds the manager after a disconnect nulled it. The rest runs once until initialized is
   * cleared, and it still sets initialized when the adapter service is missing, in which case no
   * filter is added and no ready event is posted.
   */
  private void init() {
    TwsLog.debug("IvorManagerHelper", "init, isInited = " + this.initialized);
    this.earbudAovEnabled = isAovEnabled();
    updateTwsAovStatus(-1);
    createAssistantManager();
    if (this.initialized)
      return; 
    VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
    if (vivoAdapterService != null) {
      vivoAdapterService
        .getCommandManager().addFilter(this.aovResponseListener);
      notifyServiceReady();
    } 
    this.assistantManager.v(this.context);
    // Seeds condition 2 from the current call state before the phone-state receiver is registered.
    setAovCondition(2, isCallIdle());
    registerPhoneStateReceiver(true);
    registerStateCallback(true);
    this.initialized = true;
  }
  
  /**
   * Builds the manager only when none exists, then constructs a b_2 from the context and r() and
   * passes it to C.
   */
  private void createAssistantManager() {
    if (this.assistantManager == null) {
      this.assistantManager = new AssistantManager(this, this.ivorService, this.assistantProxy);
      com.qualcomm.qti.libraries.assistant.b_2 tws1Config = new com.qualcomm.qti.libraries.assistant.b_2(this.context, this.assistantManager.r());
      this.assistantManager.C(tws1Config);
    } 
  }
  
  /**
   * Posts rather than calls so init runs on the handler's thread; several posts may queue, and
   * init's guard makes the repeats harmless.
   */
  public void postInit() {
    this.handler.post(this.initRunnable);
  }
  
  /**
   * Removes every pending handler callback, including a queued retry or init. The manager gets n()
   * but the field is kept, so a later init reuses that instance.
   */
  public void release() {
    EventBusUtils.unregisterIfNeeded(this);
    VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
    if (vivoAdapterService != null)
      vivoAdapterService
        .getCommandManager().removeFilter(this.aovResponseListener); 
    unregisterAovObserver();
    registerStateCallback(false);
    registerPhoneStateReceiver(false);
    if (this.assistantManager != null)
      this.assistantManager.n(); 
    this.handler.removeCallbacksAndMessages(null);
    this.initialized = false;
  }
  
  /**
   * Cancels any queued retry before recording the new target. Opening calls p() only while the
   * assistant status is 0; closing calls B(). The retry is posted after each call, including when
   * no adapter service was found to send the command.
   */
  public void switchAov(boolean isOpen) {
    TwsLog.debug("IvorManagerHelper", "switchAOV " + isOpen);
    this.handler.removeCallbacks(this.retrySwitchRunnable);
    this.pendingAovSwitch = isOpen;
    if (isOpen) {
      if (getAssistantStatus() == 0 && this.assistantManager != null)
        this.assistantManager.p(); 
    } else if (this.assistantManager != null) {
      this.assistantManager.B();
    } 
    VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
    if (vivoAdapterService != null)
      vivoAdapterService.getCommandManager().setAovSwitch(isOpen); 
    this.handler.postDelayed(this.retrySwitchRunnable, 1500L);
  }
  
  /**
   * Calls D() only when a manager exists.
   */
  public void restartAssistant() {
    if (this.assistantManager != null)
      this.assistantManager.D(); 
  }
  
  /**
   * Republishes the data as an event-bus message.
   */
  @Override
  public void a(byte[] data) {
    EventBusUtils.post(new Message2(Message2.EventType.ON_DATA_RECEIVED, data));
  }
  
  /**
   * Republishes the wake-up result as an event-bus message.
   */
  @Override
  public void b(WakeupResult result) {
    EventBusUtils.post(new Message2(Message2.EventType.ON_DETECTED, result));
  }
  
  /**
   * Resets the published status to -1.
   */
  @Override
  public void c(int sessionId) {
    updateTwsAovStatus(-1);
  }
  
  /**
   * Any nonzero state sets condition 1; states 7 and 1 each call a method on the object returned
   * by q().
   */
  @Override
  public void d(int state) {
    TwsLog.debug("IvorManagerHelper", "onIvorStateUpdated " + state);
    setAovCondition(1, (state != 0));
    switch (state) {
      case 7:
        if (this.assistantManager != null)
          this.assistantManager.q().d(); 
        return;
      case 1:
        if (this.assistantManager != null)
          this.assistantManager.q().e(); 
        return;
    } 
  }
  
  /**
   * Logs the error and resets the status to -1.
   */
  @Override
  public void e(int state) {
    TwsLog.debug("IvorManagerHelper", "onAssistantError " + state);
    updateTwsAovStatus(-1);
  }
  
  /**
   * The status check must come before the condition update: once condition 2 turns false, h()
   * fails and getWakeupMode returns 14, so mode 11 would never be seen.
   */
  @Override
  public void onCallStateChanged(boolean isOffhook) {
    if (isOffhook && getWakeupMode() == 11)
      updateTwsAovStatus(1); 
    setAovCondition(2, !isOffhook);
  }
  
  /**
   * who 128 or 129 publishes -100; any other value publishes -1.
   */
  @Override
  public void g(int who, int state) {
    if (128 == who || 129 == who) {
      updateTwsAovStatus(-100);
    } else {
      updateTwsAovStatus(-1);
    } 
  }
  
  /**
   * True only when all three conditions hold.
   */
  @Override
  public boolean h() {
    return (this.aovConditions[1] && this.aovConditions[2] && this.aovConditions[0]);
  }
  
  /**
   * Any nonzero state sets condition 0; state 7 is only logged.
   */
  @Override
  public void i(int state) {
    TwsLog.debug("IvorManagerHelper", "onAssistantStateUpdated " + state);
    setAovCondition(0, (state != 0));
    if (state == 7)
      TwsLog.debug("IvorManagerHelper", "Headset Wakeup success!"); 
  }
  
  /**
   * Only state 10 acts, publishing status 0 and posting the ready event.
   */
  @Override
  public void j(int state) {
    TwsLog.debug("IvorManagerHelper", "onSessionStateUpdated " + state);
    if (state == 10) {
      TwsLog.debug("IvorManagerHelper", "BT Wakeup has started!");
      updateTwsAovStatus(0);
      notifyServiceReady();
    } 
  }
  
  /**
   * Settings are stored only when their MAC equals the stored status's MAC, so before any status
   * is stored every settings event is ignored. An "aov_changed" event then recomputes support from
   * the stored settings, which can be older ones if the MACs differed.
   */
  @Subscribe
  public void onEarbudSettingsEvent(SettingsEvent event) {
    EarbudSettings settings = event.getSettings();
    if (settings == null || settings.getAttr() == null)
      return; 
    if (this.earbudStatus != null && this.earbudStatus.getAttr() != null && 
      TextUtils.equals(this.earbudStatus.getAttr().getMac(), settings.getAttr().getMac()))
      this.earbudSettings = settings; 
    if ("aov_changed".equals(event.getType()) && this.earbudStatus != null && this.earbudStatus
      .getAttr() != null && this.earbudSettings != null)
      updateAovSupportState(this.earbudSettings.getAttr().getMac(), this.earbudStatus
          .getLeftSw(), this.earbudStatus.getRightSw(), this.earbudSettings.getAovConfig()); 
  }
  
  /**
   * Init is posted once a TWS1 earbud reports info and init has not yet run. Only TWS1 statuses
   * are stored. For "ear_state_changed", earState shifted right by 2 picks the action: 3 gives 0
   * and switches off, 4 gives 1 and switches on; both require the setting to be on.
   */
  @Subscribe
  public void onEarbudStatusEvent(StatusEvent event) {
    EarbudStatus status = event.getStatus();
    boolean isDeviceConnected = (status != null && status.getInfoFromEarBud());
    boolean isSupportWakeUp = (status != null && status.getAttr() != null && isTws1Earbud(status.getAttr()));
    TwsLog.debug("IvorManagerHelper", "onEarbudStatusEvent, isDeviceConnected：" + isDeviceConnected);
    if ((isDeviceConnected && isSupportWakeUp) && !this.initialized)
      postInit(); 
    if (status != null && status.getAttr() != null && isSupportWakeUp) {
      TwsLog.debug("IvorManagerHelper", "onEarbudStatusEvent, aovIsEnabled() = " + 
          
          isAovEnabled() + ", earbudAovEnabled = " + this.earbudAovEnabled);
      this.earbudStatus = status;
      if ("ear_state_changed".equals(event.getType())) {
        if (status.getEarState() >> 2 == 0) {
          if (isAovEnabled())
            switchAov(false); 
        } else if (isAovEnabled()) {
          switchAov(true);
        } 
      } else if ("version_changed".equals(event.getType()) && this.earbudSettings != null && this.earbudSettings
        .getAttr() != null) {
        updateAovSupportState(this.earbudSettings.getAttr().getMac(), this.earbudStatus.getLeftSw(), this.earbudStatus.getRightSw(), this.earbudSettings.getAovConfig());
      } 
    } 
  }
  
  /**
   * Events for earbuds that are not TWS1 are ignored. On disconnect, initialized is cleared and
   * the manager is released and nulled, so the next connection's init rebuilds it through
   * createAssistantManager; the reply filter is removed as well.
   */
  @Subscribe
  public void onGaiaPingEvent(AttrEvent event) {
    boolean supportWakeup = (event.getAttr() != null && isTws1Earbud(event.getAttr()));
    boolean isConnect = event.isEnabled();
    TwsLog.debug("IvorManagerHelper", "onGaiaPingEvent, isConnect = " + isConnect + ", isSupportWakeUp = " + supportWakeup);
    if (!supportWakeup)
      return; 
    if (isConnect) {
      if (!this.initialized)
        postInit(); 
    } else {
      updateTwsAovStatus(-100);
      this.initialized = false;
      if (getAssistantStatus() != 0 || getAssistantStatus() != 1)
        this.assistantProxy.notifyError(6); 
      if (this.assistantManager != null) {
        this.assistantManager.n();
        this.assistantManager = null;
      } 
      VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
      if (vivoAdapterService != null)
        vivoAdapterService
          .getCommandManager().removeFilter(this.aovResponseListener); 
    } 
  }
  
  /**
   * Returns the last code passed to updateTwsAovStatus.
   */
  public int getTwsAovStatus() {
    return this.twsAovStatus;
  }
}
