/*
 * Keeps earbud configuration from an online and an offline source and serves it as JSON.
 * updateTwsConfig stores each source and picks activeConfig when only one is present. When both
 * are present it merges their bean lists by model, with the higher version taking precedence
 * (offline on a tie); offline updates are then broadcast on the event bus and to ConfigServer.
 * Lookups read activeConfig by device model (exact, then rounded down to a multiple of four) or by
 * name. init starts the asset load on a worker thread and registers for the upgrade-download flag,
 * which is forwarded to ConfigServer clients.
 */
package tws.config;

import app.event.ConfigEvent;
import app.event.FlagEvent;
import app.earbud.EarbudAttrStore;
import app.tws.server.BaseCommandServer;
import app.tws.server.ConfigServer;
import app.util2.BigDecimalUtil;
import app.util2.TwsLog;
import app.util3.ThreadPool;

import earphone.ConfigApplier;
import earphone.Logger;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.TwsConfig;

import event.bus.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import android.app.Service;
import android.content.Context;
import android.text.TextUtils;

import tws.upgrade.TwsUpgradeManager;

public class TwsConfigManager implements TwsConfigProvider {

    /**
     * Last config received from each source through updateTwsConfig; either stays null until that
     * source reports.
     */
    private TwsConfig onlineConfig;
    private TwsConfig offlineConfig;

    /**
     * Config that every lookup reads; it may be one of the two source objects or a JSON copy
     * holding a merged list.
     */
    private TwsConfig activeConfig;

    private Context context;

    public TwsConfigManager(Context context) {
        this.context = context;
    }

    private void loadTwsConfig() {
        ConfigApplier.copyAssetsIfNeeded(context, this);
    }

    /**
     * Builds a list with a copy of every non-null main bean, then adds copies of minor beans whose
     * model appears in no main bean, so main wins per model. E.g. main models [8, 12] and minor
     * [12, 16] give 8 and 12 from main and 16 from minor. The caller passes two non-null lists.
     */
    private void mergeTwsConfig(List<TwsConfig.TwsConfigBean> mainBeanList, List<TwsConfig.TwsConfigBean> minorBeanList) {

        if (mainBeanList == null && minorBeanList == null) {
            return;
        }

        List<TwsConfig.TwsConfigBean> resultBeanList = new ArrayList<TwsConfig.TwsConfigBean>();

        for (TwsConfig.TwsConfigBean twsConfigBean : mainBeanList) {
            if (twsConfigBean != null) {
                addBeanCopy(resultBeanList, twsConfigBean);
            }
        }

        for (int i = 0; i < minorBeanList.size(); i++) {

            TwsConfig.TwsConfigBean minorBean = minorBeanList.get(i);

            if (minorBean != null) {

                int minorBeanModel = minorBean.getModel();

                boolean findBeanForModel = false;

                for (int j = 0; j < mainBeanList.size(); j++) {
                    TwsConfig.TwsConfigBean tempMainBean = mainBeanList.get(j);
                    if (tempMainBean != null) {
                        int mainBeanModel = tempMainBean.getModel();
                        TwsLog.info("TwsConfigManager", "mergeTwsConfig mainBeanModel == " + mainBeanModel);
                        if (mainBeanModel == minorBeanModel) {
                            findBeanForModel = true;
                            TwsLog.info("TwsConfigManager", "mergeTwsConfig mainBeanModel == " + mainBeanModel + " , tempBean == mainBean");
                            break;
                        }
                    }
                }

                if (!findBeanForModel) {
                    TwsLog.info("TwsConfigManager", "mergeTwsConfig minorBeanModel == " + minorBeanModel + " , tempBean == minorBean");
                    addBeanCopy(resultBeanList, minorBean);
                }
            }
        }

        // The merged list replaces the list of activeConfig, which is first copied when it is the
        // online or offline object itself.
        if (activeConfig == onlineConfig || activeConfig == offlineConfig) {
            // The JSON round-trip detaches activeConfig; setting the list on the source object
            // itself would make later merges read the merged list as that source's own.
            activeConfig = new Gson().fromJson(new Gson().toJson(activeConfig), TwsConfig.class);
        }
        activeConfig.setTwsConfig(resultBeanList);
    }

