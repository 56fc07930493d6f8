/*
 * Builds every server address once, when the class is first loaded. SERVER joins the https scheme
 * to the host taken from the system property, API adds port 5500 and the /api/ path, and each
 * endpoint field appends its own name to API. The fields are plain static strings, so reassigning
 * SERVER or API later changes none of the endpoints already built. A different host has to be set
 * as the property before anything touches this class.
 */
package com.zalvovia.project.banglapayapp.utits;

/** The server calls. Every address goes through SERVER, read from the setting "banglapay.server" (a host name). */
public class Url {

    /**
     * Without the property the host falls back to the loopback address. The value is pasted
     * between the scheme and the port, so it has to be a bare host with no scheme or port of its
     * own.
     */
    public static String SERVER = "https://" + System.getProperty("banglapay.server", "127.0.0.1");
    /**
     * Port 5500 is the same one the test harness probes and resets, so the app and the tests reach
     * the same server.
     */
    public static String API = SERVER + ":5500/api/";

    /**
     * The path is the string exactly as written, capitals included. Renaming a field leaves the
     * request unchanged, while editing its string changes the path.
     */
    public static String addArea = API + "addArea";
    public static String addCollector = API + "addCollector";
    public static String AddExpences = API + "AddExpences";
    public static String addLineMan = API + "addLineMan";
    public static String addManager = API + "addManager";
    public static String addOprator = API + "addOprator";
    public static String AddPurpose = API + "AddPurpose";
    /**
     * In endpoints that end in a slash, anything appended becomes a further path segment after the
     * name; the others end at the name.
     */
    public static String areUpdate = API + "areUpdate/";
    public static String assignAreasToCollector = API + "assignAreasToCollector/";
    public static String checkSmsBeforeSendAdmin = API + "checkSmsBeforeSendAdmin";
    public static String checkSmsBeforeSendManager = API + "checkSmsBeforeSendManager";
    public static String collectorPullLocation = API + "collectorPullLocation";
    public static String collectorPushLocation = API + "collectorPushLocation";
    public static String confirmDeposit = API + "confirmDeposit";
    public static String currentManager = API + "currentManager";
    public static String deleteCollectors = API + "deleteCollectors/";
    public static String deleteLineUser = API + "deleteLineUser/";
    public static String editCollectorRole = API + "editCollectorRole";
    public static String editManagerRole = API + "editManagerRole";
    public static String editLineUser = API + "editLineUser/";
    public static String feederManagerHistory = API + "feederManagerHistory/";
    public static String getAccountsPreviousMonth = API + "getAccountsPreviousMonth";
    public static String getCollectionHistory = API + "getCollectionHistory";
    public static String getCollector = API + "getCollector";
    public static String getCollectors = API + "getCollectors";
    public static String getCollectorUsers = API + "getCollectorUsers";
    public static String getCurrentCollector = API + "getCurrentCollector";
    public static String getCurrentFeeder = API + "getCurrentFeeder";
    public static String getDate = API + "getDate";
    public static String GetExpences = API + "GetExpences";
    public static String getFeeders = API + "getFeeders";
    public static String getOprators = API + "getOprators";
    public static String getSMS = API + "getSMS";
    public static String GetStaff = API + "GetStaff";
    public static String lineUserBill = API + "lineUserBill/";
    public static String lineUserDetails = API + "lineUserDetails";
    public static String login = API + "login";
    public static String logout = API + "logout";
    public static String managerInfo = API + "managerInfo";
    public static String mConfirmDeposit = API + "mConfirmDeposit";
    public static String mgetFeeders = API + "mgetFeeders";
    public static String mPayDeposit = API + "mPayDeposit";
    public static String opratorGetFeeder = API + "opratorGetFeeder";
    public static String payDeposit = API + "payDeposit";
    public static String sendSingleSMS = API + "sendSingleSMS";
    public static String sendSMSAdmin = API + "sendSMSAdmin";
    public static String sendSMSManager = API + "sendSMSManager";
    public static String updateBill = API + "updateBill/";
    public static String updateMobile = API + "updateMobile";
    public static String updateProfileAdmin = API + "updateProfileAdmin";
    public static String updatePassword = API + "updatePassword";
    public static String updateProfileCollector = API + "updateProfileCollector";
    public static String updateProfileManager = API + "updateProfileManager";
    public static String updateStatus = API + "updateStatus";
}
