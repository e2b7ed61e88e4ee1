/*
 * Plain data holder for one VPN server entry: location, ip, icon, id and status fields.
 */
package de.lantario.openvpnlite.dolphin;

public class SHVPNEntity {
    public String country;
    public String city;
    public String ip;
    public String icon;
    public int id;
    public boolean random = false;
    public int tag = 0;
    public boolean connected = false;
}
