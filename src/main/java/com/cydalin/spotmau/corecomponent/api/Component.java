package com.cydalin.spotmau.corecomponent.api;

/**
 * 模块生命周期接口
 */
public interface Component extends Lifecycle {

    /**
     * 启动，初始化该模块
     */
    void onStart(ComponentContext context);

    /**
     * Called by ComponentManager.collectDependencies for every registered component, root included.
     */
    void onCollectDependencies();

}
