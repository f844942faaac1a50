/*
 * Maps devices to and from stored EZDevice rows through one shared EZDeviceDao. Writes encrypt the
 * device's extra data with DesUtils and tag the row with extra status "new". Reads decrypt the
 * extra only for rows carrying that tag, so an extra stored without successful encryption is read
 * back without decoding. getInstance creates the shared manager on first use.
 */
package com.cydalin.spotmau.coredev.storage;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.DesUtils;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.manager.ProductManager.DeviceFactory;
import com.cydalin.spotmau.db.DatabaseManager;
import com.cydalin.spotmau.db.bean.EZDevice;
import com.cydalin.spotmau.db.bean.EZDeviceDao;

import java.util.List;

public class DeviceDbManager {

    private static DeviceDbManager instance;
    /**
     * Obtained once when the class is initialised and shared by all operations.
     */
    private static EZDeviceDao dao = DatabaseManager.getInstance().getDeviceDao();

    public static DeviceDbManager getInstance() {
        if (instance == null) {
            instance = new DeviceDbManager();
        }
        return instance;
    }

    private DeviceBase toDeviceInfo(EZDevice ez) {
        // The factory chooses the DeviceBase from the id, product id and category id; the stored
        // fields are then copied onto it.
        DeviceBase device = DeviceFactory.getInstance().createDevice(
                ez.getId()
                , ez.getProductId()
                , ez.getCategoryId());

        device.name = ez.getName();
        device.nickName = ez.getNickNo();
        device.firmwareVerion = ez.getFirmwareVerion();

        String extraStr;
        // only entries stored in the "new" format are decoded
        if ("new".equals(ez.getExtraStatus())
                && ez.getExtra() != null) {
            try {
                // If decryption fails, the error is logged, setExtraData is skipped and the load
                // still returns the device.
                extraStr = DesUtils.decrypt(ez.getExtra());
                device.setExtraData(extraStr);
            } catch (Exception ex) {
                Logs.error(ex.getMessage());
            }
        }

        // extend string
        device.setExtendData(ez.getExtendData());

        // secure string
        device.setSecureData(ez.getSecureData());

        return device;
    }

    public long insert(DeviceBase device) {
        if (device == null) {
            return -1;
        }

        // If encryption fails, the extra stays as plain text and its status is not set to "new",
        // so toDeviceInfo will not try to decrypt it.
        EZDevice ez = toEntity(device);

        if (ez != null) {
            try {
                ez.setExtra(DesUtils.encrypt(ez.getExtra()));
                ez.setExtraStatus("new");
            } catch (Exception e) {
                Logs.error(e.getMessage());
            }
        }

        // Returns the DAO's insert result, or -1 for a null device.
        return dao.insert(ez);
    }

    /**
     * Returns -1 for a null device and 1 after any update attempt. An extra that cannot be
     * encoded leaves the stored extra as it was.
     */
    public int update(DeviceBase device) {
        if (device == null) {
            return -1;
        }

        EZDevice ez = toEntity(device);

        if (ez != null) {
            try {
                ez.setExtra(DesUtils.encrypt(ez.getExtra()));
                ez.setExtraStatus("new");
            } catch (Exception e) {
                Logs.error(e.getMessage());
                // If no row is stored yet, both the extra and its status become null.
                EZDevice stored = dao.load(ez.getId());
                ez.setExtra(stored == null ? null : stored.getExtra());
                ez.setExtraStatus(stored == null ? null : stored.getExtraStatus());
            }
        }

        dao.update(ez);

        return 1;
    }

    public int delete(String id) {
        // Always returns 1; whether a row existed is not checked.
        dao.deleteByKey(id);
        return 1;
    }


    /**
     * extraStatus is not set here; insert and update set it after encrypting.
     */
    private EZDevice toEntity(DeviceBase device) {
        EZDevice ez = new EZDevice();
        ez.setId(device.id);
        ez.setCategoryId(device.category.id);
        ez.setProductId(device.productId);
        ez.setName(device.name);
        ez.setNickNo(device.nickName);
        ez.setFirmwareVerion(device.firmwareVerion);
        ez.setSecureData(device.getSecureData());
        ez.setExtra(device.getExtraData());
        ez.setExtendData(device.getExtendData());

        return ez;
    }

    public DeviceBase query(String id) {
        DeviceBase device = null;
        // Only the first matching row is used; the result is null when no row matches.
        List<EZDevice> ez = dao.queryBuilder().where(EZDeviceDao.Properties.Id.eq(id)).list();
        if (ez != null && ez.size() > 0 && ez.get(0) != null) {
            device = toDeviceInfo(ez.get(0));
        }
        return device;
    }
}
