/*
 * Holds the suggestion list of one input-tips response.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德输入提示的返回结果。没有errorCode，status为"1"时成功（见BaseEntity.isResultOk）
 */
public class AMapSearchEntity extends BaseEntity {

    private List<TipItemEntity> tips;

    public List<TipItemEntity> getTips() {
        // Never returns null, so callers can loop over the result without checking.
        return tips == null ? new ArrayList<TipItemEntity>() : tips;
    }
}
