/*
 * Holds one device row as ten nullable fields. The all-argument constructor takes them in the same
 * order as the columns of the ez_device table, so EZDeviceDao can build an instance straight from
 * a cursor row. The String id is the table's primary key and is never generated; it has to be set
 * before the object is inserted.
 */
package com.cydalin.spotmau.db.bean;

/**
 * A device of the home kept on the phone, keyed by the device id; extra is stored encoded when extraStatus is "new".
 */
public class EZDevice {

    /**
     * Primary key. The DAO reuses this value as the key after insert, so it must be non-null and
     * unique before saving, because the column is TEXT PRIMARY KEY NOT NULL.
     */
    private String id;
    /**
     * Wrapper type, so a missing category can be stored and read back as SQL NULL instead of 0.
     */
    private Integer categoryId;
    private Integer productId;
    private String name;
    private String nickNo;
    private String firmwareVerion;
    private String secureData;
    private String extra;
    private String extraStatus;
    private String extendData;

    public EZDevice() {
    }

    /**
     * Argument order follows columns 0 to 9. EZDeviceDao.readEntity passes cursor values
     * positionally, so reordering either side breaks loading.
     */
    public EZDevice(String id, Integer categoryId, Integer productId, String name, String nickNo, String firmwareVerion, String secureData, String extra, String extraStatus, String extendData) {
        this.id = id;
        this.categoryId = categoryId;
        this.productId = productId;
        this.name = name;
        this.nickNo = nickNo;
        this.firmwareVerion = firmwareVerion;
        this.secureData = secureData;
        this.extra = extra;
        this.extraStatus = extraStatus;
        this.extendData = extendData;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickNo() {
        return nickNo;
    }

    public void setNickNo(String nickNo) {
        this.nickNo = nickNo;
    }

    public String getFirmwareVerion() {
        return firmwareVerion;
    }

    public void setFirmwareVerion(String firmwareVerion) {
        this.firmwareVerion = firmwareVerion;
    }

    public String getSecureData() {
        return secureData;
    }

    public void setSecureData(String secureData) {
        this.secureData = secureData;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtraStatus() {
        return extraStatus;
    }

    public void setExtraStatus(String extraStatus) {
        this.extraStatus = extraStatus;
    }

    public String getExtendData() {
        return extendData;
    }

    public void setExtendData(String extendData) {
        this.extendData = extendData;
    }
}
