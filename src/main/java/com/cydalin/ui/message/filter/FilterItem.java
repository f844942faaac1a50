/*
 * One row of the filter grid: a group header, a group's "all" choice, or a selectable value.
 */
package com.cydalin.ui.message.filter;

public class FilterItem {

    public boolean isHeader;
    public String title = "";
    public boolean selected;
    public boolean isAll;
    public String value = "";
    public String type = "";
    public boolean enabled = true;

}
