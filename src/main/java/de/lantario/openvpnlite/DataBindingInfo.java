/*
 * Empty class with only a public no-argument constructor.
 */
package de.lantario.openvpnlite;

public class DataBindingInfo {
   public DataBindingInfo() {
   }
}
