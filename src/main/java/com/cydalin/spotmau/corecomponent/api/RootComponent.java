package com.cydalin.spotmau.corecomponent.api;

/**
 * RootComponent的生命周期在最后
 * 初始化的时候会移除RootComponent,在初始化最后将其Start
 * 结束的时候,先将其他Component依次停止,最后停止RootComponent
 */
public interface RootComponent extends Component {
}
