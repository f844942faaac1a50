/*
 * Base for the message filters. Subclasses build a flat list of rows in which each group is a
 * header, an "all" item and value rows, and MessageFilter keeps the "all" item consistent with the
 * rows as they are toggled. Selected values persist in the FilterStore list for the filter's key,
 * so a new filter with the same key restores them in getItems. items is built lazily and reused
 * until it becomes empty, and the subclasses' applyCondition reads it.
 */
package com.cydalin.ui.message.filter;

import com.cydalin.smessage.bean.SMessageQueryParams;

import java.util.LinkedList;
import java.util.List;

public abstract class MessageFilter {

    /**
     * This is the FilterStore's list for this key, so saveSelection writes straight into the
     * store.
     */
    protected List<String> selected;
    protected List<FilterItem> items;
    private String filterKey;

    public MessageFilter(String key) {
        filterKey = key;
        List<String> filters = FilterStore.getInstance().getFilters(filterKey);
        if (filters != null) {
            selected = filters;
        } else {
            selected = new LinkedList<String>();
        }
    }

    /**
     * Replaces the stored values with those of every selected item, "all" items included.
     */
    public void saveSelection(List<FilterItem> items) {
        selected.clear();
        for (FilterItem item : items) {
            if (item.selected) {
                selected.add(item.value);
            }
        }
    }

    /**
     * Selects each group's "all" item and clears every other row.
     */
    public void resetSelection(List<FilterItem> items) {
        for (FilterItem item : items) {
            item.selected = item.isAll;
        }
    }

    public void toggleItem(List<FilterItem> items, int position, boolean check) {
        FilterItem item = items.get(position);
        if (item.isAll) {
            // Tapping an "all" item that is already selected changes nothing, so this path can
            // never leave a group with nothing selected.
            if (item.selected) return;
            item.selected = true;

            for (FilterItem t : groupItems(items, position)) {
                t.selected = false;
            }
        } else {
            item.selected = check;
            // This is the index of the group's "all" item, which groupItems then treats as the
            // start of the group.
            int groupHeader = findGroupHeader(items, position);

            if (!check) {
                boolean isEmpty = true;
                for (FilterItem t : groupItems(items, groupHeader)) {
                    if (t.selected) {
                        isEmpty = false;
                        break;
                    }
                }
                FilterItem allItem = items.get(groupHeader);
                // Example: with "all" at 5 and rows 6 and 7 after it, unchecking 6 while 7 is off
                // selects "all" again; if 7 is still on, "all" stays off.
                allItem.selected = isEmpty;
            } else {
                FilterItem head = items.get(groupHeader);
                head.selected = false;
            }
        }
    }

    protected List<FilterItem> groupItems(List<FilterItem> items, int headPos) {
        List<FilterItem> groupItems = new LinkedList<>();
        int len = items.size();
        for (int i = headPos + 1; i < len; i++) {
            FilterItem item = items.get(i);
            if (item.isHeader) break;
            groupItems.add(item);
        }

        return groupItems;
    }

    protected int findGroupHeader(List<FilterItem> items, int position) {
        // Scans up to position, keeping the index of the last "all" item seen.
        int groupHeader = 1;

        for (int i = 0; i < items.size(); i++) {
            FilterItem item = items.get(i);
            if (item.isAll) {
                groupHeader = i;
            }
            if (position == i) {
                return groupHeader;
            }
        }

        return groupHeader;
    }

    public List<FilterItem> getItems() {
        // Built once; an empty list counts as unbuilt and is rebuilt.
        if (items != null && items.size() > 0) return items;

        items = buildItems();
        for (int i = 0; i < items.size(); i++) {
            FilterItem item = items.get(i);
            // buildItems has already reset the rows, so saved row values are checked on top of the
            // defaults and clear their group's "all" item.
            if (!item.isHeader && !item.isAll && selected.contains(item.value)) {
                item.selected = true;
                items.get(findGroupHeader(items, i)).selected = false;
            }
        }
        return items;
    }

    public abstract void applyCondition(SMessageQueryParams condition);
    public abstract List<FilterItem> buildItems();

    protected FilterItem createHeader(String title) {
        FilterItem item = new FilterItem();
        item.title = title;
        item.isHeader = true;
        return item;
    }

    protected FilterItem createItem(String title, String value, String type) {
        FilterItem item = new FilterItem();
        item.title = title;
        item.value = value;
        item.type = type;
        return item;
    }

    protected FilterItem createAllItem(String type) {
        FilterItem item = new FilterItem();
        item.title = "全部";
        item.isAll = true;
        item.type = type;
        return item;
    }


}
