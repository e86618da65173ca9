/*
 * Stand-in for JieLi's jl_bt_ota OTA library, which no registry serves: own code written from
 * this project's calls, not the library's. The upgrade protocol with the bike's chip is not rebuilt.
 */
package com.jieli.jl_bt_ota.model.response;

/** The bike's firmware identity; the protocol that reads it is not rebuilt, so it stays unknown. */
public class TargetInfoResponse {

    private int versionCode = -1;
    private String versionName;
    private int projectCode = -1;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getProjectCode() {
        return projectCode;
    }
}
