/*
 * Gathers shared static values: server addresses, two int codes, order-list keys, driver status
 * labels, a failure message shown to the user, and keys for coordinates, tracking, order details
 * and steps. Every field is a String or int compile-time constant, so classes that use them copy
 * the values when compiled and must be rebuilt after a change here.
 */
package com.belmenia.common;

public class Constants {

    // NETWORKING CONSTANT
    public static final String BASE_URL = "https://orders.example/";
    public static final String API = "v1/MobileApi/request";
    public static final String SOCKET_URL = "https://socket.example/";
    public static final String PRIVACY_URL = "https://orders.example/pages/privacy-policy";
    /**
     * BASE_URL and API are joined with no separator, so BASE_URL must keep its trailing slash for
     * the result to end in /v1/MobileApi/request.
     */
    public static final String SERVER_URL = BASE_URL + API;
    public static final int COARSE_LOCATION_PERMISSION = 4;
    public static final int SHOW_GPS_DIALOG = 2;

    //ORDER_STATUS
    public final static String DRIVER_ACCEPTED_ORDERS="DriverAcceptedOrders";
    public final static String DRIVER_WAITING_ORDERS="WaitingOrders";
    public final static String DRIVER_WAITING_ORDERS_COUNT="WaitingOrderCount";
    public final static String DRIVER_COMPLETED_ORDERS="CompletedOrders";

    //Driver Status
    public final static String END_OF_SHIFT="End of shift";
    /**
     * These labels are plain text with spaces and capitals, so any string comparison against them
     * must match case and spacing exactly.
     */
    public final static String OFFLINE="Offline";
    public final static String ON_BREAK="On break";
    public final static String AVAILABLE="Available";

    // Told when a request fails or its reply can't be read
    public final static String REQUEST_FAILED="Could not complete the request, please try again";

    public final static String CUS_LAT="cus_lat";
    public final static String CUS_LON="cus_lon";
    public final static String RES_LAT="res_lat";
    public final static String RES_LON="res_lon";
    public final static String TRACKING_ID="tracking_id";
    /**
     * The key text stored here is user_id_received, which differs from the constant's name.
     */
    public final static String USER_ID_AVAILED="user_id_received";
    public final static String TRACKING_ID_CREATED="tracking_id_created";
    public final static String ORDER_ID="orderId";

    public final static String REST_ADDRESS="rest_address";
    public final static String ORDER_NO="order_no";
    public final static String REST_NAME="rest_name";
    public final static String ORDER_TIME="order_time";
    public final static String ORDERS_STATUS="order_status";

    public final static String STEP_ONE="step_one";
    public final static String STEP_TWO="step_two";
    public final static String STEP_THREE="step_three";
    public final static String STEP_FOUR="step_four";


}
