/*
 * Static facade that forwards every call to the ComponentManager singleton, so code can register
 * and look up components without holding the container. getComponent here narrows its parameter to
 * Class<E>, which ties the return type to the requested class, whereas the container accepts any
 * component class. The registry field is bound when this class is initialized.
 */
package com.cydalin.spotmau.corecomponent.api;

import com.cydalin.spotmau.corecomponent.ComponentManager;

import java.util.List;

public class ComponentHub {

    private static final ComponentContainer registry = ComponentManager.getInstance();

    public static <E extends Component> E getComponent(Class<E> clazz) {
        return registry.getComponent(clazz);
    }

    public static <E extends Component> List<E> getComponents(Class<? extends E> clazz) {
        return registry.getComponents(clazz);
    }

    public static void register(Class<? extends Component> clazz, Component component) {
        registry.register(clazz, component);
    }

    public static void addDependency(Class<? extends Component> classFrom, Class<? extends Component> classTo) {
        registry.addDependency(classFrom, classTo);
    }

    public static void setRootComponent(Class<? extends RootComponent> clazz) {
        registry.setRootComponent(clazz);
    }

    public static void collectDependencies() {
        registry.collectDependencies();
    }

    public static void start(ComponentContext context) {
        registry.start(context);
    }

    public static void init(ComponentContext context) {
        registry.init(context);
    }

}
