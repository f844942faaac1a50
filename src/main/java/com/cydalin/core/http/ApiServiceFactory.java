package com.cydalin.core.http;

import com.cydalin.core.http.model.ApiConfig;

public class ApiServiceFactory {

    /**
     * 创建服务类
     *
     * @param clazz  接口class
     * @param config 接口相关配置
     */
    public static <T> T createService(Class<T> clazz, ApiConfig config) {
        // -1 matches no case in buildClient, so no SignatureInterceptor, AuthInterceptor or
        // QueryParamInterceptor is attached.
        return HttpHelper.buildRetrofit(config, -1).create(clazz);
    }

    /**
     * 创建服务类，用于api4
     *
     * @param clazz  接口class
     * @param config 接口相关配置
     */
    public static <T> T createServiceV4(Class<T> clazz, ApiConfig config) {
        // 4 selects SignatureInterceptor.
        return HttpHelper.buildRetrofit(config, 4).create(clazz);
    }


    /**
     * 创建服务类，用于api5
     *
     * @param clazz  接口class
     * @param config 接口相关配置
     */
    public static <T> T createServiceV5(Class<T> clazz, ApiConfig config) {
        // 5 selects AuthInterceptor, which sends authToken.
        return HttpHelper.buildRetrofit(config, 5).create(clazz);
    }
    /**
     * 创建服务类，附加配置中的查询参数
     *
     * @param clazz  接口class
     * @param config 接口相关配置
     */
    public static <T> T createServiceV2(Class<T> clazz, ApiConfig config) {
        // 2 selects QueryParamInterceptor.
        return HttpHelper.buildRetrofit(config, 2).create(clazz);
    }
}