    /**
     * Runs only when activeConfig and both sources, with their bean lists and download configs,
     * are present.
     */
    private void mergeTwsConfigByConfigVersion() {
        if (activeConfig == null
                || onlineConfig == null
                || onlineConfig.getTwsConfig() == null
                || onlineConfig.getDownloadConfig() == null
                || offlineConfig == null
                || offlineConfig.getTwsConfig() == null
                || offlineConfig.getDownloadConfig() == null) {
            return;
        }
        final TwsConfig.TwsDownloadConfig onlineTwsDownloadConfig = onlineConfig.getDownloadConfig();
        final TwsConfig.TwsDownloadConfig offlineTwsDownloadConfig = offlineConfig.getDownloadConfig();

        String onlineVersion = null;

        if (onlineTwsDownloadConfig != null) {
            onlineVersion = onlineTwsDownloadConfig.getVersion();
        }

        String offlineVersion = null;

        if (offlineTwsDownloadConfig != null) {
            offlineVersion = offlineTwsDownloadConfig.getVersion();
        }
        try {
            // A null version throws here and a non-numeric one throws in parseDouble; both land in
            // the catch and leave activeConfig unchanged.
            Objects.requireNonNull(onlineVersion);
            final double onlineVersionValue = Double.parseDouble(onlineVersion);
            Objects.requireNonNull(offlineVersion);
            final double offlineVersionValue = Double.parseDouble(offlineVersion);

            TwsLog.info("TwsConfigManager", "mergeTwsConfigByConfigVersion onlineVersionValue: " + onlineVersionValue + " , offlineVersionValue: " + offlineVersionValue );

            // Merges only when the absolute result of subtract2 on the two versions is under 1.0;
            // otherwise activeConfig keeps whatever it held. Online 2.3 against offline 2.1 makes
            // online the main list; equal versions make offline main.
            if (Math.abs(BigDecimalUtil.subtract2(onlineVersionValue, offlineVersionValue)) < 1.0d) {
                if (onlineVersionValue > offlineVersionValue) {
                    mergeTwsConfig(onlineConfig.getTwsConfig(), offlineConfig.getTwsConfig());
                } else {
                    mergeTwsConfig(offlineConfig.getTwsConfig(), onlineConfig.getTwsConfig());
                }
            } else {
                TwsLog.error("TwsConfigManager", "mergeTwsConfigByConfigVersion version error");
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable("TwsConfigManager", "mergeTwsConfigByConfigVersion", e);
        }
    }

    /**
     * Publishes the config to in-process subscribers through a ConfigEvent and to ConfigServer
     * clients as a get_config notification.
     */
    private void postTwsConfigEvent(final TwsConfig config) {
        EventBusUtils.post(new ConfigEvent().setConfig(config));
        BaseCommandServer.sendNotification(ConfigServer.class, "get_config", "", config);
    }

    /**
     * Adds a deep copy made by serializing the bean to JSON and parsing it back, so the merged
     * list shares no bean objects with the source configs.
     */
    private void addBeanCopy(final List<TwsConfig.TwsConfigBean> resultBean, TwsConfig.TwsConfigBean twsConfigBean) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        String beanStr = gson.toJson(twsConfigBean, TwsConfig.TwsConfigBean.class);
        Gson beanGson = new Gson();
        TwsConfig.TwsConfigBean tempBeanCopy = beanGson.fromJson(beanStr, TwsConfig.TwsConfigBean.class);
        resultBean.add(tempBeanCopy);
    }

    /**
     * Tries the model stored for the device address first. Only when that yields nothing does it
     * scan the beans and return the first whose name or project name equals the given name, or the
     * FY_PocketV_ bean for a name with that prefix. Returns null when the active list is null or
     * empty or nothing matches.
     */
    @Override
    public String getTwsConfigByName(String address, String name) {
        if (activeConfig == null || activeConfig.getTwsConfig() == null || activeConfig.getTwsConfig().isEmpty()) {
            return null;
        }

        final int modelByDevice = getModelByDevice(address);
        String model = getTwsConfigByModel(String.valueOf(modelByDevice));
        if (!TextUtils.isEmpty(model)) {
            Logger.info(true, "TwsConfigManager", "getTwsConfigByName , getTwsConfigByName modelByDevice == " + modelByDevice);
            return model;
        }

        final List<TwsConfig.TwsConfigBean> configList = activeConfig.getTwsConfig();
        for (int i = 0; i < configList.size(); i++) {
            TwsConfig.TwsConfigBean twsConfigBean = configList.get(i);
            if (twsConfigBean != null) {
                String bleName = twsConfigBean.getName();
                String projectName = twsConfigBean.getProjectName();
                if (TextUtils.equals(name, bleName) || TextUtils.equals(name, projectName)) {
                    return new Gson().toJson(twsConfigBean);
                }
                // Any name starting with the FY_PocketV_ prefix maps to the bean whose name is
                // exactly that prefix.
                if (name != null && name.startsWith("FY_PocketV_") && TextUtils.equals("FY_PocketV_", twsConfigBean.getName())) {
                    return new Gson().toJson(twsConfigBean);
                }
            }
        }
        return null;
    }

    @Override
    public String getTwsConfig() {
        TwsLog.info("TwsConfigManager", "getTwsConfig" + activeConfig);

        // Gson writes a null activeConfig as the string null.
        return new Gson().toJson(activeConfig);
    }

    @Override
    public boolean isTwsUpgradeDownloading() {
        TwsLog.info("TwsConfigManager", "isTwsUpgradeDownloading");
        // Answers from TwsUpgradeManager's isUpgradeDownloaded flag.
        return TwsUpgradeManager.getInstance(context).isUpgradeDownloaded();
    }

