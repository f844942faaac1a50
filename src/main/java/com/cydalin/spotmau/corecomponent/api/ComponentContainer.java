/*
 * Lookups by class can run at any time, while setRootComponent and addDependency act only on
 * classes that are already registered. init reads the list that start stored, so both calls need
 * the same ComponentContext.
 */
package com.cydalin.spotmau.corecomponent.api;

import java.util.List;

/**
 * Register components and dependencies before start; start fills context.components, which init
 * then reads.
 */
public interface ComponentContainer {

    void register(Class<? extends Component> clazz, Component component);

    void addDependency(Class<? extends Component> classFrom, Class<? extends Component> classTo);

    void setRootComponent(Class<? extends RootComponent> clazz);

    <E extends Component> E getComponent(Class<? extends Component> clazz);

    <E extends Component> List<E> getComponents(Class<? extends E> type);

    void collectDependencies();

    void start(ComponentContext context);

    void init(ComponentContext context);

}
