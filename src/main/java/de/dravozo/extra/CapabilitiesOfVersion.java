package de.dravozo.extra;

/**
 * This class summerizes the capabilities for each version of exchange language the client is hard-coded to understand.
 * 
 */
public final class CapabilitiesOfVersion {
  
  /** major referece version number of the supported main exchange language (SLAPv1 if 1) */
  private final int protocolVersionMajor;
  /** minor referece version number of the supported exchange language */
  private final int protocolVersionMinor;
  
  /** will protocol have an interface-cmd */
  private final boolean interfaceCmdSupported;
  
  /** will protocol have an auth-cmd */
  private final boolean authCmdSupported;
  
  /** will protocol have time stamping in the Dat element */
  private final boolean timeStampingDatSupported;
  
  /** will protocol have an hearbeat-cmd */
  private final boolean heartbeatCmdSupported;
  
  /**
   * Creates the capabilities of one protocol version.
   * @param protocolVersionMajor reference version number of the supported main exchange language (SLAPv1 if 1)
   * @param protocolVersionMinor reference version number of the supported exchange language 
   */
  public CapabilitiesOfVersion(int protocolVersionMajor, int protocolVersionMinor,
                            boolean interfaceCmdSupported, boolean authCmdSupported, boolean timeStampingDatSupported, 
                            boolean heartbeatCmdSupported) {
    
    // All fields are final and set only here, so each instance is a fixed description of one
    // protocol version and can be handed out without copying.
    this.protocolVersionMajor = protocolVersionMajor;
    this.protocolVersionMinor = protocolVersionMinor;
    this.interfaceCmdSupported = interfaceCmdSupported;
    this.authCmdSupported = authCmdSupported;
    this.timeStampingDatSupported = timeStampingDatSupported;
    this.heartbeatCmdSupported = heartbeatCmdSupported;
  }
  
  /** returns major referece version number of the supported main exchange language (SLAPv1 if 1) */
  public int getProtocolVersionMajor() { return this.protocolVersionMajor; };
  /** returns minor referece version number of the supported exchange language */
  public int getProtocolVersionMinor() { return this.protocolVersionMinor; };
  /** returns flag if protocol declares to support the auth-cmd */
  public boolean isAuthCmdSupported() { return this.authCmdSupported; };
  /** returns flag if protocol declares to support the heartbeat-cmd */
  public boolean isHeartbeatCmdSupported() { return this.heartbeatCmdSupported; };
  /** returns flag if protocol declares to support the interface-cmd */
  public boolean isInterfaceCmdSupported() { return this.interfaceCmdSupported; };
  
  /** returns flag if protocol declares to support time stamping DAT element */
  public boolean isTimeStampingDatSupported() { return this.timeStampingDatSupported; };
  
  /** 
   * debug output
   */
  @Override
  public String toString() {
    // Example: major 1, minor 2 with only the interface flag set gives "[Supports: protocol=1.2,
    // interface=true, auth=false, heartbeat=false]". The time stamping flag is not part of this
    // text.
    return "[Supports: protocol="+this.protocolVersionMajor + "." + this.protocolVersionMinor
    +", interface="+this.isInterfaceCmdSupported()+", auth="+this.isAuthCmdSupported()+", "
    +"heartbeat="+this.isHeartbeatCmdSupported()+"]";
  }
  
}
