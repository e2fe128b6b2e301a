/*
 * Receives an install result as a string and a flag.
 */
package app.upgrade3;

public interface InstallListener {

    void onInstall(String s, boolean b);
}
