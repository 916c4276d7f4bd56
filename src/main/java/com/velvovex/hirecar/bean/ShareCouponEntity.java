/*
 * Holds the title, text and link of a share as read from a response, exposed only through getters
 * on top of BaseEntity.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;

/**
 * 分享（分享应用、分享订单领优惠券）的标题、内容和链接
 */
public class ShareCouponEntity extends BaseEntity {

    private String title;
    private String content;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }
}
