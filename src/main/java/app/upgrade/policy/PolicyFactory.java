/*
 * Chooses and builds the upgrade policy for an earbud from its attributes, then wires in the
 * shared install info and command sender. Selection tries project names, then the platform, then
 * the model series, and finally delegates to PolicySelector. The chosen class is built
 * reflectively through its public no-argument constructor, and a DefaultUpgradePolicy replaces it
 * if that fails.
 */
package app.upgrade.policy;

import app.upgrade.InstallControlInfo;

import android.text.TextUtils;

import com.vivo.tws.bean.EarbudAttr;

import command.CommandSender;
import earphone.Logger;

import java.lang.reflect.Constructor;

public class PolicyFactory {


    /**
     * A project match wins over platform and model. The series is model / 4, so model 17 gives 4
     * and a Neo policy while model 2 gives 0 and a TWS1 policy. A negative model skips straight to
     * PolicySelector.
     */
    private Class selectPolicyClass(EarbudAttr attr) {
        if (attr == null) {
            return DefaultUpgradePolicy.class;
        }

        String platform = attr.getPlatform();
        String project = attr.getProject();

        if (!TextUtils.isEmpty(project)) {
            switch (project) {
                case "vivo TWS Air":
                case "DPD2039":
                case "DPD1903":
                case "DPD2135A":
                case "DPD2039B":
                    return NeoUpgradePolicy.class;
            }
        }
        if (!TextUtils.isEmpty(platform)) {
            switch (platform) {
                case "QCC3046":
                    return NeoUpgradePolicy.class;
            }
        }

        if (attr.getModel() > -1) {
            int earbudSeries = attr.getModel() / 4;
            if (earbudSeries == 0) {
                return Tws1UpgradePolicy.class;
            } else if (earbudSeries == 4
                    || earbudSeries == 12
                    || earbudSeries == 7
                    || earbudSeries == 8) {
                return NeoUpgradePolicy.class;
            }
        }
        return PolicySelector.select(attr);
    }


    /**
     * Any failure, such as a missing public constructor or a class that is not an UpgradeHandler,
     * is logged and turned into null.
     */
    private UpgradeHandler instancePolicy(InstallControlInfo installControlInfo, CommandSender connection, Class clazz) {
        try {
            Constructor constructor = clazz.getConstructor();
            UpgradeHandler upgradeHandler = (UpgradeHandler) constructor.newInstance();
            upgradeHandler.setCallback(installControlInfo);
            upgradeHandler.onRecordUpdate(connection);
            return upgradeHandler;
        } catch (Exception e) {
            Logger.logError(true, "PolicyFactory", "instancePolicy", "instance " +
                    clazz.getName() + ", failed", e);
        }
        return null;
    }

    /**
     * Factory of object {@link UpgradeHandler}.
     * Provide different UpgradeHandler with various {@link EarbudAttr}
     *
     * @param earbudAttr Earbud attribute will help to select proper {@link UpgradeHandler}
     * @return {@link UpgradeHandler}; a {@link DefaultUpgradePolicy} if the selected
     * policy cannot be instantiated.
     */
    public UpgradeHandler createPolicy(EarbudAttr earbudAttr,
                                       InstallControlInfo installControlInfo, CommandSender connection) {
        Class clazz = selectPolicyClass(earbudAttr);
        Logger.log(true, "PolicyFactory", "createPolicy: clazz=" + clazz.getSimpleName());
        UpgradeHandler upgradeHandler = instancePolicy(installControlInfo, connection, clazz);
        if (upgradeHandler != null) {
            return upgradeHandler;
        } else {
            Logger.log(true, "PolicyFactory", "createPolicy: create Default Policy");
            UpgradeHandler defaultPolicy = new DefaultUpgradePolicy();
            defaultPolicy.setCallback(installControlInfo);
            defaultPolicy.onRecordUpdate(connection);
            return defaultPolicy;
        }
    }
}
