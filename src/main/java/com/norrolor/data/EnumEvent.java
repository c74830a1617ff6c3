/*
 * Names the numeric event and result codes the app passes around, each constant holding one int
 * that getInt and getEventCode both return. intMapValue turns a received int back into a constant
 * by scanning in declaration order. It falls back to NoEvent when nothing matches.
 */
package com.norrolor.data;

/**
 * Codes are not unique: 120024 is both FindDeviceResult120024 and AddEzDeviceFailCode120024.
 * intMapValue returns the one declared first, FindDeviceResult120024, which the add screen shows,
 * so reordering constants changes the lookup.
 */
public enum EnumEvent {
	/**
	 * Codes mix ranges. 40000 to 40065 are app events, 10000 to 120029 are named for device find
	 * and add results, 7001 to 7005 are named after screens, and then 8000 to 8002. Order is not
	 * numeric: CheckForgetVerificationCode 40062, for example, sits among the 4000x codes.
	 */
	NoEvent(40000),UserLoginEvent(40001),SyncAccountEvent(40002),GetPlantEzvizTokeyEvent(40003),
	CheckVerificationCode(40004),CheckForgetVerificationCode(40062),GetVerificationEvent(40005),GetForgetVerificationEvent(40006),GetAllDeviceListEvent(40007),GetEzDeviceInfo(40008),
	UpdateDeviceList(40009),GetShareDeviceList(40010),GetDeviceList(40011),
	InquiryEZCameraInfoSuccess(40013),InquiryEZCameraInfoFail(40014),AddEzDeviceSuccess(40015),AddEzDeviceFail(40016),FindDeviceEvent(40017),FindDeviceLost(40018),FindDeviceError(40019),
	FindDeviceError120012(120012),FindDeviceError120022(120022),FindDeviceResult120020(120020),FindDeviceResult120002(120002),
	FindDeviceError20012(20012),FindDeviceResult20020(20020),FindDeviceResult120029(120029),FindDeviceResult120024(120024),AddEzDeviceFailCode120024(120024),FindDeviceResult120023(120023),
	FindDeviceResult10000(10000),DelDeviceSuccess(40020),DelDeviceFail(40021),WiFiSetSuccess(40022),PLATRegisterSuccess(40023),AddSuccess(40024),AlreadlyAddState(40025),
	Normal(40026),LoginSuccess(40027),LoginFail(40028),GetBindPhoneVerifiCode(40029),GetBingEMailVerifiCode(40030),BindPhoneEvent(40031),BindEMailEvent(40032),
	Submit_Register(40033),Submit_ResetPass(40034),Secverify(40050),CheckSecverify(40051),BaseException(40035),GetShareDeviceListEvent(40036),SearchFriendEvent(40037),
	ObtainFriendEvent(40038),ObtainNewFriendEvent(40039),SearchAccountEvent(40040),SendRequestEvent(40041),AcceptFriendRequestEvent(40042),SubmitShareInfoEvent(40043),
	SubmitChangeShareInfo(40044),DelShare(40045),ObtainMyShare(40046),ObtainShareGiveMe(40047),AcceptShareMe(40048),RefuseShareMe(40049),GetPlantEzvizDevListEvent(40065),
	GetEzvizSMSSuccess(40052),GetEzvizSMSFail(40053),OpenEzvizServerSuccess(40054),OpenEzvizServerFail(40055),GetPlantEzTokeySuccess(40056),GetPlantEzDevListSuccess(40057),
	GetEzTokeyFromSelf(40058),GetNewEzCameraIdInfo(40059),UpdatePermission(40060),DelShareDevice(40061),DelFriend(40063),RefuseFriend(40064),
	FriendListActivity(7001),RenameSetActivity(7002),AddDeviceActivity(7003),PermissionSetActivity(7004),TimeRangeSetActivity(7005),
	Activation(8000),GetActivation(8001),GetVerificationSecretEvent(8002);

	/**
	 * Set once by the constructor, which always overwrites the initial 0.
	 */
	private int mInt = 0;
	private EnumEvent(int i) {
		mInt = i;
	}
	public int getInt() {
		return mInt;
	}
	
	/**
	 * Same value as getInt; both read mInt.
	 */
	public int getEventCode() {
		return mInt;
	}

	/**
	 * Linear scan over a fresh values() array on each call. An unknown code such as 99999 returns
	 * NoEvent, the same constant 40000 maps to, so callers cannot tell the two apart.
	 */
	public static EnumEvent intMapValue(int i){
        EnumEvent[] ems = values();
        for (EnumEvent em : ems){
            if (i  == em.getInt()){
            return em;
            }
        }
        return getDefaultValue();
    }

	public static EnumEvent getDefaultValue(){

		return NoEvent;
	}
}
