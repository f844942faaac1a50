/*
 * Plain pair of a file name and its URL, with no behaviour of its own.
 */
package com.cydalin.business.visitor.bean;

public class VisitorFileInfo {

    public String filename;
    public String url;
}
