/*
 * Node in a tree of device groups with an id, a name, a parent link and a child list. Equality and
 * hashing use groupId alone. isAncestor walks parent links upward, and getChildren hands out a
 * locked snapshot. The public nodes, tags and ids lists are separate from the child list.
 */
package com.cydalin.spotmau.coredev.hal;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备组.
 */
public class DeviceGroup implements com.cydalin.common.Marker {

    /**
     * Sole identity key: two groups with the same id are equal whatever their names or children.
     */
    public final int groupId;
    public String groupName;

    private DeviceGroup parent;

    private final ArrayList<DeviceGroup> children = new ArrayList<DeviceGroup>();

    private boolean expanded;

    /**
     * Defaults to "0".
     */
    public String code = "0";

    public DeviceGroup(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public DeviceGroup(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Starts at node's parent, so a node is never its own ancestor; matching uses groupId
     * equality.
     */
    public static boolean isAncestor(DeviceGroup node, DeviceGroup possibleAncestor) {
        if (possibleAncestor == null || node == null)
            return false;
        while (true) {
            node = node.getParent();
            if (node == null) {
                return false;
            }
            if (possibleAncestor.equals(node)) {
                return true;
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public synchronized List<DeviceGroup> getChildren() {
        // A shallow clone taken under the lock, so callers can iterate it while the child list
        // changes.
        return (List<DeviceGroup>) children.clone();
    }

    public DeviceGroup getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceGroup group = (DeviceGroup) o;
        return groupId == group.groupId;
    }

    @Override
    public int hashCode() {
        return groupId;
    }

    @Override
    public String toString() {
        // Prints only the parent's id, but children through their own toString, so the whole
        // subtree below is printed.
        return "Group{" +
                "groupId=" + groupId +
                ", groupName='" + groupName + '\'' +
                ", parent=" + (parent == null ? null : parent.groupId) +
                ", childs=" + getChildren() +
                '}';
    }

    /**
     * Public mutable lists with no link to children or parent.
     */
    public List<com.cydalin.common.Marker> nodes=new ArrayList<com.cydalin.common.Marker>();
    public List<String> tags =new ArrayList<String>();
    public List<Integer> ids=new ArrayList<Integer>();
}
