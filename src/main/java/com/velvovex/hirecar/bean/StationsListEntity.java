/*
 * Holds the stations near a point and reconciles them with the markers already on the map.
 * getStationInMapList sorts the new stations by ID and merges them against the previous, also
 * ID-sorted, result. Stations present in both keep their Marker objects, new ones are drawn, and
 * markers of stations that disappeared are destroyed. The station whose info window is open is
 * carried through separately, so its object and marker survive and stay on top.
 */
package com.velvovex.hirecar.bean;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.velvovex.hirecar.network.BaseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 附近租赁点信息
 */
public class StationsListEntity extends BaseEntity {

    private ArrayList<StationEntity> stations;

    public ArrayList<StationEntity> getStationList() {
        if (stations == null) {
            stations = new ArrayList<StationEntity>();
        }
        return stations;
    }

    /**
     * @param RemoveStation 打开infoWindow 的station
     * @param stationsList  上一次展示在地图上的租赁点信息
     * @param showCarType   0=显示可用车辆，其他=显示停车空位
     * @return 本次展示在地图上的租赁点
     */
    public ArrayList<StationEntity> getStationInMapList(StationEntity RemoveStation, ArrayList<StationEntity> stationsList, AMap aMap, Context context, int showCarType) {
        if (stationsList == null) {
            stationsList = new ArrayList<StationEntity>();
        }
        ArrayList<StationEntity> showList = new ArrayList<StationEntity>();
        // 用最新数据更新RemoveStation并加入站点列表，按ID排序
        ArrayList<StationEntity> sortedList = sort(RemoveStation);
        // 从上一次的列表中移除RemoveStation
        if (RemoveStation != null) {
            // Taking the open station out of the previous list makes the merge below treat it as
            // new. Its marker is then redrawn through its own object and, since it is absent from
            // stationsList, is never destroyed at the end.
            for (StationEntity ste : stationsList) {
                if (ste.getStationID().equals(RemoveStation.getStationID())) {
                    stationsList.remove(ste);
                    break;
                }
            }
        }
        // A two-pointer merge that needs stationsList in ascending ID order, as returned by the
        // previous call. With previous 3, 7, 9 and current 3, 5, 9: station 3 takes over its old
        // marker, 5 meets 7 first and gets a new marker, 7 is passed over, and 9 takes over its
        // marker. Station 7 then remains in stationsList and its marker is destroyed.
        int lastIndex = 0;
        for (int i = 0; i < sortedList.size(); i++) {
            StationEntity currentStationEntity = sortedList.get(i);
            StationEntity lastStationEntity = null;
            for (; lastIndex < stationsList.size(); lastIndex++) {
                lastStationEntity = stationsList.get(lastIndex);
                int lastId = Integer.parseInt(lastStationEntity.getStationID());
                int currentId = Integer.parseInt(currentStationEntity.getStationID());
                boolean isSameStation = lastStationEntity.getStationID().equals(currentStationEntity.getStationID());
                if (isSameStation) {
                    currentStationEntity.setStationMarker(lastStationEntity.getStationMarker());
                    // Replacing the old entry with the current object keeps the previous list
                    // pointing at the station that now owns the marker. The cleanup loop then
                    // finds that station in showList and leaves the marker alive.
                    stationsList.add(lastIndex, currentStationEntity);
                    stationsList.remove(lastIndex + 1);
                    StationEntity updatedStation = StationEntity.updateStationMarker(currentStationEntity, aMap, context, showCarType);
                    showList.add(updatedStation);
                    lastIndex++;
                    break;
                } else if (lastId - currentId >= 0) {
                    StationEntity updatedStation = StationEntity.updateStationMarker(currentStationEntity, aMap, context, showCarType);
                    showList.add(updatedStation);
                    break;
                }
            }
            // Falls through only when the previous list ran out without a match or insertion
            // point, so the current station is new and is drawn here. The equality check covers a
            // match on the final previous entry, after which lastIndex equals the size.
            if (lastIndex < stationsList.size() || lastStationEntity != null && currentStationEntity.getStationID().equals(lastStationEntity.getStationID())) {
                continue;
            }
            StationEntity updatedStation = StationEntity.updateStationMarker(currentStationEntity, aMap, context, showCarType);
            showList.add(updatedStation);
        }
        // 将RemoveStation的Marker置于最上层
        if (RemoveStation != null) {
            // RemoveStation is always added to sortedList, so it was drawn above and has a marker.
            // The maximum z-index keeps it above any count-based weight.
            RemoveStation.getStationMarker().setZIndex((float) Integer.MAX_VALUE);
        }
        // 销毁本次不再展示的Marker
        for (StationEntity station : stationsList) {
            if (!showList.contains(station)) {
                station.removeMarker();
            }
        }
        return showList;
    }

    private ArrayList<StationEntity> sort(StationEntity RemoveStation) {
        // A shallow clone, so the stored list is not reordered. The open station's object takes
        // the fresh data and replaces its matching entry, or is added anyway when the new data no
        // longer contains it.
        ArrayList<StationEntity> findStation = (ArrayList<StationEntity>) getStationList()
                .clone();
        if (RemoveStation != null) {
            for (StationEntity ste : findStation) {
                if (ste.getStationID().equals(RemoveStation.getStationID())) {
                    RemoveStation.setNewStation(ste);
                    findStation.remove(ste);
                    break;
                }
            }
            findStation.add(RemoveStation);
        }
        /** 按站点ID升序排序 */
        Collections.sort(findStation, new Comparator<StationEntity>() {

            @Override
            public int compare(StationEntity lhs, StationEntity rhs) {
                int lid = Integer.parseInt(lhs.getStationID());
                int rid = Integer.parseInt(rhs.getStationID());
                return lid - rid;
            }
        });
        return findStation;
    }

    @Override
    public String toJsonString() {
        return super.toJsonString();
    }
}
