/*
 * Holds a station and its cars from one server response. initData must run after parsing so that
 * getRentalCars returns only the online cars.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 租赁车辆列表
 */
public class RentalCarListEntity extends BaseEntity {

    StationEntity rentalStation;

    List<RentalCarEntity> rentalCars;

    public StationEntity getRentalStation() {
        return rentalStation;
    }

    public void initData() {
        List<RentalCarEntity> rentalCarList = new ArrayList<>();
        if (rentalCars != null) {
            rentalCarList.addAll(rentalCars);
        }
        int carsCount = rentalCarList.size();
        // Walks backwards so that removing index i never shifts entries still to be checked. A
        // null car list becomes an empty one.
        for (int i = carsCount - 1; i >= 0; i--)
        {
            if (!rentalCarList.get(i).isOnline())
            {
                rentalCarList.remove(i);
            }
        }
        rentalCars = rentalCarList;
    }

    public List<RentalCarEntity> getRentalCars() {
        return rentalCars;
    }
}
