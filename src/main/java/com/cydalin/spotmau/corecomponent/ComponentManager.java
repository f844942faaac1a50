/*
 * Process-wide registry that maps a registration class to one component instance and drives the
 * components' lifecycle. Callers register components, add dependencies between registered classes,
 * optionally mark a root, then call start and init with the same ComponentContext. start turns the
 * dependency sets into a DependencySorter graph, stores the sorted list in context.components and
 * calls onStart on each, with the root taken out and started last. init then walks that stored
 * list for onInit. All state lives in the singleton's map and root field, and no method here
 * synchronizes access.
 */
package com.cydalin.spotmau.corecomponent;

import android.support.v4.util.ArrayMap;

import com.cydalin.spotmau.corecomponent.dependency.DependencySorter;
import com.cydalin.spotmau.corecomponent.api.Component;
import com.cydalin.spotmau.corecomponent.api.ComponentContainer;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.Lifecycle;
import com.cydalin.spotmau.corecomponent.api.NotFoundComponetException;
import com.cydalin.spotmau.corecomponent.api.RootComponent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ComponentManager implements ComponentContainer {

    /**
     * Keyed by the registration class, not the component's runtime class; a second register with
     * the same key replaces the wrapper and drops any dependencies already added to it.
     */
    private final Map<Class<? extends Component>, ComponentWrapper> components = new ArrayMap<>();

    private RootComponent rootComponent;

    /**
     * The instance is built on the first call, by the holder class's static initializer, which the
     * JVM runs once.
     */
    public static ComponentManager getInstance() {
        return ComponentManager.InstanceHolder.instance;
    }

    private ComponentManager() {
    }

    /**
     * 注册Component
     *
     * @param clazz
     * @param component
     */
    @Override
    public void register(Class<? extends Component> clazz, Component component) {
        // A new wrapper starts with an empty dependency set, so a component must be registered
        // before its dependencies are added.
        this.components.put(clazz, new ComponentWrapper(component));
    }

    /**
     * 添加Component依赖关系
     *
     * @param classFrom
     * @param classTo
     */
    @Override
    public void addDependency(Class<? extends Component> classFrom, Class<? extends Component> classTo) {
        final ComponentWrapper wrapper = components.get(classFrom);
        // classFrom must already be registered, or the call does nothing; classTo may be
        // registered later, because start looks dependency targets up only when it runs.
        if (null == wrapper) {
            return;
        }
        wrapper.addDependency(classTo);
    }

    @Override
    public void setRootComponent(Class<? extends RootComponent> clazz) {
        // The class must already be registered and its component must be a RootComponent;
        // otherwise the lookup returns null and the field access throws, or the cast throws
        // ClassCastException.
        final ComponentWrapper wrapper = this.components.get(clazz);
        this.rootComponent = (RootComponent) wrapper.component;
    }

    /**
     * 获取Component
     *
     * @param clazz
     * @param <E>
     * @return
     */
    @Override
    public <E extends Component> E getComponent(Class<? extends Component> clazz) {
        final ComponentWrapper wrapper = components.get(clazz);
        // An unregistered class yields null rather than an exception.
        if (null == wrapper) {
            return null;
        }
        try {
            return (E) wrapper.component;
        } catch (ClassCastException e) {
            throw new NotFoundComponetException(clazz.getName(), e);
        }
    }

    /**
     * 获取同一个接口下的所有Component
     *
     * @param clazz
     * @param <E>
     * @return
     */
    @Override
    public <E extends Component> List<E> getComponents(Class<? extends E> clazz) {
        List<E> componentList = new ArrayList<>();
        // Matches on registration keys: a component registered under BehaviorCollector.class is
        // returned for getComponents(RootComponent.class), because BehaviorCollector extends
        // RootComponent.
        for (Class<? extends Component> component : components.keySet()) {
            if (clazz.isAssignableFrom(component)) {
                try {
                    componentList.add((E) components.get(component).component);
                } catch (ClassCastException e) {
                    // no-op
                }
            }
        }
        return componentList;
    }

    @Override
    public void collectDependencies() {
        // Every registered component gets onCollectDependencies, root included, with no dependency ordering.
        for (ComponentWrapper wrapper : components.values()) {
            wrapper.component.onCollectDependencies();
        }
    }

    @Override
    public void start(final ComponentContext context) {
        //1.设置依赖关系
        final DependencySorter graph = new DependencySorter();
        Set<Class<? extends Component>> dependencies;
        // Every component becomes a graph node, even one with no dependencies, so isolated
        // components still appear in the sorted list.
        for (ComponentWrapper wrapper : components.values()) {
            Component component = wrapper.component;
            dependencies = wrapper.getDependencies();
            if (dependencies.isEmpty()) {
                graph.addEdge(component, null);
                continue;
            }
            boolean hasEdge = false;
            for (Class<?> clazz : dependencies) {
                // 只添加已注册的依赖
                final ComponentWrapper next = components.get(clazz);
                // Dependencies that name unregistered classes are skipped; if all of them are
                // skipped, hasEdge stays false and the component is added as an isolated node.
                if (next != null) {
                    graph.addEdge(component, next.component);
                    hasEdge = true;
                }
            }
            if (!hasEdge) {
                graph.addEdge(component, null);
            }
        }
        //2.获取有序集合
        context.components = graph.sort();
        //3.移除 root componet
        if (rootComponent != null) {
            // The root is sorted like any other node, so removing it here keeps it from getting
            // onStart twice, once in the loop and once after it.
            context.components.remove(rootComponent);
        }
        //4.初始化
        for (Lifecycle component : context.components) {
            // A component that others depend on has a higher level and starts after those
            // dependents; the ordering key is computed in DependencySorter.
            if (component instanceof Component) {
                ((Component) component).onStart(context);
            }
        }
        //5.root启动
        if (rootComponent != null) {
            // The root's onStart runs only after every other component's onStart has returned.
            rootComponent.onStart(context);
        }

    }

    @Override
    public void init(final ComponentContext context) {
        // A null context makes init a no-op, root included.
        if (context == null) {
            return;
        }

        // onInit runs in the same order as starts, not reversed; the root gets it last.
        for (Lifecycle component : context.components) {
            component.onInit(context);
        }
        // The root was removed from context.components in start, so this is its only onInit call.
        if (rootComponent != null) {
            rootComponent.onInit(context);
        }
    }

    private static final class ComponentWrapper {

        private final Component component;
        /**
         * LinkedHashSet keeps insertion order and drops repeats, so adding the same dependency
         * twice still gives one edge in start.
         */
        private Set<Class<? extends Component>> dependencies = new LinkedHashSet<>();

        public ComponentWrapper(Component component) {
            this.component = component;
        }

        private void addDependency(Class<? extends Component> clazz) {
            dependencies.add(clazz);
        }

        private Set<Class<? extends Component>> getDependencies() {
            return dependencies;
        }

    }

    /**
     * Utilize Initialization on Demand Holder
     * 延迟加载
     */
    private static class InstanceHolder {
        private static final ComponentManager instance = new ComponentManager();
    }

}
