/*
 * Wraps a ModifyCapInside payload as a notification of type MODIFY_CAP_INSIDE and exposes its
 * port, character count, name, IP, id and domain list. Every setter and getter forwards straight
 * to the wrapped object, so writes change that same object and reads see its current values.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.ModifyCapInside;

import java.util.List;

public class NotifMessageModifyCapInside extends NotifMessage {
	ModifyCapInside	data;

	/**
	 * The payload is stored unchecked and every accessor dereferences it, so it must not be null.
	 */
	public NotifMessageModifyCapInside (ModifyCapInside data){
		super(notifMessageType.MODIFY_CAP_INSIDE);
		this.data = data;
	}
	
	public void setPort( String value ) {
		this.data.setPort( value );
	}

    public void setNumChar( int value ) {
    	this.data.setNumChar( value );
    }
   
    public void setName( String value ) {
    	this.data.setName( value );
	}
	
    public void setIp( String value ) {
    	this.data.setIp( value );
	}
	
    public void setCiId( int value ) {
    	this.data.setCiId( value );
	}

    public String getPort(){
    	return data.getPort();
    }

    public int getNumChar(){
    	return data.getNumChar();
    }

    public String getName(){
    	return data.getName();
    }

    public String getIp(){
    	return data.getIp();
    }

    public int getCiId(){
    	return data.getCiId();
    }
    
    public List<Integer> getDomain(){
        return data.getDomain();
    }
}
