/*
 * Always answers DefaultUpgradePolicy's class. attr is not read, so even null gives that class.
 */
package app.upgrade.policy;

import com.vivo.tws.bean.EarbudAttr;

/**
 * The last step of PolicyFactory's choice: earbuds that no project, platform or model series
 * names get the default policy.
 */
final class PolicySelector {

    private PolicySelector() {
    }

    static Class select(EarbudAttr attr) {
        return DefaultUpgradePolicy.class;
    }
}
