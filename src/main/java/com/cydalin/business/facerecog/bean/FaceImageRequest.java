/*
 * JSON body that carries one face image as a string, sent when registering a face.
 */
package com.cydalin.business.facerecog.bean;

import com.cydalin.common.json.JsonResult;
import com.cydalin.common.json.JsonPayload;

public class FaceImageRequest extends JsonPayload {
    public String image;

    public FaceImageRequest(String imgDataStr) {
        this.image = imgDataStr;
    }

    /**
     * Each call returns a new, plain JsonResult as the response type.
     */
    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }
}
