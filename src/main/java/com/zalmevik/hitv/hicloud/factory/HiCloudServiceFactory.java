/*
 * Each call makes a new HiCloudAccountService for the given SDK info; nothing is cached.
 */
package com.zalmevik.hitv.hicloud.factory;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;

public class HiCloudServiceFactory {

    public static HiCloudAccountService getHiCloudAccountService(HiSDKInfo sdkInfo) {
        return new HiCloudAccountService(sdkInfo);
    }
}
