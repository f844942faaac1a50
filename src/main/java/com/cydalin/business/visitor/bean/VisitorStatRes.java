/*
 * Response payload whose result holds one VisitorStat.
 */
package com.cydalin.business.visitor.bean;

import com.cydalin.common.json.ResPayload;

public class VisitorStatRes extends ResPayload {

    public VisitorStat result;
}
