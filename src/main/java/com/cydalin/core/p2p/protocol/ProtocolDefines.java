/*
 * Groups the protocol's byte codes for control types, media channels and session states, each enum
 * keeping its wire value in a public final field.
 */
package com.cydalin.core.p2p.protocol;

public class ProtocolDefines {

    public enum SPCtrlType {
        /**
         * 连接命令
         */
        CON((byte) (1 & 0xff)),
        /**
         * 连接应答
         */
        ACK((byte) (2 & 0xff)),
        /**
         * 无应答型命令
         */
        NON((byte) (3 & 0xff)),
        /**
         * 恢复命令 ，无body
         */
        RESET((byte) (4 & 0xff));

        public final byte id;

        SPCtrlType(byte i) {
            id = i;
        }

        /**
         * 未知的类型按NON处理
         */
        public static SPCtrlType valueOf(int i) {
            // Overloads the generated valueOf(String). Code 3 has no case and falls to default, so
            // valueOf(3) and valueOf(9) both give NON.
            switch (i) {
                case 1:
                    return CON;
                case 2:
                    return ACK;
                case 4:
                    return RESET;
                default:
                    return NON;
            }
        }

    }

    public enum SPIPCChannel {
        IOCTRL((byte) (0x0)),
        AUDIO((byte) 0x02),
        VIDEO((byte) 0x03),
        ALL((byte) (0x63));

        public final byte id;

        SPIPCChannel(byte id) {
            this.id = id;
        }

        /**
         * Unknown codes such as 1 give null, unlike SPCtrlType.valueOf, so callers must check for
         * it; 99 maps to ALL because 0x63 is 99.
         */
        public static SPIPCChannel valueOf(int i) {
            switch (i) {
                case 0:
                    return IOCTRL;
                case 2:
                    return AUDIO;
                case 3:
                    return VIDEO;
                case 99:
                    return ALL;
                default:
                    return null;
            }
        }

    }

    /**
     * Unlike the other enums, this one has no lookup from a code back to a constant.
     */
    public enum SPIPCState {
        /**
         * 已连接
         */
        IPC_STATE_CONNECTED((byte) (0x0)),
        /**
         * 连接中
         */
        IPC_STATE_CONNECTING((byte) 0x1),
        /**
         * 关闭
         */
        IPC_STATE_IDLE((byte) (0x2));

        public final byte code;

        SPIPCState(byte code) {
            this.code = code;
        }
    }


}
