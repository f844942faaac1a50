/*
 * Frames and parses a binary message that carries a type name and payload, in two wire forms. The
 * plain form is a 22-byte header followed by name and data; toCipherBytes writes it and
 * toCipherMessage reads it. The encrypted form keeps head and total length in clear and passes the
 * rest through TeaCipher with the key from GpbLibManager; toEncryptBytes and toEncryptMessage
 * handle it. The name and data setters keep their length fields in step.
 */
package com.cydalin.spotmau.coredev.gpb.bean;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.coredev.gpb.util.BinaryUtils;
import com.cydalin.spotmau.coredev.gpb.util.TeaCipher;

public class GpbMessage {
    public final static String TAG = "gpb" + "$" + "GpbMessage";

    /**
     * Reads the plain layout from offset 0: head(1), total length(4), checksum(2), name length(2),
     * session id(8), version(1), reserved(4), then name and data. Nothing checks the buffer size,
     * so a buffer shorter than the declared lengths makes System.arraycopy throw.
     */
    public static GpbMessage toCipherMessage(byte[] cipherMessages) throws Exception {
        GpbMessage gpbMessage = new GpbMessage();
        int position = 0;
        byte[] temp_head = new byte[1];
        System.arraycopy(cipherMessages, position, temp_head, 0, 1);
        position += 1;
        gpbMessage.setHead(temp_head[0]);

        byte[] temp_total_length = new byte[4];
        System.arraycopy(cipherMessages, position, temp_total_length, 0, 4);
        position += 4;
        gpbMessage.setTotalLength(BinaryUtils.bytesToIntBig(temp_total_length));

        byte[] temp_check_sum = new byte[2];
        System.arraycopy(cipherMessages, position, temp_check_sum, 0, 2);
        position += 2;
        gpbMessage.setCheckSum(BinaryUtils.bytesToIntBig(temp_check_sum));

        byte[] temp_gpb_type_name_length = new byte[2];
        System.arraycopy(cipherMessages, position, temp_gpb_type_name_length, 0, 2);
        position += 2;
        gpbMessage.setGpbTypeNameLength(BinaryUtils.bytesToIntBig(temp_gpb_type_name_length));

        byte[] temp_sessin_id = new byte[8];
        System.arraycopy(cipherMessages, position, temp_sessin_id, 0, 8);
        position += 8;
        gpbMessage.setSessionId(BinaryUtils.bytesToLong(temp_sessin_id));

        byte[] temp_ver = new byte[1];
        System.arraycopy(cipherMessages, position, temp_ver, 0, 1);
        position += 1;
        gpbMessage.setProtocol_ver(BinaryUtils.bytesToIntBig(temp_ver));

        byte[] temp_reserve_buff = new byte[4];
        System.arraycopy(cipherMessages, position, temp_reserve_buff, 0, 4);
        position += 4;
        gpbMessage.setReserve_buff(temp_reserve_buff);

        // A zero name length skips the name, leaving gpbTypeName null from the no-arg constructor.
        if (gpbMessage.getGpbTypeNameLength() != 0) {
            byte[] temp_gpb_type_name = new byte[gpbMessage.getGpbTypeNameLength()];
            System.arraycopy(cipherMessages, position, temp_gpb_type_name, 0, gpbMessage.getGpbTypeNameLength());
            position += gpbMessage.getGpbTypeNameLength();
            gpbMessage.setGpbTypeName(new String(temp_gpb_type_name, "UTF-8"));
        }

        // Data length comes from the header, not the buffer: total 62 with a 10-byte name gives 62
        // - 22 - 10 = 30 bytes, and any bytes past that are ignored.
        byte[] temp_gpb_data = new byte[gpbMessage.getGPBBodyLength()];
        System.arraycopy(cipherMessages, position, temp_gpb_data, 0, gpbMessage.getGPBBodyLength());
        gpbMessage.setGpbData(temp_gpb_data);

        Logs.debug(TAG, "获取到消息名称:" + gpbMessage.getGpbTypeName());
        return gpbMessage;
    }

