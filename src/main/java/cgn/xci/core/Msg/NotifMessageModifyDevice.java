/*
 * Wraps a ModifyDevice payload as a notification of type MODIFY_DEVICE and forwards each accessor
 * to it, so reads and writes act on the same object. Device id, language, password and device type
 * can be set, while extension, domain id and adaptor id are read-only here.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.ButtonEntry;
import cgn.msg.xml.xci.ModifyDevice;

import java.util.List;

public class NotifMessageModifyDevice extends NotifMessage {
	ModifyDevice data;
	
	public NotifMessageModifyDevice (ModifyDevice data){
		super(notifMessageType.MODIFY_DEVICE);
		this.data = data;
	}

	public int getDeviceId(){
		return data.getDeviceId();
	}
	
	public void setDeviceId( int value ) {
		data.setDeviceId(value);
	}
	
	/**
	 * Unwraps the nested button entry container, so that container must be non-null in the payload
	 * or this call throws.
	 */
	public List<ButtonEntry> getButtonEntryList(){
		return data.getButtonEntryList().getButtonEntry();
	}

	public String getLanguage(){
		return data.getLanguage();
	}

	public String getPassword(){
		return data.getPassword();
	}

	public String getDeviceType(){
		return data.getDeviceType();
	}

	public void setLanguage( String value ) {
		data.setLanguage(value);
	}
	
	public void setPassword( String value ) {
		data.setPassword(value);
	}
	
	public void setDeviceType( String value ) {
		data.setDeviceType(value);
	}

	public String toString(){
		return "NotifMessageModifyDevice(" + super.toString() + ")[ " + 
			"data: " + data.toString() + "]";
	}

	public String getExtension(){
		return data.getExtension();
	}
	public int getDomainId(){
		return data.getDomainId();
	}
	public int getAdaptorId(){
		return data.getAdaptorId();
	}
}
