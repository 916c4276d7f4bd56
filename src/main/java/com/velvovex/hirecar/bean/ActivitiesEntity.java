/*
 * Wraps a parsed list of activity entries. getActivities returns a fresh empty list, not stored
 * back, when none was parsed.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;

import java.util.ArrayList;

public class ActivitiesEntity extends BaseEntity {

    private ArrayList<ActivityEntity> activities;

    public ArrayList<ActivityEntity> getActivities() {
        return activities == null ? new ArrayList<ActivityEntity>() : activities;
    }
}