    /**
     * Serializes to the plain layout and overwrites totalLength. It throws unless gpbData is set
     * and matches gpbDataLength, which setGpbData keeps true.
     */
    public byte[] toCipherBytes() throws Exception {
        if (getGpbData() == null || getGpbData().length != getGpbDataLength()) {
            throw new Exception("数据异常");
        }

        //总的长度
        setTotalLength(22 + getGpbTypeNameLength() + getGpbDataLength());

        // totalLength was just set to 22 + name + data, e.g. 22 + 10 + 30 = 62, so every offset
        // below fits exactly.
        byte[] gpbMessage = new byte[getTotalLength()];
        System.arraycopy(BinaryUtils.intToBytesBig(head, 1), 0, gpbMessage, 0, 1);
        System.arraycopy(BinaryUtils.intToBytesBig(getTotalLength(), 4), 0, gpbMessage, 1, 4);
        // The checksum is written as stored; nothing in this class computes it.
        System.arraycopy(BinaryUtils.intToBytesBig(getCheckSum(), 2), 0, gpbMessage, 5, 2);
        System.arraycopy(BinaryUtils.intToBytesBig(getGpbTypeNameLength(), 2), 0, gpbMessage, 7, 2);
        System.arraycopy(BinaryUtils.longToBytes(getSessionId(), 8), 0, gpbMessage, 9, 8);
        System.arraycopy(BinaryUtils.intToBytesBig(getProtocol_ver(), 1), 0, gpbMessage, 17, 1);
        System.arraycopy(getReserve_buff(), 0, gpbMessage, 18, 4);
        if (getGpbTypeNameLength() != 0)
            System.arraycopy(getGpbTypeNameByte(), 0, gpbMessage, 22, getGpbTypeNameLength());
        System.arraycopy(getGpbData(), 0, gpbMessage, 22 + getGpbTypeNameLength(), getGpbDataLength());
        return gpbMessage;
    }

    /**
     * Head and total length are clear; the rest is decrypted before its fields are read. Unlike
     * the other methods, any failure is logged and null is returned, so callers must check for
     * null.
     */
    public static GpbMessage toEncryptMessage(byte[] encryptMessages) throws Exception {
        try {
            GpbMessage gpbMessage = new GpbMessage();
            int position = 0;
            byte[] temp_head = new byte[1];
            System.arraycopy(encryptMessages, position, temp_head, 0, 1);
            position += 1;
            gpbMessage.setHead(temp_head[0]);

            byte[] temp_total_length = new byte[4];
            System.arraycopy(encryptMessages, position, temp_total_length, 0, 4);
            position += 4;
            gpbMessage.setTotalLength(BinaryUtils.bytesToIntBig(temp_total_length));

            // Everything after the 5 clear bytes is ciphertext, so its length is totalLength - 5;
            // a total below 5 gives a negative size and lands in the catch.
            byte[] temp_gpbBody = new byte[gpbMessage.getTotalLength() - 5];
            System.arraycopy(encryptMessages, position, temp_gpbBody, 0, gpbMessage.getTotalLength() - 5);

            temp_gpbBody = TeaCipher.decrypt(temp_gpbBody, GpbLibManager.getInstance().getEncryptKey());

            position = 0;
            byte[] temp_check_sum = new byte[2];
            System.arraycopy(temp_gpbBody, position, temp_check_sum, 0, 2);
            position += 2;
            gpbMessage.setCheckSum(BinaryUtils.bytesToIntBig(temp_check_sum));

            byte[] temp_gpb_type_name_length = new byte[2];
            System.arraycopy(temp_gpbBody, position, temp_gpb_type_name_length, 0, 2);
            position += 2;
            gpbMessage.setGpbTypeNameLength(BinaryUtils.bytesToIntBig(temp_gpb_type_name_length));

            byte[] temp_sessin_id = new byte[8];
            System.arraycopy(temp_gpbBody, position, temp_sessin_id, 0, 8);
            position += 8;
            gpbMessage.setSessionId(BinaryUtils.bytesToLong(temp_sessin_id));

            byte[] temp_ver = new byte[1];
            // Inside the decrypted body the version sits at 12, the reserved bytes at 13 to 16 and
            // the name from 17, matching what toEncryptBytes writes.
            System.arraycopy(temp_gpbBody, 12, temp_ver, 0, 1);
            gpbMessage.setProtocol_ver(BinaryUtils.bytesToIntBig(temp_ver));

            byte[] temp_reserve_buff = new byte[4];
            System.arraycopy(temp_gpbBody, 13, temp_reserve_buff, 0, 4);
            gpbMessage.setReserve_buff(temp_reserve_buff);

            int temp_gpb_type_name_len = gpbMessage.getGpbTypeNameLength();
            byte[] temp_gpb_str_name = new byte[temp_gpb_type_name_len];
            System.arraycopy(temp_gpbBody, 17, temp_gpb_str_name, 0, gpbMessage.getGpbTypeNameLength());
            gpbMessage.setGpbTypeName(new String(temp_gpb_str_name, "UTF-8"));

            // Data is whatever follows the 17-byte header and the name, so its length depends on
            // what TeaCipher.decrypt returns, not on totalLength.
            byte[] temp_gpb_data = new byte[temp_gpbBody.length - (gpbMessage.getGpbTypeNameLength() + 17)];
            System.arraycopy(temp_gpbBody, gpbMessage.getGpbTypeNameLength() + 17, temp_gpb_data, 0, temp_gpbBody.length - (gpbMessage.getGpbTypeNameLength() + 17));
            gpbMessage.setGpbData(temp_gpb_data);
            return gpbMessage;
        } catch (Exception e) {
            Logs.error(e.getMessage());
            return null;
        }
    }

