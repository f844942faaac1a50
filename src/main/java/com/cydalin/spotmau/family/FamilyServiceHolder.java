/*
 * Lazily builds one FamilyManagerImpl on the first getService call and returns that instance
 * afterwards.
 */
package com.cydalin.spotmau.family;

import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.impl.FamilyManagerImpl;

/**
 * 家庭服务的单例入口，首次使用时创建。
 */
public class FamilyServiceHolder {
    /**
     * Null until first requested.
     */
    private static FamilyService service;

    public static FamilyService getService() {
        if (service == null) {
            service = new FamilyManagerImpl();
        }
        return service;
    }
}
