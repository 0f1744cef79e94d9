/*
 * Wraps a RefreshAllCapInside payload as a REFRESH_ALL_CAP_INSIDE notification; no accessor
 * exposes the payload, so only toString shows its contents.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.RefreshAllCapInside;

public class NotifMessageRefreshAllCapInside extends NotifMessage {
	RefreshAllCapInside	data;

	public NotifMessageRefreshAllCapInside (RefreshAllCapInside data){
		super(notifMessageType.REFRESH_ALL_CAP_INSIDE);
		this.data = data;
	}
	
	public  String toString(){
		return "NotifMessageRefreshAllCapInside(" + super.toString() + ")[" + 
			" data: " + data.toString() + "]";
	}
}
