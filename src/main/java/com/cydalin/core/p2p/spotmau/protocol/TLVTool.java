/*
 * Encodes a list of typed values into a type-length-value byte array, and decodes such arrays back
 * into a list of plain Java objects. Each entry starts with one type byte. Fixed-width types
 * follow with the number of bytes in Type.length, while STRING and BINARY follow with a 4-byte
 * length and then that many bytes. encode sizes the output with computeLength and then writes each
 * item, and parse walks a Cursor through the array, letting each Type's retrieveValue read its
 * value and move the cursor past it.
 */
package com.cydalin.core.p2p.spotmau.protocol;

import com.cydalin.common.util.ByteUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class TLVTool {
    /**
     * Each constant decodes its own value in retrieveValue and must leave the cursor just past the
     * bytes it read, so that parse finds the next type byte there.
     */
    public enum Type{
        BOOL((byte)1, 1){
            @Override
            public Object retrieveValue(byte[] encoded, Cursor cursor) {
                Byte ch = encoded[cursor.pos];
                cursor.advanceBy(length);
                // Any nonzero byte decodes as true, so 0x02 gives true, while encode writes only 0
                // or 1.
                return ch != 0;
            }
        },
        BYTE((byte)2, 1){
            @Override
            public Object retrieveValue(byte[] encoded, Cursor cursor) {
                Byte ch = encoded[cursor.pos];
                cursor.advanceBy(length);
                return ch;
            }
        },
        SHORT((byte)3, 2){
            @Override
            public Object retrieveValue(byte[] encoded, Cursor cursor) {
                Short sh = ByteUtil.getShort(encoded, cursor.pos);
                cursor.advanceBy(length);
                return sh;
            }
        },
        USHORT((byte)4, 2){
            @Override
            public Object retrieveValue(byte[] encoded, Cursor cursor) {
                throw new RuntimeException("Not implements ushort transform");
            }
        },
        INT((byte)5, 4){
            @Override
            public Object retrieveValue(byte[] encoded, Cursor cursor) {
                Integer integer = ByteUtil.getInt(encoded, cursor.pos);
                cursor.advanceBy(length);
                return integer;
            }
        },
        UINT((byte)6, 4){
            @Override
            public Object retrieveValue(byte[] encoded, Cursor cursor) {
                throw new RuntimeException("Not implements uint transform");
            }
        },
        LONG((byte)7, 8){
            @Override
            public Object retrieveValue(byte[] encoded, Cursor cursor) {
                Long l = ByteUtil.getLong(encoded, cursor.pos);
                cursor.advanceBy(length);
                return l;
            }
        },
        ULONG((byte)8, 8){
            @Override
            public Object retrieveValue(byte[] encoded, Cursor cursor) {
                throw new RuntimeException("Not implements ulong transform");
            }
        },
        FLOAT((byte)9, 4){
            @Override
            public Object retrieveValue(byte[] encoded, Cursor cursor) {
                Float ft = ByteUtil.getFloat(encoded, cursor.pos);
                cursor.advanceBy(length);
                return ft;
            }
        },
        DOUBLE((byte)10, 8){
            @Override
            public Object retrieveValue(byte[] encoded, Cursor cursor) {
                Double dl = ByteUtil.getDouble(encoded, cursor.pos);
                cursor.advanceBy(length);
                return dl;
            }
        },
        STRING((byte)11, 0){
            @Override
            public Object retrieveValue(byte[] encoded, Cursor cursor) {
                // The 4-byte length prefix comes first, and checkLength then rejects a negative
                // length or one that runs past the end of the array.
                int len = ByteUtil.getInt(encoded, cursor.pos);
                cursor.advanceBy(4);
                checkLength(encoded, cursor.pos, len);
                int start = cursor.pos;
                // For a length of 4 holding 'a', 'b', 'c', 0, the result is "abc". encode writes
                // the UTF-8 bytes without a terminator, so its strings come back whole.
                String value = len > 0 && encoded[start + len - 1] == 0 ?
                        // utf-8 转换时会把末尾的 0x0 作为一个字符，需要去掉
                        new String(encoded, start, len - 1, Charset.forName("UTF-8")) :
                        new String(encoded, start, len, Charset.forName("UTF-8"));
                cursor.advanceBy(len);
                return value;
            }
        },
        BINARY((byte)12, 0){
            @Override
            public Object retrieveValue(byte[] encoded, Cursor cursor) {
                int len = ByteUtil.getInt(encoded, cursor.pos);
                cursor.advanceBy(4);
                checkLength(encoded, cursor.pos, len);
                // The copy stays inside the bounds checkLength confirmed, and a zero length gives
                // an empty array.
                byte[] value = new byte[len];
                System.arraycopy(encoded, cursor.pos, value, 0, len);
                cursor.advanceBy(len);
                return value;
            }
        },
        /**
         * Used for any unknown type byte. It reads nothing and leaves the cursor in place, so
         * parse treats the next byte as a new type and leaves the null out of its result.
         */
        NULL((byte)-1, 0){
            @Override
            public Object retrieveValue(byte[] encoded, Cursor cursor) {
                return null;
            }
        };

        public final byte num;
        public final int length;

        Type(byte num, int length) {
            this.num = num;
            this.length = length;
        }

        /**
         * Maps a type byte back to its constant. Values not listed, including NULL's own -1, map
         * to NULL.
         */
        public static Type valueOf(byte num) {
            switch (num) {
                case 1: return BOOL;
                case 2: return BYTE;
                case 3: return SHORT;
                case 4: return USHORT;
                case 5: return INT;
                case 6: return UINT;
                case 7: return LONG;
                case 8: return ULONG;
                case 9: return FLOAT;
                case 10: return DOUBLE;
                case 11: return STRING;
                case 12: return BINARY;
                default: return NULL;
            }
        }
        public abstract Object retrieveValue(byte[] encoded, Cursor cursor);
    }
    /**
     * Pairs a value with the Type that decides how encode writes it. The value's boxed class must
     * match the cast encode applies, for example a Short for SHORT.
     */
    public static class TypedValue {
        public Type type;
        public Object value;

        public TypedValue(Type type, Object value) {
            this.type = type;
            this.value = value;
        }
    }
    /**
     * Holds the read position shared by parse and the retrieveValue calls, and each decoder moves
     * it past what it consumed.
     */
    static class Cursor {
        public int pos;
        public Cursor(int pos) {
            this.pos = pos;
        }
        public void advance() {
            ++pos;
        }

        public void advanceBy(int len) {
            pos += len;
        }
    }

    /**
     * The last test is written as len > encoded.length - pos so that a large len cannot overflow
     * pos + len. With a 10-byte array, pos 6 and len 5, 5 > 4 makes the check throw.
     */
    private static void checkLength(byte[] encoded, int pos, int len) {
        if (len < 0 || pos < 0 || pos > encoded.length || len > encoded.length - pos) {
            throw new IllegalArgumentException("invalid tlv length: " + len);
        }
    }

    /**
     * Returns the decoded values in wire order, without their types. Callers pick values by index,
     * so a null left out shifts every later index down by one. An empty array gives an empty list.
     */
    public static List parse(byte[] encoded) throws Exception {
        List ret = new ArrayList();
        Cursor cursor = new Cursor(0);
        while (cursor.pos < encoded.length) {
            byte currType = encoded[cursor.pos];
            cursor.advance();
            Object value = Type.valueOf(currType).retrieveValue(encoded, cursor);
            if(value!=null) {
                ret.add(value);
            }
        }
        return ret;
    }

    /**
     * The array is allocated at the size computeLength predicts and then filled in a second pass.
     * Both passes must agree on each item's size, or the writes overrun the array or leave unused
     * bytes at the end.
     */
    public static byte[] encode(List<TypedValue> list) throws Exception {
        byte[] bytes = new byte[computeLength(list)];
        if (list != null && !list.isEmpty()) {
            int pos = 0;
            for (TypedValue item : list) {
                // A NULL item gets only its type byte, because the switch has no case for it,
                // which matches the single byte computeLength counts for it.
                bytes[pos] = item.type.num;
                ++pos;
                switch (item.type){
                    case BYTE:
                        // The unboxing casts throw ClassCastException when the boxed class
                        // differs, for example an Integer given as BYTE.
                        bytes[pos] = (byte)item.value;
                        pos += item.type.length;
                        break;
                    case BOOL:
                        bytes[pos] = (byte) ((boolean)item.value ? 1 : 0);
                        pos += item.type.length;
                        break;
                    case SHORT:
                    // The unsigned types are written with the same encoding as their signed
                    // counterparts.
                    case USHORT:
                        ByteUtil.putShort(bytes, (short)item.value, pos);
                        pos += item.type.length;
                        break;
                    case INT:
                    case UINT:
                        ByteUtil.putInt(bytes, (int)item.value, pos);
                        pos += item.type.length;
                        break;
                    case LONG:
                    case ULONG:
                        ByteUtil.putLong(bytes, (long) item.value, pos);
                        pos += item.type.length;
                        break;
                    case FLOAT:
                        ByteUtil.putFloat(bytes, (float)item.value, pos);
                        pos += item.type.length;
                        break;
                    case DOUBLE:
                        ByteUtil.putDouble(bytes, (double)item.value, pos);
                        pos += item.type.length;
                        break;
                    case STRING: {
                        // The string is converted to UTF-8 again here. computeLength made the same
                        // conversion, so both passes count the same number of bytes.
                        byte[] strval = ((String) item.value).getBytes(Charset.forName("UTF-8"));
                        ByteUtil.putInt(bytes, strval.length, pos);
                        pos += 4;
                        System.arraycopy(strval, 0, bytes, pos, strval.length);
                        pos += strval.length;
                        break;
                    }
                    case BINARY: {
                        byte[] binval = (byte[]) item.value;
                        ByteUtil.putInt(bytes, binval.length, pos);
                        pos += 4;
                        System.arraycopy(binval, 0, bytes, pos, binval.length);
                        pos += binval.length;
                        break;
                    }
                }
            }
        }
        return bytes;
    }

    /**
     * For example, BYTE, LONG and a 100-byte BINARY give (1+1) + (1+8) + (1+4+100) = 116 bytes. A
     * null or empty list gives 0, so encode returns an empty array.
     */
    private static int computeLength(List<TypedValue> list) throws Exception {
        int len = 0;
        if (list != null && !list.isEmpty()) {
            for (TypedValue item : list) {
                ++len; // add 1 byte for type num
                if (item.type == Type.NULL) continue;
                if (item.type == Type.BINARY) {
                    len += 4; // add 4 byte for length info
                    len += ((byte[]) item.value).length;
                }
                else if (item.type == Type.STRING) {
                    len += 4; // add 4 byte for length info
                    len += ((String) item.value).getBytes(Charset.forName("UTF-8")).length;
                } else {
                    len += item.type.length;
                }
            }
        }
        return len;
    }
}