    /**
     * Throws unless name and data are both set and match their stored length fields.
     */
    public byte[] toEncryptBytes() throws Exception {
        if (getGpbTypeNameByte() == null || getGpbData() == null || getGpbTypeNameByte().length != getGpbTypeNameLength() || getGpbData().length != getGpbDataLength()) {
            throw new Exception("数据异常");
        }


        // Clear body: checksum(2), name length(2), session id(8), version(1), reserved(4), name,
        // data; a 10-byte name and 30 data bytes give 57 bytes.
        byte[] gpbBody = new byte[17 + getGpbTypeNameLength() + getGpbDataLength()];
        System.arraycopy(BinaryUtils.intToBytesBig(getCheckSum(), 2), 0, gpbBody, 0, 2);
        System.arraycopy(BinaryUtils.intToBytesBig(getGpbTypeNameLength(), 2), 0, gpbBody, 2, 2);
        System.arraycopy(BinaryUtils.longToBytes(getSessionId(), 8), 0, gpbBody, 4, 8);
        System.arraycopy(BinaryUtils.intToBytesBig(getProtocol_ver(), 1), 0, gpbBody, 12, 1);
        System.arraycopy(getReserve_buff(), 0, gpbBody, 13, 4);
        System.arraycopy(getGpbTypeNameByte(), 0, gpbBody, 17, getGpbTypeNameLength());
        System.arraycopy(getGpbData(), 0, gpbBody, 17 + getGpbTypeNameLength(), getGpbDataLength());

        gpbBody = TeaCipher.encrypt(gpbBody, GpbLibManager.getInstance().getEncryptKey());

        // Uses the ciphertext length returned by TeaCipher, not the clear body length, plus the 5
        // clear bytes.
        setTotalLength(5 + gpbBody.length);

        byte[] encryptMessages = new byte[getTotalLength()];

        //消息head 一个byte
        System.arraycopy(BinaryUtils.intToBytesBig(head, 1), 0, encryptMessages, 0, 1);

        // 消息长度
        System.arraycopy(BinaryUtils.intToBytesBig(getTotalLength(), 4), 0, encryptMessages, 1, 4);

        // 加密的gpb数据
        System.arraycopy(gpbBody, 0, encryptMessages, 5, gpbBody.length);

        return encryptMessages;
    }

