/*
 * Adds the package name to a version answer, so each entry of a list reply names its app.
 */
package com.bradalor.cloud.sdk.bean.upgrade;

/** One app's version check answer. */
public class AppUpgradeReply extends DevUpgradeReply {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
