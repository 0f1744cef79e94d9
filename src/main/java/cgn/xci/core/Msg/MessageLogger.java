/*
 * XciMessagable sink that only logs the toString of each message it receives, at info level.
 */
package cgn.xci.core.Msg;

import org.apache.log4j.Logger;

public class MessageLogger implements XciMessagable {
  private static Logger logger = Logger.getLogger(MessageLogger.class);

  @Override
  public void handleXciMessage(XciMessage message) {
    logger.info("Message: " + message.toString());
  }

}
