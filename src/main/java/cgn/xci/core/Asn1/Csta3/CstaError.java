/*
 * Models a CSTA error reply as a pair of integers: a category that picks one error family, and a
 * value taken from that family's table. The message is built with type ERROR and operation code 0,
 * and the invoke id it carries is the only link to the failed request. Static factories fix the
 * common category and value pairs, and any other code goes through the public constructor. The
 * families reuse the same small numbers, so a value means something only together with its
 * category. toString prints both as raw numbers.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaError extends CstaMessage
{
    /**
     * Holds one of the *_chosen codes, 1 to 8. The constructor stores it as given, with no range
     * check.
     */
    int category;
    /**
     * Read against the table that category selects. For example, 2 is
     * requestIncompatibleWithObject under operation_chosen, timeStampViolated under
     * security_chosen, invalidObjectState under stateIncompatibility_chosen and resourceBusy under
     * systemResourceAvailability_chosen.
     */
    int value;

    //error categories
    public static final int operation_chosen = 1;
    public static final int security_chosen = 2;
    public static final int stateIncompatibility_chosen = 3;
    public static final int systemResourceAvailability_chosen = 4;
    public static final int subscribedResourceAvailability_chosen = 5;
    public static final int performanceManagement_chosen = 6;
    public static final int privateData_chosen = 7;
    public static final int unspecified_chosen = 8;

    //OperationErrors, for value values
    public static final int OperationErrors_generic = 1;
    public static final int  atLeastOneConditionalParameterNotProvided = 29;
    public static final int  featureAlreadySet = 30;
    public static final int  invalidMsgID = 25;
    public static final int  invalidParameterValue = 31;
    public static final int  OperationErrors_invalidAccountCode = 21;
    public static final int  invalidAgentGroup = 32;
    public static final int  invalidAgentIdentifier = 33;
    public static final int  invalidAgentPassword = 34;
    public static final int   invalidAgentState = 35;
    public static final int   invalidAlertTime = 36;
    public static final int   invalidAllocationState = 16;
    public static final int   invalidAuthCode = 22;
    public static final int   invalidAutoAnswer = 37;
    public static final int   invalidBitRate = 38;
    public static final int   invalidButtonIdentifier = 39;
    public static final int   invalidCallType = 42;
    public static final int   invalidConnectionRate = 43;
    public static final int   invalidConsultPurpose = 44;
    public static final int   invalidCorrelatorData = 20;
    public static final int   invalidCrossRefID = 17;
    public static final int   invalidDelayTolerance = 45;
    public static final int   invalidDestination = 14;
    public static final int   invalidDestinationDetect = 46;
    public static final int   invalidDoNotDisturb = 47;
    public static final int   invalidEscapeCrossRefID = 48;
    public static final int   invalidFeature = 15;
    public static final int   invalidFile = 28;
    public static final int   invalidFlowDirection = 49;
    /**
     * Only the number is stored in value, so this code's position among the 40s and 50s has no
     * effect; it is sent as 7.
     */
    public static final int   invalidForwardingDestination = 7; 
    public static final int   invalidForwardingFlag = 51;
    public static final int   invalidForwardingType = 52;
    public static final int   invalidHookswitchType = 53;
    public static final int   invalidHookswitchComponent = 54;
    public static final int   invalidLampMode = 55;
    public static final int   invalidLampID = 56;
    public static final int   invalidMessageWaitingSetting = 57;
    public static final int   invalidMicrophoneGain = 58;
    public static final int   invalidMicrophoneMute = 59;
    public static final int   invalidMonitorCrossRefID = 60;
    public static final int   invalidMonitorFilter = 61;
    public static final int   invalidMonitorObject = 62;
    public static final int   invalidMonitorType = 63;
    public static final int   invalidNumberOFChannels = 64;
    public static final int   invalidParticipationType = 65;
    public static final int   invalidRemainRetry = 66;
    public static final int   invalidRingCount = 67;
    public static final int   invalidRingPattern = 68;
    public static final int   invalidRingVolume = 69;
    public static final int   invalidRouteingAlgorithm = 70;
    public static final int invalidRouteingCrossRefID = 71;
    public static final int invalidRouteRegistrationCrossRefID = 72;
    public static final int invalidSpeakerVolume = 73;
    public static final int invalidSpeakerMute = 74;
    public static final int invalidSwitchingSubdomainCharsType = 75;
    public static final int invalidObjectType = 18;
    // invalid..ObjectType
    public static final int invalidActiveCallObject = 76;
    public static final int invalidCalledDeviceObjectType = 77;
    public static final int invalidCallingDeviceObjectType = 78;
    public static final int invalidCallToBePickedUpObjectType = 79;
    public static final int invalidCallToDivertObjectType = 80;
    public static final int invalidCallToParkObjectType = 81;
    public static final int invalidDestinationDeviceObject = 195;
    public static final int invalidHeldCallObject = 82;
    public static final int invalidMonitorObjectType = 83;
    public static final int invalidParkToObjectType = 84;
    
    public static final int messageIDRequired = 26;
    public static final int notDifferentDevices = 85;
    public static final int notSameDevice = 86;
    public static final int objectNotKnown = 4;

    // invalid..ID
    public static final int invalidCallID = 11;
    public static final int invalidActiveCallID = 87;
    public static final int invalidHeldCallID = 88;
    public static final int invalidConnectionID = 13;
    public static final int invalidActiveConnectionID = 89;
    public static final int invalidHeldConnectionID = 90;
    public static final int invalidDeviceID = 12;
    public static final int invalidActiveDeviceID = 91;
    public static final int invalidCalledDeviceID = 6;
    public static final int invalidCallingDeviceID = 5;
    public static final int invalidCallToParkDeviceID = 92;
    public static final int invalidDestinationDeviceID = 93;
    public static final int  invalidDivertingDeviceID = 94;
    public static final int invalidHeldDeviceID = 95;
    public static final int invalidParkToDeviceID = 96;
    public static final int invalidPickUpDeviceID = 97;

    public static final int parameterNotSupported = 98;
    public static final int accountCodeNotSupported = 99;

    //parameter not supported
    public static final int agentGroupNotSupported = 100;
    public static final int agentPasswordNotSupported = 101;
    public static final int agentStateNotSupported = 102;
    public static final int alertTimeNotSupported = 103;
    public static final int allocationNotSupported = 104;
    public static final int authorisationCodeNotSupported = 105;
    public static final int autoAnswerNotSupported = 106;
    public static final int bitRateNotSupported = 107;
    public static final int buttonNotSupported = 108;
    public static final int callTypeNotSupported = 109;
    public static final int charactersToSendNotSupported = 110;
    public static final int connectionRateNotSupported = 111;
    public static final int connectionReservationNotSupported = 112;
    public static final int consultPurposeNotSupported = 113;
    public static final int correlatorDataNotSupported = 114;
    public static final int delayToleranceNotSupported = 115;
    public static final int destinationDetectNotSupported = 116;
    public static final int digitModeNotSupported = 117;
    public static final int errorValueNotSupported = 118;
    public static final int flowDirectionNotSupported = 119;
    public static final int forwardingDestinationNotSupported = 120;
    public static final int lampNotSupported = 121;
    public static final int monitorTypeNotSupported = 122;
    public static final int numberOfChannelsNotSupported = 123;
    public static final int parameterTypeNotSupported = 124;
    public static final int priorityNotSupported = 125;

    public static final int privateDataNotSupported = 126;

    public static final int pulseDurationNotSupported = 127;
    public static final int pulseRateNotSupported = 128;
    public static final int remainRetryNotSupported = 129;
    public static final int ringCountNotSupported = 130;
    public static final int routeUsedNotSupported = 131;
    public static final int securityNotSupported = 132;
    public static final int swSubdomainCCIETypeNotSupported = 133;
    public static final int toneDurationNotSupported = 134;
    public static final int sysStatRegIDNotSupported = 135;
    public static final int userDataNotSupported = 136;
    /**
     * The privilege-violation codes combine 8, 9 and 10 with the range 137 to 143.
     */
    public static final int privilegeViolationSpecifiedDevice = 8;
    public static final int privilegeViolationActiveDevice = 137;
    public static final int privilegeViolationCalledDevice = 9;
    public static final int privilegeViolationCallingDevice = 10;
    public static final int privilegeViolationCallToParkDevice = 138;
    public static final int privilegeViolationDestinationDevice = 139;
    public static final int privilegeViolationOnDivertingDevice = 140;
    public static final int privilegeViolationHeldDevice = 141;
    public static final int privilegeViolationOnParkToDevice = 142;
    public static final int privilegeViolationPickUpDevice = 143;
    public static final int routeingTimerExpired = 144;

    //request incompatible with ...
    public static final int requestIncompatibleWithObject = 2;
    public static final int requestIncompatibleWithConnection = 145;
    public static final int requestIncompatibleWithActiveConnection = 146;
    public static final int requestIncompatibleWithHeldConnection = 147;
    public static final int requestIncompatibleWithDevice = 148;
    public static final int requestIncompatibleWithCalledDevice = 24;
    public static final int requestIncompatibleWithCallingDevice = 23;
    public static final int requestIncompatibleWithSubjectDevice = 149;
    public static final int requestIncompatibleWithActiveDevice = 150;
    public static final int requestIncompatibleWithCallToParkDevice = 151;
    public static final int requestIncompatibleWithDestinationDevice = 152;
    public static final int requestIncompatibleWithDivertingDevice = 153;
    public static final int requestIncompatibleWithHeldDevice = 154;
    public static final int requestIncompatibleWithMedia = 27;
    public static final int requestIncompatibleWithParkToDevice = 155;
    public static final int requestIncompatibleWithPickupDevice = 156;
    public static final int serviceNotSupported = 50;

    public static final int securityViolation = 19;
    /**
     * The out-of-range family starts with valueOutOfRange at 3 and continues from 157 to 194.
     */
    public static final int valueOutOfRange = 3;
    public static final int agentStateOutOfRange = 157;
    public static final int alertTimeOutOfRange = 158;
    public static final int allocationOutOfRange = 159;
    public static final int autoAnswerOutOfRange = 160;
    public static final int bitRateOutOfRange = 161;
    public static final int callTypeOutOfRange = 162;
    public static final int connectionRateOutOfRange = 163;
    public static final int connectionReservoationOutOfRange = 164;
    public static final int consultPurposeOutOfRange = 165;
    public static final int correlatorDataOutOfRange = 166;
    public static final int delayToleranceOutOfRange = 167;
    public static final int destinationDetectOutOfRange = 168;
    public static final int digitModeOutOfRange = 169;
    public static final int doNotDisturbOutOfRange = 170;
    public static final int flowDirectionOutOfRange = 171;
    public static final int forwardingFlagOutOfRange = 172;
    public static final int forwardingTypeOutOfRange = 173;
    public static final int hookswitchComponentOutOfRange = 174;
    public static final int hookswitchTypeOutOfRange = 175;
    public static final int lampModeOutOfRange = 176;
    public static final int messageWaitingSettingOutOfRange = 177;
    public static final int micGainOutOfRange = 178;
    public static final int micMuteOutOfRange = 179;
    public static final int monitorTypeOutOfRange = 180;
    public static final int numberOfChannelsOutOfRange = 181;
    public static final int participationTypeOutOfRange = 182;
    public static final int pulseDurationOutOfRange = 183;
    public static final int pulseRateOutOfRange = 184;
    public static final int ringCountOutOfRange = 185;
    public static final int ringPatternOutOfRange = 186;
    public static final int ringVolumnOutOfRange = 187;
    public static final int routeingAlgorithmOutOfRange = 188;
    public static final int speakerMuteOutOfRange = 189;
    public static final int speakerVolumeOutOfRange = 190;
    public static final int switchingCcittTypeOutOfRange = 191;
    public static final int systemStatusOutOfRange = 192;
    public static final int toneCharacterOutOfRange = 193;
    public static final int toneDurationOutOfRange = 194;


    //SecurityErrors, for value values
    public static final int SecurityErrors_generic = 0;
    public static final int sequenceNumberViolated = 1;
    public static final int timeStampViolated = 2;
    public static final int securityInfoViolated = 4;

    //StateIncompatibilityErrors, for value values
    public static final int StateIncompatibilityErrors_generic = 1;
    public static final int invalidObjectState = 2;
    public static final int invalidDeviceState = 15;
    public static final int connectedCallExists = 16;
    public static final int invalidActiveDeviceState = 17;
    public static final int invalidCalledDeviceState = 18;
    public static final int invalidCallingDeviceState = 19;
    public static final int invalidCallToParkDeviceState = 20;
    public static final int invalidDestinationDeviceState = 21;
    public static final int  invalidDivertingDeviceState = 22;
    public static final int invalidHeldDeviceState = 23;
    public static final int invalidParkToDeviceState = 24;
    public static final int invalidConnectionState = 25;
    public static final int  invalidActiveConnectionState = 26;
    public static final int invalidConnectionIDForActiveCall = 3;
    public static final int invalidHeldConnectionState = 27;

    public static final int noActiveCall = 4;
    public static final int noCallToAnswer = 8;
    public static final int noCallToClear = 6;
    public static final int noCallToComplete = 9; 
    public static final int noConnectionToClear = 7;
    public static final int noHeldCall = 5;

    public static final int incorrectMsgState = 28;

    public static final int beginningOfMsg = 13;
    public static final int endOfMsg = 12;
    public static final int msgSuspended = 14;

    public static final int notAbleToPlay = 10;
    public static final int notAbleToResume = 11;

    //SystemResourceAvailabilityErrors, for value values
    public static final int SystemResourceAvailabilityErrors_generic = 1;
    public static final int resourceBusy = 2;
    public static final int internalResourceBusy = 3;

    //resource busy
    public static final int classifierBusy = 9; 
    public static final int noMediaChannelsAvailable = 10;
    public static final int channelsInUseForBridgedDevices = 11;
    public static final int channelsInUseForData = 12;
    public static final int toneDetectorBusy = 13;
    public static final int toneGeneratorBusy = 14; 

    //resource out of service
    public static final int networkBusy = 5;
    public static final int resourceOutOfService = 4;
    public static final int deviceOutOfService = 15;
    public static final int activeDeviceOutOfService = 16;
    public static final int calledDeviceOutOfService = 17;
    public static final int callingDeviceOutOfService = 18;
    public static final int callToParkDeviceOutOfService = 19;
    public static final int destinationDeviceOutOfService = 20;
    public static final int divertingDeviceOutOfService = 21;
    public static final int heldDeviceOutOfService = 22;
    public static final int parkToDeviceOutOfService = 23;
    public static final int pickupDeviceOutOfService = 24;

    public static final int networkOutOfService = 6;
    public static final int otherResourceOutOfService = 25;

    //resource limits
    public static final int resourceLimitExceeded = 26;
    public static final int overallMonitorLimitExceeded = 7;
    public static final int conferenceMemberLimitExceeded = 8;
    public static final int registrationLimitExceeded = 27;

    //SubscribedResourceAvailabilityErrors
    public static final int SubscribedResourceAvailabilityErrors_generic = 1;
    public static final int objectMonitorLimitExceeded = 2;
    public static final int trunkLimitExceeded = 3;
    public static final int outstandingReqLimitExceeded = 4;
    public static final int objectRegistrationLimitExceeded = 5;

    //PerformanceManagementErrors
    public static final int PerformanceManagementErrors_generic = 1;
    public static final int performanceLimitExceeded = 2;

    //PrivateDataInformation
    public static final int cSTAPrivateDataInfoError = 1;

    /**
     * Passes 0 as the operation code, so the error does not name the operation it answers.
     * invokeId is the only link to the request carried here.
     */
    public CstaError(int invokeId, int category, int value)
    {
        super(CstaType.ERROR, invokeId, 0);
        this.category = category;
        this.value = value;
    }
    
    //OPERATION_ERROR , generic
    public static CstaError CreateOperationErrors_Generic(int invokeId)
    {
        return new CstaError(invokeId, operation_chosen, OperationErrors_generic);
    }

    //OPERATION_ERROR , invalid DeviceId
    public static CstaError CreateOperationErrors_InvalidDeviceId(int invokeId)
    {
        return new CstaError(invokeId, operation_chosen, invalidDeviceID);
    }

    //OPERATION_ERROR , invalid ObjectType
    public static CstaError CreateOperationErrors_InvalidObjectType(int invokeId)
    {
        return new CstaError(invokeId, operation_chosen, invalidObjectType);
    }

    //OPERATION_ERROR , Request Incompatible With Object
    public static CstaError CreateOperationErrors_RequestIncompatibleWithObject(int invokeId)
    {
        return new CstaError(invokeId, operation_chosen, requestIncompatibleWithObject);
    }

    //STATE_ERROR , invalidObjectState
    public static CstaError CreateStateIncompatibility_InvalidObjectState(int invokeId)
    {
        return new CstaError(invokeId, stateIncompatibility_chosen, invalidObjectState);
    }
    
    //RESOURCE_AVAILABILITY , generic
    public static CstaError CreateSystemResourceAvailability_Generic(int invokeId)
    {
        return new CstaError(invokeId, systemResourceAvailability_chosen, SystemResourceAvailabilityErrors_generic);
    }
    
    //RESOURCE_AVAILABILITY , ResourceOutOfService
    public static CstaError CreateSystemResourceAvailability_ResourceOutOfService(int invokeId)
    {
        return new CstaError(invokeId, systemResourceAvailability_chosen, resourceOutOfService);
    }
    
    //RESOURCE_AVAILABILITY , DeviceOutOfService
    public static CstaError CreateSystemResourceAvailability_DeviceOutOfService(int invokeId)
    {
        return new CstaError(invokeId, systemResourceAvailability_chosen, deviceOutOfService);
    }
    
    //PRIVATE_ERROR , CSTAPrivateDataInfoError
    public static CstaError CreatePrivateDataInformation_CSTAPrivateDataInfoError(int invokeId)
    {
        return new CstaError(invokeId, privateData_chosen, cSTAPrivateDataInfoError);
    }
    
    @Override
    public String toString()
    {
        // super.toString is not used, so invokeId is absent from the text. For example, the
        // invalid-object-state factory prints "CstaError [ category: 3; value: 2]".
        return "CstaError"+ " [ category: " + category + "; value: " + value + "]";
    }
}
