/*
 * Wraps the update-check response, whose nested data object carries the upgrade flags as "1"/"0"
 * strings along with the version, reason and download URL. Every public accessor goes through
 * getUpdate. That method substitutes a fresh empty CheckUpdate when data is missing, and the text
 * getters then return null.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.utils.CommonUtils;

public class CheckUpdateEntity extends BaseEntity{

    public class CheckUpdate extends BaseEntity {

        private String devVersionCode;

        /*"1"表示有新的安装包可以更新，“0”表示没有新的安装包更新*/
        private String canUpgrade;

        /*强制升级，“1”为强制，“0” 为否*/
        private String forceUpgrade;

        /*安卓包下载地址*/
        private String packageUrl;

        /*新版本号*/
        private String version;

        /*新版本更新原因*/
        private String upgradeReason;

        public boolean hasUpdate() {
            // True only when canUpgrade parses to 1; forceUpgrade follows the same rule.
            return CommonUtils.string2int(canUpgrade) == 1;
        }

        public boolean forceUpgrade() {
            return CommonUtils.string2int(forceUpgrade) == 1;
        }
    }

    private CheckUpdate data;

    private CheckUpdate getUpdate() {
        // The substitute is not stored, so each call creates a new one.
        return data != null ? data : new CheckUpdate();
    }

    public boolean hasUpdate() {
        return getUpdate().hasUpdate();
    }

    public boolean forceUpgrade() {
        return getUpdate().forceUpgrade();
    }

    public String getUpdateReason() {
        return getUpdate().upgradeReason;
    }

    public String getDownloadUrl() {
        return getUpdate().packageUrl;
    }

    public String getNewVersion() {
        return getUpdate().version;
    }
}
