/*
 * Keeps one shared, lazily loaded configuration holding the recharge promotion text and the
 * cancel-order reasons. getInstance reloads from AccountManager whenever the cached copy is
 * missing or flagged isError. If loading returns null or throws, it caches an empty placeholder
 * flagged isError, so the next call retries. updateInstance replaces the cached copy directly.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.utils.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置项,比如取消原因、充值活动文本等
 */
public class ConfigurationOptionEntity extends BaseEntity {

    public static ConfigurationOptionEntity mInstance;

    public static ConfigurationOptionEntity getInstance() {
        try {
            if (null == mInstance || mInstance.isError) {
                mInstance = AccountManager.getInstance().getConfigurationOption();
            }

            if (null == mInstance) {
                mInstance = new ConfigurationOptionEntity();
                // The isError flag makes the next getInstance call try AccountManager again
                // instead of keeping this empty copy.
                mInstance.isError = true;
            }
        } catch (Exception e) {
            mInstance = new ConfigurationOptionEntity();
            mInstance.isError = true;
        }

        return mInstance;
    }

    public static void updateInstance(ConfigurationOptionEntity entity) {
        mInstance = entity;
    }

    private String rechargeActivity;
    private List<CancelReasonEntity> cancelOrderOptions;
    private boolean isError;

    /**
     * 获取充值活动的文本
     *
     * @return
     */
    public String getRechargeActivity() {
        // Neither getter returns null: missing text gives an empty string, and missing reasons
        // give a new empty list that is not stored.
        return rechargeActivity == null ? "" : rechargeActivity;
    }

    public List<CancelReasonEntity> getCancelOrderReasons() {
        return cancelOrderOptions == null ? new ArrayList<CancelReasonEntity>() : cancelOrderOptions;
    }

    public class CancelReasonEntity {
        private String id;
        private String name;

        /**
         * Only setSelected changes this flag in the code here.
         */
        private boolean isSelected;

        public String getId() {
            return id;
        }

        public String getContent() {
            return name;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public boolean isSelected() {
            return isSelected;
        }
    }
}
