/*
 * Central constants: preference file and key names, shared user messages, and two forms of the app
 * name. Common and RoomsListAdapter read and write keys such as BIZ_ID, ROOM_ID and
 * IS_ROOM_SELECTED in the LOGIN_SP file.
 */
package versionx.facility.Utills;

public class Global {
    public static final String VERSION_NUMBER = "version_number";
    public static final String LOGGED_IN_VERSION_CODE = "login_code_version";
    /**
     * Name of the preferences file that holds login and room state; Common.logout clears it whole.
     */
    public static final String LOGIN_SP = "login_sp";
    public static final String IS_LOGGED_IN = "is_login_true";
    public static final String IS_ROOM_SELECTED = "isRoomSelected";
    public static final String BIZ_ID = "biz_id";
    public static final String GROUP_ID = "grp_id";
    public static final String GROUP_NAME = "grp_name";
    public static final String BIZ_COMPANY_NAME = "business_company_name";
    public static final String BIZ_PERSON_NAME = "biz_person_name";
    public static final String BIZ_COMPANY_IMG = "biz_img";
    public static final String BIZ_EXPIRY_DATE = "biz_expire_date";
    public static final String DEVICE_ID = "device_id";
    public static final String TYP = "typ";
    public static final String DEVICE_NAME = "device_nm";
    /**
     * These two messages are not final, so any code can reassign them at run time.
     */
    public static String SERVER_ERROR_MSG = "Server error! please try after some time";
    public static String NO_INTERNET_MSG = "No Internet Connection! Try again";
    public static final String ROOM_ID = "roomId";
    public static final String APP_NAME_SM = "facility";
    /**
     * APP_NAME_SM, not APP_NAME, is part of the device path built in Common.logout.
     */
    public static final String APP_NAME = "Facility";
}
