package com.cydalin.ui.cloudstore.view.wheelview;

/**
 * WheelView的数据适配器接口
 */
public interface WheelAdapter<T> {
    /**
     * 获取条目个数
     */
    int getCount();

    /**
     * 根据索引，获取具体的item
     * <p>
     *
     * @param index item的位置
     */
    T getItem(int index);

    /**
     * 获取某项某个item的索引
     *
     * @param item item
     * @return 索引值
     */
    int indexOf(T item);

}