    /**
     * Creates an outgoing message with a fresh session id. A null or empty name gets length 0;
     * otherwise the length is the byte count of the encoded name, which can exceed its character
     * count.
     */
    public GpbMessage(String gpbTypeName) {
        this.gpbTypeName = gpbTypeName;
        sessionId = createSessionId();

        if (gpbTypeName == null || gpbTypeName.isEmpty()) {
            setGpbTypeNameLength(0);
            return;
        }

        setGpbTypeNameLength(getGpbTypeNameByte().length);
    }

    /**
     * Used by the parsers, which then overwrite the session id with the one read from the wire.
     */
    public GpbMessage() {
        this(null);
    }

    private int head = 0xAA;
    private int totalLength;
    private int checkSum;
    private int gpbTypeNameLength;
    private String gpbTypeName;
    private long sessionId;
    private byte[] gpbData;
    private int gpbDataLength;
    private int protocol_ver = 1;
    private byte[] reserve_buff = new byte[4];
    /**
     * Field initializers run before the constructor body, so id draws from the counter just before
     * sessionId and they differ by 2; parsing replaces sessionId but keeps this id.
     */
    private long id = createMessageId();

    /**
     * Data length implied by the plain header; meaningful only once totalLength and the name
     * length are set, e.g. by toCipherMessage.
     */
    public int getGPBBodyLength() {
        return getTotalLength() - 22 - getGpbTypeNameLength();
    }

    public int getHead() {
        return head;
    }

    public void setHead(int head) {
        this.head = head;
    }

    public int getTotalLength() {
        return totalLength;
    }

    private void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    public int getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(int checkSum) {
        this.checkSum = checkSum;
    }

    public int getGpbTypeNameLength() {
        return gpbTypeNameLength;
    }

    private void setGpbTypeNameLength(int gpbTypeNameLength) {
        this.gpbTypeNameLength = gpbTypeNameLength;
    }

    public String getGpbTypeName() {
        return gpbTypeName;
    }

    /**
     * Encodes the name anew on each call with String.getBytes() and the platform default charset.
     */
    public byte[] getGpbTypeNameByte() {
        return gpbTypeName.getBytes();
    }

    /**
     * An empty string yields length 0 through its empty byte array.
     */
    public void setGpbTypeName(String gpbTypeName) {
        this.gpbTypeName = gpbTypeName;

        if (gpbTypeName == null) {
            setGpbTypeNameLength(0);
            return;
        }
        setGpbTypeNameLength(getGpbTypeNameByte().length);
    }

    public byte[] getGpbData() {
        return gpbData;
    }

    public void setGpbData(byte[] gpbData) {
        this.gpbData = gpbData;

        if (gpbData == null) {
            setGpbDataLength(0);
            return;
        }
        setGpbDataLength(gpbData.length);
    }

    public int getGpbDataLength() {
        return gpbDataLength;
    }

    private void setGpbDataLength(int gpbDataLength) {
        this.gpbDataLength = gpbDataLength;
    }

    /**
     * Adds the counter to BinaryUtils.randomSeed and advances the counter, shared with
     * createMessageId, by 2, so consecutive draws from either method differ by 2.
     */
    public long createSessionId() {
        return BinaryUtils.randomSeed + BinaryUtils.counter.getAndAdd(2L);
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getProtocol_ver() {
        return protocol_ver;
    }

    public void setProtocol_ver(int protocol_ver) {
        this.protocol_ver = protocol_ver;
    }

    public byte[] getReserve_buff() {
        return reserve_buff;
    }

    public void setReserve_buff(byte[] reserve_buff) {
        this.reserve_buff = reserve_buff;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public long createMessageId() {
        return BinaryUtils.randomSeed + BinaryUtils.counter.getAndAdd(2L);
    }
}
