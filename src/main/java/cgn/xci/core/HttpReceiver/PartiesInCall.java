/*
 * Collects the other parties of a call as seen from one owning device and writes them, converted
 * to international form, into a SnapshotCall. The two-argument constructor looks the owner up in
 * DeviceRegistry and records its domain and adaptor id, which fromPbxToInternational needs later.
 * The no-argument constructor sets none of these fields. Parties enter through addParty or
 * addParties, which skip the owner's own numbers and grow the array on demand.
 * fillUpConnectedParties then adds each stored number to the snapshot's device list.
 */
package cgn.xci.core.HttpReceiver;

import cgn.msg.xml.xci.SnapshotCall;
import cgn.xci.core.Device.Device;
import cgn.xci.core.Device.DeviceRegistry;
import cgn.xci.core.Domain.Domain;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class PartiesInCall {
  
  private static Logger    logger                   = Logger.getLogger( PartiesInCall.class); 
  
  /**
   * Initial capacity of the phones array; addParties doubles it when it is full.
   */
  private static int       INITIAL_DEVICES_IN_CALL  = 10;
  private String           phoneOwner;
  private String           phoneOwnerPbx;
  private Domain           domainOwner;
  /**
   * fromPbxToInternational treats 0 as unknown and returns its input unchanged in that case.
   */
  private int              adaptorIdOwner;
  private String[]         phones;
  private int              numParties       = 0;
  /**
   * Set true by any addParties call, even one that stores nothing because every number was the
   * owner's.
   */
  private boolean          otherPartiesPresent;
  private int              servXRefId;
 
  public PartiesInCall() { }
  
  public PartiesInCall( String phoneOwner, String phoneOwnerPbx ) {
    phones            = new String[ INITIAL_DEVICES_IN_CALL ];
    this.phoneOwner   = phoneOwner;
    
    DeviceRegistry devReg   = DeviceRegistry.getInstance();
    Device         dev;
    
    // The owner number must already be registered as a device; its domain and adaptor id are
    // captured once here and are not refreshed later.
    dev               = devReg.getByCanonical( phoneOwner );
    domainOwner       = dev.getDomain();
    adaptorIdOwner    = dev.getAdaptor().getId();
    otherPartiesPresent = false;
    this.phoneOwnerPbx= phoneOwnerPbx;
  }
  
  
  public void setServXRefId( int servX ) {
    servXRefId= servX;
  }

  public int getServXRefId() {
    return servXRefId;
  }
  
  public int getNumOfParties() {
    return numParties;
  }
  
  public boolean getOtherPartiesPresent() {
    return otherPartiesPresent;
  }

  public String getOwnPhone() {
    return phoneOwner;
  }
  
  public void setOwnPhone( String phone ) {
    this.phoneOwner = phone;
  }


  /**
   * Wraps a single number so it goes through the same owner filtering and array growth as
   * addParties, and it also sets otherPartiesPresent.
   */
  public void addParty( String partyNum ) {
    String[] phoneNums = new String[1];
    phoneNums[0]       = partyNum;
    addParties( phoneNums, 1);
  }

  /**
   * Returns the input unchanged when the owner's domain or adaptor is unknown or the domain gives
   * no conversion, so a non-null input always yields a non-null result.
   */
  public String fromPbxToInternational( String phoneIn ){
    if( domainOwner == null ) { 
        logger.error("fromPbxToInternational(): PartiesInCall.fromPbxToInternational: "+ "domain of owner unknown" );
        return phoneIn;
    }  
    if( adaptorIdOwner == 0 ) { 
        logger.error("fromPbxToInternational(): PartiesInCall.fromPbxToInternational: "+ "adaptor of owner unknown" );
        return phoneIn;
    } 
    
    String phoneOut = domainOwner.convertDialingToInternational( adaptorIdOwner, phoneIn ); 
    if( phoneOut == null ){
      return phoneIn;
    }
    return phoneOut;
  }
  
  
  /**
   * Reads only the first numAddedParties entries, so that count must not exceed partyNum.length;
   * each entry is compared with both owner numbers. Example: with all 10 initial slots full, the
   * 11th number first copies phones into a 20-slot array and is then stored at index 10. Repeated
   * numbers other than the owner's are stored again.
   */
  public void addParties( String[] partyNum, int numAddedParties ) {
    otherPartiesPresent = true;
    for( int i= 0; i< numAddedParties; i++) {
      
      // the owner's own numbers are not stored as parties
      if( partyNum[i].equals( phoneOwner) ||
          partyNum[i].equals( phoneOwnerPbx) ) {
        ;
      }
      else {
        if( numParties == phones.length )
          phones = Arrays.copyOf( phones, 2 * phones.length );
        phones[ numParties]  = partyNum[i];
        numParties++;
      }
    }
  }
  
  /**
   * Converts each stored party in insertion order and adds it to the list returned by
   * sna.getDevice(); it returns the same SnapshotCall that was passed in.
   */
  public SnapshotCall fillUpConnectedParties( SnapshotCall sna ) {
    logger.debug("fillUpConnectedParties()");
    for( int i = 0; i< numParties; i++) {
      sna.getDevice().add( fromPbxToInternational( phones[ i ])); 
    }
    return sna;
  }

  @Override
  public String toString() {
    String str = "PartiesInCall [phoneOwner: " + phoneOwner + ", phoneOwnerPbx: " + phoneOwnerPbx + ", domainOwner: "
        + domainOwner + ", adaptorIdOwner: " + adaptorIdOwner + ", numParties: " + numParties + ", phones: ";
    for( int i = 0; i< numParties; i++) {
      str = str + phones[ i ] + " "; 
    }
    str = str + ", otherPartiesPresent: " + otherPartiesPresent + ", servXRefId: "+ servXRefId; 
    return str;
  }  
      
  
}
