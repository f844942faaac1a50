package com.cydalin.spotmau.corecomponent.api;

/**
 * RootComponent的生命周期在最后
 * 初始化的时候会移除RootComponent,在初始化最后将其Start
 * init的时候,先依次调用其他Component的onInit,最后调用RootComponent的onInit
 */
public interface RootComponent extends Component {
}
