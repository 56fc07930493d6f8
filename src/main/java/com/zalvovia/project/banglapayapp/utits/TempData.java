/*
 * Holds state shared between screens as public static fields, with no methods: one screen fills a
 * list or string and a later one reads it, and the values last as long as the process. Every field
 * starts empty, false or zero. The test harness restores those same values by reflection before
 * each test, emptying the lists and maps in place rather than replacing them.
 */
package com.zalvovia.project.banglapayapp.utits;

import java.util.ArrayList;
import java.util.HashMap;

/** What the screens hand on to each other: the lists loaded from the server and the current selections. */
public class TempData {

    public static ArrayList<String> alreadyAssigned = new ArrayList<>();
    /**
     * The tests expect this list to run one entry ahead of areaListMap, so the area named by
     * areaListMap entry i sits at areaList entry i+1.
     */
    public static ArrayList<String> areaList = new ArrayList<>();
    public static ArrayList<HashMap<String,String>> areaListMap = new ArrayList<>();
    public static ArrayList<HashMap<String,String>> arrShort = new ArrayList<>();
    public static ArrayList<String> AssignAreas = new ArrayList<>();
    public static String assignedArea = "";
    public static String callPhone = "";
    public static ArrayList<HashMap<String,String>> COLLECTOR_DEPOSIT = new ArrayList<>();
    public static String collectorDeposit = "";
    /**
     * collectorID and CollectorID are two separate fields that differ only in case, as are
     * collectorName and the CollectorName list.
     */
    public static String collectorID = "";
    public static String CollectorID = "";
    public static ArrayList<HashMap<String,String>> collectorListMap = new ArrayList<>();
    public static ArrayList<HashMap<String,String>> collectorListSettings = new ArrayList<>();
    public static String collectorName = "";
    public static ArrayList<String> CollectorName = new ArrayList<>();
    public static boolean currentDevice;
    public static HashMap<String,String> customer = new HashMap<>();
    public static ArrayList<String> monthList = new ArrayList<>();
    public static String deposit = "";
    public static ArrayList<HashMap<String,String>> depositCollection = new ArrayList<>();
    public static boolean directAdmin;
    public static int dueUserAreaPos;
    public static boolean ExpencesAdded;
    public static ArrayList<HashMap<String,String>> FEEDER_DEPOSIT = new ArrayList<>();
    public static boolean fromProfile;
    public static String invoiceString = "";
    public static boolean isPrevious;
    public static boolean KhatAdded;
    public static ArrayList<HashMap<String,String>> khoroch = new ArrayList<>();
    public static String lineUserID = "";
    public static String lineUserMobile = "";
    public static ArrayList<HashMap<String,String>> OPTIONS = new ArrayList<>();
    public static ArrayList<HashMap<String,String>> REPORT = new ArrayList<>();
    public static String searchText = "";
    public static String selectAreaID = "";
    public static String selectAreaName = "";
    public static String Token = "";
    public static ArrayList<HashMap<String,String>> UserBill = new ArrayList<>();
    /**
     * The tests read the logged-in collector's customers here, by their customerID key, once its
     * dashboard has opened.
     */
    public static ArrayList<HashMap<String,String>> UserList = new ArrayList<>();
    public static HashMap<String,String> userProfile = new HashMap<>();
    public static String userStatus = "";
}
