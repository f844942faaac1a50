/*
 * Orders components by a level computed from caller-to-callee edges. addEdge keeps one node per
 * runtime class, raises the callee's level to at least one above the caller's, and counts the
 * callee's incoming edges. sort returns components in ascending order of level*200 plus that
 * count, so callers come before what they call. A level is fixed when its edge is added and is not
 * pushed forward if the caller's level rises later, so the result can depend on the order of the
 * edges.
 */
package com.cydalin.spotmau.corecomponent.dependency;

import com.cydalin.spotmau.corecomponent.api.Lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 解决 component 加载的依赖问题, 保证 component 加载顺利进行
 */
public class DependencySorter {

    /**
     * Keyed by runtime class, so two distinct instances of one class share a node, and sort
     * returns only the first instance added.
     */
    private HashMap<Class<? extends Lifecycle>, DependencyNode> nodes = new HashMap<>(20);

    /**
     * 添加调用关系，如果有依赖关系，调用者的level低于被调用者
     *
     * @param caller    调用者的components
     * @param component 被调用者的components
     */
    public void addEdge(Lifecycle caller, Lifecycle component) {
        DependencyNode fromNode = nodes.get(caller.getClass());
        if (fromNode == null) {
            fromNode = new DependencyNode(caller);
            nodes.put(caller.getClass(), fromNode);
        }

        if (component == null) { //普通的依赖关系
            return;
        }

        DependencyNode toNode = nodes.get(component.getClass());
        if (toNode == null) {
            toNode = new DependencyNode(component);
            nodes.put(component.getClass(), toNode);
        }

        // Example: a caller at level 1 moves a callee at level 0 up to 2, while a callee already
        // at 3 keeps 3.
        if (fromNode.level + 1 > toNode.level) { //更新节点在图中的位置
            toNode.level = fromNode.level + 1;
        }

        toNode.dependencyCount++; //记录被依赖次数
    }

    /**
     * 排序获取依赖顺序
     */
    public List<Lifecycle> sort() {
        //1.按顺序排列
        ArrayList<DependencyNode> nodesArray = new ArrayList<>(nodes.values());
        // Collections.sort is stable, but ties keep the HashMap's iteration order, which is not
        // defined.
        Collections.sort(nodesArray);
        //2.获取排序列表
        List<Lifecycle> sorted = new ArrayList<>(nodes.size());
        for (DependencyNode node : nodesArray) {
            sorted.add(node.component);
        }
        return sorted;
    }

    /**
     * component 包装类
     */
    public class DependencyNode implements Comparable {

        private final Class<? extends Lifecycle> loadClass;

        public int level = 0; //依赖图中的深度

        public int dependencyCount = 0; //入边数量

        public final Lifecycle component; //保存get注册的component实例

        @Override
        public int compareTo(Object o) {
            return compareLevel((DependencyNode) o);
        }

        public DependencyNode(Lifecycle component) {
            this.component = component;
            this.loadClass = component.getClass();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            DependencyNode that = (DependencyNode) o;

            return loadClass != null ? loadClass.equals(that.loadClass) : that.loadClass == null;
        }

        @Override
        public int hashCode() {
            return loadClass != null ? loadClass.hashCode() : 0;
        }

        /**
         * @return 返回负数表示应该排在others之前，0表示一样，整数则表示应该排在others之后
         */
        public int compareLevel(DependencyNode others) {
            if (others == null) {
                return 1;
            }
            // Level outranks count only while counts stay below 200: level 1 with no in-edges
            // scores 200 and level 0 with 5 in-edges scores 5, but a level 0 node with 201
            // in-edges would sort after that level 1 node.
            return this.level * 200 + this.dependencyCount - (others.level * 200 + others.dependencyCount);
        }

        @Override
        public String toString() {
            return "DependencyWrapper{" +
                    "loadClass=" + loadClass +
                    ", level=" + level +
                    ", numOfDependency=" + dependencyCount +
                    '}';
        }
    }

}