    /**
     * Parses the model and returns the first bean with an exact model match. Failing that, it
     * returns the last bean whose model equals the given one rounded down to a multiple of four.
     * Returns null for -1, a non-numeric string, an empty active list or no match.
     */
    @Override
    public String getTwsConfigByModel(String model) {
        try {
            int modelInt = Integer.parseInt(model);
            if (modelInt == -1) {
                Logger.info(true, "TwsConfigManager", "getTwsConfigByModel modelByDevice == -1");
                return null;
            }

            if (activeConfig == null || activeConfig.getTwsConfig() == null || activeConfig.getTwsConfig().isEmpty()) {
                return null;
            }

            final List<TwsConfig.TwsConfigBean> configList = activeConfig.getTwsConfig();
            TwsConfig.TwsConfigBean seriesConfigBean = null;

            for (int i = 0; i < configList.size(); i++) {
                TwsConfig.TwsConfigBean twsConfigBean = configList.get(i);
                if (twsConfigBean != null) {
                    final int currentModel = twsConfigBean.getModel();
                    if (modelInt == currentModel) {
                        return new Gson().toJson(twsConfigBean);
                    }
                    // Integer division rounds down to a multiple of four: 13 / 4 * 4 is 12, so
                    // model 13 falls back to series bean 12. With no break, a later series bean
                    // replaces an earlier one, while an exact match further on still wins.
                    if (modelInt / 4 * 4 == currentModel) { //模糊匹配
                        seriesConfigBean = twsConfigBean;
                    }
                }
            }
            if (seriesConfigBean != null) {
                return new Gson().toJson(seriesConfigBean);
            }
        } catch (NumberFormatException e) {
            Logger.error(true, "TwsConfigManager", "getTwsConfigByModel", "NumberFormatException", e);
        }
        return null;
    }

    /**
     * 通过设备地址获取设备型号
     *
     * @param address 设备地址
     */
    public int getModelByDevice(String address) {
        // Prefers the stored attributes of this address, then those of its peer earbud. Gives -1
        // when the adapter service is absent, neither has attributes, or any step throws.
        Service service;
        try {
            service = VivoAdapterService.getInstance();
            if (service == null) {
                return -1;
            }

            EarbudAttr earbudAttr = EarbudAttrStore.loadAttr(service.getApplicationContext(), address);
            String peerAddress = EarbudAttrStore.getPeerMac(service.getApplicationContext(), address);
            EarbudAttr peerAttr = EarbudAttrStore.loadAttr(service.getApplicationContext(), peerAddress);

            if (earbudAttr != null) {
                return earbudAttr.getModel();
            } else if (peerAttr != null) {
                return peerAttr.getModel();
            }
        } catch (Exception e) {
            Logger.error(true, "TwsConfigManager", "getModelByDevice", "Exception", e);
        }
        return -1;
    }

    public void init() {
        TwsLog.info("TwsConfigManager", "init");
        // Loading runs on the thread pool so init returns at once; this manager is passed to
        // ConfigApplier.copyAssetsIfNeeded.
        ThreadPool.getInstance().submit(() -> loadTwsConfig());
        // Registration lets the @Subscribe handler below receive FlagEvents.
        EventBusUtils.registerIfNeeded(this);
    }

    /**
     * Fields must be assigned before the merge, which reads both sources and activeConfig. E.g.
     * offline arrives first: activeConfig becomes offline, the merge returns early and the event
     * is posted. When online arrives later, activeConfig stays the offline object, the merge
     * copies it and sets the merged list, and no event is posted.
     */
    public void updateTwsConfig(TwsConfig config, boolean isOnline) {
        if (isOnline) {
            onlineConfig = config;
        } else {
            offlineConfig = config;
        }
        // activeConfig is set here only when exactly one source is present; with both present it
        // keeps its earlier value and the merge below replaces its list.
        if (onlineConfig != null && offlineConfig == null) {
            activeConfig = onlineConfig;
        } else if (onlineConfig == null && offlineConfig != null) {
            activeConfig = offlineConfig;
        }
        mergeTwsConfigByConfigVersion();
        // Only offline updates broadcast; an online update changes activeConfig silently.
        if (!isOnline) {
            if (activeConfig != null) {
                postTwsConfigEvent(activeConfig);
            }
        }
    }

    /**
     * Relays the upgrade-download flag from the event bus to ConfigServer clients as
     * is_tws_upgrade_downloading.
     */
    @Subscribe
    public void onTwsUpgradeIsDownloadingEvent(FlagEvent flagEvent) {
        if (flagEvent == null) {
            return;
        }
        boolean isDownloading = flagEvent.isFlag();
        Logger.detail(true, "TwsConfigManager", "onTwsUpgradeIsDownloadingEvent", String.valueOf(isDownloading));
        BaseCommandServer.sendNotification(ConfigServer.class, "is_tws_upgrade_downloading", "", isDownloading);
    }
}
