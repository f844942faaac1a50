/*
 * Upload result; only access_path is passed on to uploadFile callers.
 */
package com.cydalin.business.feedback.model;

public class FileUploadResult {

    public String access_path;
    public String check_sum;
    public long file_size;
}
