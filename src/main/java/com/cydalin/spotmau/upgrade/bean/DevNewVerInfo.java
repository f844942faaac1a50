/*
 * Serializable description of one offered device firmware version, holding its version string,
 * download location, size, MD5 checksum and description; toString lists every field.
 */
package com.cydalin.spotmau.upgrade.bean;

import java.io.Serializable;

public class DevNewVerInfo implements Serializable {
    private static final long serialVersionUID = 1L; //序列化唯一识别符

    public String version;
    public String path;//下载url
    public int file_size;
    public String check_sum; //md5
    public String description;

    @Override
    public String toString() {
        return "DevNewVerInfo [version=" + version + ", path=" + path + ", file_size=" + file_size + ", check_sum="
                + check_sum + ", description=" + description + "]";
    }
}
