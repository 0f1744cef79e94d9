/*
 * Wraps a ModifyDomain payload as a notification of type MODIFY_DOMAIN and exposes its name,
 * domain id and numbering fields: Vnr, outside access, national and international prefixes, main
 * number, country code and area code. Each setter writes into the wrapped object and each getter
 * reads from it, so a value set here is what later readers get. No toString is defined here, so
 * printing falls back to the inherited one.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.ModifyDomain;

public class NotifMessageModifyDomain extends NotifMessage {
	ModifyDomain data;
	
	public NotifMessageModifyDomain (ModifyDomain data){
		super(notifMessageType.MODIFY_DOMAIN);
		this.data = data;
	}
	
	public void setVnr( String value ) {
		data.setVnr(value);
	}
	
	public void setOutsideAccess( String value ) {
		data.setOutsideAccess(value);
	}
	
	public void setNatPrefix( String value ) {
		data.setNatPrefix(value);
	}
	
	public void setName( String value ) {
		data.setName(value);
	}
	
	public void setMainNumber( String value ) {
		data.setMainNumber(value);
	}
	
	public void setInternatPrefix( String value ) {
		data.setInternatPrefix(value);
	}
	
	public void setDomainId( int value ) {
		data.setDomainId(value);
	}
	
	public void setCountryCode( String value ) {
		data.setCountryCode(value);
	}
	
	public void setAreaCode( String value ) {
		data.setAreaCode(value);
	}

	
	
	/**
	 * Getters read the wrapped payload on every call, and nothing is cached in this class.
	 */
	public String getVnr( ) {
		return data.getVnr();
	}
	
	public String getOutsideAccess( ) {
		return data.getOutsideAccess();
	}
	
	public String getNatPrefix( ) {
		return data.getNatPrefix();
	}
	
	public String getName( ) {
		return data.getName();
	}
	
	public String getMainNumber( ) {
		return data.getMainNumber();
	}
	
	public String getInternatPrefix( ) {
		return data.getInternatPrefix();
	}
	
	public int getDomainId( ) {
		return data.getDomainId();
	}
	
	public String getCountryCode( ) {
		return data.getCountryCode();
	}
	
	public String getAreaCode( ) {
		return data.getAreaCode();
	}

}
