/*
 * Body for adding an image to a home's stranger library under a category and a name.
 */
package com.cydalin.business.facerecog.bean;

import com.cydalin.common.json.JsonModel;

public class StrangerFaceRequest extends JsonModel {
    public String image;
    public long category_id;
    public String name;
}
