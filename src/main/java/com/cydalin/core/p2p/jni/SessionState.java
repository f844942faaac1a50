/*
 * Holds relay and P2P states filled by checkConn; toString prints each as whether it equals 2.
 */
package com.cydalin.core.p2p.jni;

public class SessionState {
   public int relayState;
   public int p2pState;

   public String toString() {
      return "Session{relay=" + (this.relayState == 2) + ", p2p=" + (this.p2pState == 2) + '}';
   }
}
