/*
 * Holds one ad slot: an image to show and its link.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;

/**
 * 广告位entity
 */
public class AdEntity extends BaseEntity {

    public String adImage; //展示图片
    public String link; //点击图片后跳转到的url
}
