/*
 * One device's entry in a call snapshot: its dialing number and number type, its local connection
 * state, and five int bit masks of the services available to it. Each service group has single-bit
 * flag constants, so a maintainer tests a mask by AND-ing it with a flag. The constructor stores
 * all values as given, with no checks. The getters return the raw masks.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSnapshotCallOneDeviceInfo {
	
	private final int dialNumTyp;
	private final  String dialNum;
	private final int locConnState;
	private final int callContServ;
	private final int callAssServ;
	private final int mediaAttServ;
	private final int routServ;
	private final int voUnitServ;
	
	/*
	 * Necessary states for LocalConnectionState
	 */
	public static final int LocalConnectionState_null = 0;
	public static final int LocalConnectionState_initiated = 1;
	public static final int LocalConnectionState_alerting = 2;
	public static final int LocalConnectionState_connected = 3;
	public static final int LocalConnectionState_hold = 4;
	public static final int LocalConnectionState_queued = 5;
	public static final int LocalConnectionState_fail = 6;
	
	/*
	 * Possible values for Call Control Services
	 */
	public final static int CallControlServices_acceptCall= 0x8000_0000 ;
	public final static int CallControlServices_alternateCall 		= 0x4000_0000;
	public final static int CallControlServices_answerCall 			= 0x2000_0000;
	public final static int CallControlServices_callBack 			= 0x1000_0000;
	public final static int CallControlServices_callBackMessage 	= 0x0800_0000;
	public final static int CallControlServices_campOnCall 			= 0x0400_0000;
	public final static int CallControlServices_clearCall 			= 0x0200_0000;
	public final static int CallControlServices_clearConnection 	= 0x0100_0000;
	public final static int CallControlServices_conferenceCall 		= 0x0080_0000;
	public final static int CallControlServices_consultationCall 	= 0x0040_0000;
	public final static int CallControlServices_deflectCall 		= 0x0020_0000;
	public final static int CallControlServices_dialDigits 			= 0x0010_0000;
	public final static int CallControlServices_directedPickupCall 	= 0x0008_0000;
	public final static int CallControlServices_groupPickupCall 	= 0x0004_0000;
	public final static int CallControlServices_holdCall 			= 0x0002_0000;
	public final static int CallControlServices_intrudeCall 		= 0x0001_0000;
	public final static int CallControlServices_joinCall 			= 0x0000_8000;
	public final static int CallControlServices_makeCall 			= 0x0000_4000;
	public final static int CallControlServices_makePredictiveCall 	= 0x0000_2000;
	public final static int CallControlServices_parkCall 			= 0x0000_1000;
	public final static int CallControlServices_reconnectCall 		= 0x0000_0800;
	public final static int CallControlServices_retrieveCall 		= 0x0000_0400;
	public final static int CallControlServices_singleStepConference= 0x0000_0200;
	public final static int CallControlServices_singleStepTransfer 	= 0x0000_0100;
	public final static int CallControlServices_transferCall 		= 0x0000_0080;
	/*
	 * Possible values for Call Associated Services
	 */
	public final static int CallAssociatedServices_associateData= 			0x80;
	public final static int CallAssociatedServices_cancelTelephonyTones= 	0x40;
	public final static int CallAssociatedServices_generateDigits= 	0x20;
	public final static int CallAssociatedServices_generateTelephonyTones= 	0x10;
	public final static int CallAssociatedServices_sendUserInformation= 	0x08;
	/*
	 * Possible values for Media Attachment Services
	 */
	public final static int MediaAttachmentServices_attachMediaService= 	0x80;
	public final static int MediaAttachmentServices_detachMediaService= 	0x40;
	/*
	 * Possible values for Routing Services
	 */
	public final static int RouteingServices_routeRegister= 		0x8000;
	public final static int RouteingServices_routeRegisterCancel= 	0x4000;
	public final static int RouteingServices_routeRegisterAbort= 	0x2000;
	public final static int RouteingServices_reRoute= 	0x1000;
	public final static int RouteingServices_routeEnd= 	0x0800;
	public final static int RouteingServices_routeReject= 	0x0400;
	public final static int RouteingServices_routeRequest= 	0x0200;
	public final static int RouteingServices_routeSelect= 	0x0100;
	public final static int RouteingServices_routeUsed= 	0x0080;
	/*
	 * Possible values for Voice Unit Services
	 */
	public final static int VoiceUnitServices_concatenateMessage= 	0x8000;
	public final static int VoiceUnitServices_deleteMessage= 		0x4000;
	public final static int VoiceUnitServices_playMessage= 			0x2000;
	public final static int VoiceUnitServices_queryVoiceAttribute= 	0x1000;
	public final static int VoiceUnitServices_recordMessage= 		0x0800;
	public final static int VoiceUnitServices_reposition= 			0x0400;
	public final static int VoiceUnitServices_resume= 				0x0200;
	public final static int VoiceUnitServices_review= 				0x0100;
	public final static int VoiceUnitServices_setVoiceAttribute= 	0x0080;
	public final static int VoiceUnitServices_stop= 				0x0040;
	public final static int VoiceUnitServices_suspend= 				0x0020;
	public final static int VoiceUnitServices_synthesizeMessage= 	0x0010;
	
	/**
	 * Masks are taken as plain ints. A caller builds them by OR-ing flags, e.g. holdCall |
	 * makeCall gives 0x0002_4000.
	 */
	public CstaSnapshotCallOneDeviceInfo(int dialNumTyp, String dialNum,int locConnState,
			int callContServ, int callAssServ, int mediaAttServ, int routServ, int voUnitServ){
	
		this.dialNumTyp= dialNumTyp;
		this.dialNum= dialNum;
		this.locConnState = locConnState;
		this.callContServ = callContServ;
		this.callAssServ = callAssServ;
		this.mediaAttServ = mediaAttServ;
		this.routServ = routServ;
		this.voUnitServ = voUnitServ;
	}
	
	public int getDialNumTyp(){
		return dialNumTyp;
	}
	
	public  String getDialingNumber() {
		return dialNum;
	    }
	
	public int getLocConnState() {
		return locConnState;
	}
	
	public int getCallContServ() {
		return callContServ;
	}

	public int getCallAssServ() {
		return callAssServ;
	}
	
	public int getMediaAttServ() {
		return mediaAttServ;
	}

	public int getRoutServ() {
		return routServ;
	}

	public int getVoUnitServ() {
		return voUnitServ;
	}

	
    @Override
	public String toString(){
		// Masks are printed in decimal, so a call-control mask with only acceptCall set appears as
		// -2147483648.
		return " CstaSnapshotCallOneDeviceInfo " +
			", dialNumTyp: "+dialNumTyp + 
			", dialingNumber: "+dialNum +
			", localConnectionState: "+ locConnState +
			", callControllServices: " +
			callContServ+
			", callAssociatedServices: "+
			callAssServ+
			", mediaAttachmentServices: "+ 
			mediaAttServ + 
			 ", routingServices: "+ 
			 routServ+
			 ", voiceUnitServices: "+ 
			 voUnitServ;
	};
}
