/*
 * Plain record pairing an app's uid, package and display name with a network-use flag that starts
 * false.
 */
package de.lantario.openvpnlite.dolphin;

public class SHAppFlowEntity {
    public String uid;
    public String appPackageName;
    public String appName;
    public boolean useNetwork = false;
}
