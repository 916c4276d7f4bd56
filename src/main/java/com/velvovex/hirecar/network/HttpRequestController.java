/*
 * Sends car commands for an order, each a POST carrying the signed-in user's id and the order id.
 */
package com.velvovex.hirecar.network;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.velvovex.hirecar.utils.AccountManager;

import java.util.HashMap;

public class HttpRequestController {

    public static void closeCarDoor(String orderId, RequestCallBack<String> callback) {
        actionCar("closeDoor", orderId, callback);
    }

    public static void openCarDoor(String orderId, RequestCallBack<String> callback) {

        actionCar("openDoor", orderId, callback);
    }

    public static void findCar(String orderId, RequestCallBack<String> callback) {
    	
        actionCar("findCar", orderId, callback);
    }

    private static void actionCar(String action, String orderId, RequestCallBack<String> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());

        // openDoor sends status "0", closeDoor sends "1" and findCar sends none. findCar posts to
        // ORDER_FIND and both door actions post to ORDER_LOCK, so status is the only field that
        // tells the two door requests apart.
        if ("openDoor".equals(action))
            params.put("status", "0");
        else if ("closeDoor".equals(action))
            params.put("status", "1");
        params.put("orderID", orderId);
        HttpRequestManager.postRequest("findCar".equals(action) ? URLConstant.ORDER_FIND : URLConstant.ORDER_LOCK, params, callback);
    }
}
