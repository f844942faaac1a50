package com.cydalin.business.cloudstore.model;

/**
 * A cloud-storage package bought for a device (get-paid-packages). status: "enable" while it runs,
 * "pending" while it waits for the running one to end, anything else once it has ended. type:
 * "vip", "gift" or "normal". period counts valid_time_name units (e.g. days); nums is how many
 * were bought. A package of unit "forever", or with the zero end time, never ends.
 */
public class CommodityPackage {
    public static final String STATUS_ENABLE = "enable";
    public static final String STATUS_PENDING = "pending";

    private String type;
    private String status;
    private String unit;
    private int period;
    private String valid_time_name;
    private int nums;
    private float price;
    private String start_time;
    private String end_time;

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public int getPeriod() {
        return period;
    }

    public String getValid_time_name() {
        return valid_time_name;
    }

    public int getNums() {
        return nums;
    }

    public float getPrice() {
        return price;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    /**
     * In effect: running now or waiting its turn; an ended package is not.
     */
    public boolean isPendingEffect() {
        return STATUS_ENABLE.equals(status) || STATUS_PENDING.equals(status);
    }

    public boolean isForeverEffect() {
        return "forever".equals(unit) || "0001-01-01T00:00:00Z".equals(end_time);
    }

    @Override
    public String toString() {
        return "CommodityPackage{type='" + type + "', status='" + status
                + "', unit='" + unit + "', period=" + period + ", valid_time_name='"
                + valid_time_name + "', nums=" + nums + ", price=" + price + ", start_time='"
                + start_time + "', end_time='" + end_time + "'}";
    }
}
