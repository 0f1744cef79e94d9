/*
 * Wraps an Execute XML object as an EXECUTE COBS message and exposes its command text and phone
 * number.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.Execute;

import org.apache.log4j.Logger;

public class CobsMessageExecute extends CobsMessage {

  private static Logger          logger    = Logger.getLogger( CobsMessageExecute.class );

  private final Execute data;

  public CobsMessageExecute(Execute data) {
    super( CobsMessage.CobsMessageType.EXECUTE );
    this.data = data;
  }

  public String getExecuteText() {
    return data.getCmd();
  }

  /**
   * Logs the phone at info level on every call, printing null when it is absent, and returns the
   * value unchanged.
   */
  public String getCanonicalNumber() {
    logger.info("CobsMessageExecute: PHONE: " + (data.getPhone() == null ? "null" : data.getPhone() ) );
    return data.getPhone();
  }

  @Override
  public String toString() {
    return "CobsMessageExecute(" + super.toString() + ")[ data: " + data.toString() + "]";
  }

}
