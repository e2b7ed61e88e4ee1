/*
 * Assigns each bindable property name a fixed integer id, numbered 0 to 19 in alphabetical order
 * after _all. DataBinderMapperImpl keeps the reverse table, so both must change together.
 */
package de.lantario.openvpnlite;

public class BR {
   /**
    * Id 0 stands for all properties at once rather than for a single named one.
    */
   public static final int _all = 0;
   public static final int ableToExcludePrivateIps = 1;
   public static final int addresses = 2;
   public static final int allowedIps = 3;
   public static final int config = 4;
   public static final int dnsServers = 5;
   public static final int endpoint = 6;
   public static final int excludedApplications = 7;
   public static final int excludingPrivateIps = 8;
   public static final int includedApplications = 9;
   public static final int lastUsedTunnel = 10;
   public static final int listenPort = 11;
   public static final int mtu = 12;
   public static final int name = 13;
   public static final int persistentKeepalive = 14;
   public static final int preSharedKey = 15;
   public static final int privateKey = 16;
   public static final int publicKey = 17;
   public static final int state = 18;
   public static final int statistics = 19;
}
