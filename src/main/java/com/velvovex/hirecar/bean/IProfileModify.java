package com.velvovex.hirecar.bean;

/**
 * Act_Profile_Modify 中的三种类型的Item
 */
public interface IProfileModify {

    int TYPE_ITEM_WITH_ITEMLINE = 0; //最普遍的item样式，属于group中的第一部分,即属于一组的Item项.
    int TYPE_ITEM_WITH_GROUPLINE = 1;//性别化的Item，属于group中的第二部分
    int TYPE_GROUP = 2; //组之间的分割线
    /**
     * Must equal the number of TYPE_ constants above, since type values run from 0 to TYPE_COUNT -
     * 1.
     */
    int TYPE_COUNT = 3; //以上的item类型总数

    /**
     * 获取item样式的类型
     *
     * @return
     */
    int getType();

    /**
     * 获取显示的标题
     *
     * @return
     */
    String getTitle();

    /**
     * 用于标识item是否是被选中的状态
     *
     * @return
     */
    boolean isCheck();

}
