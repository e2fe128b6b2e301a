/*
 * Read access to earbud configuration as JSON strings, plus upgrade-download status.
 */
package tws.config;

public interface TwsConfigProvider {

    public String getTwsConfigByName(String address, String name);

    public String getTwsConfig();

    public boolean isTwsUpgradeDownloading();

    public String getTwsConfigByModel(String model);
}
