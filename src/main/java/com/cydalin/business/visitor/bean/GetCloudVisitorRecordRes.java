/*
 * Response payload whose result holds the returned CloudVisitorRecord list.
 */
package com.cydalin.business.visitor.bean;

import com.cydalin.common.json.ResPayload;

import java.util.List;

public class GetCloudVisitorRecordRes extends ResPayload {

    public List<CloudVisitorRecord> result;
}
