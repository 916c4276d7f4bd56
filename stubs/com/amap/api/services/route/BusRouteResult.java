// Stand-in for the AMap search SDK's BusRouteResult, which no registry serves. RouteSearch here plans walking and
// driving routes only (all the app asks for), so no bus result is ever made.
package com.amap.api.services.route;

public class BusRouteResult {

    private BusRouteResult() {
    }
}
