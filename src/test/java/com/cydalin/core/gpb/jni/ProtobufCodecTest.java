/*
 * Checks the ProtobufCodec natives through the Pb message classes. encodeMessage turns an object
 * into bytes, and decodeMessage or decodeProtobuf fills an existing object from a byte range.
 * roundTrip places the encoded body at offset 2 of a larger buffer, so the offset and length
 * arguments are exercised. The tests cover strings, byte arrays, longs, booleans, negative ints,
 * string and message arrays, and nested messages. They also cover empty input, an unknown field,
 * and the error codes raised for malformed bodies and a bad range.
 */
package com.cydalin.core.gpb.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GpbCodec natives: every field type survives a round trip, absent fields keep what the object holds, a bad body throws. */
@RunWith(RobolectricTestRunner.class)
public class ProtobufCodecTest {

    static {
        new ProtobufCodec(); // loads the library, as the app's first use does
    }

    /**
     * The buffer has two bytes before the body and one after it. Decoding from offset 0 or past
     * the given length would read bytes that are not part of the message.
     */
    private static <T extends ProtobufMessage> T roundTrip(ProtobufMessage in, T out) throws ProtobufException {
        byte[] body = ProtobufCodec.encodeMessage(in);
        byte[] framed = new byte[body.length + 3]; // decoded from an offset inside a larger buffer
        System.arraycopy(body, 0, framed, 2, body.length);
        ProtobufCodec.decodeMessage(out, framed, 2, body.length);
        return out;
    }

    @Test
    public void everyFieldTypeRoundTrips() throws Exception {
        PbPushMessage push = new PbPushMessage();
        push.user_id = "用户-42"; // UTF-8 beyond ASCII
        push.message = new byte[]{0, 1, (byte) 0xFF};
        // Long.MIN_VALUE + 7 has the sign bit set, so all 64 bits must survive encoding.
        push.session_id = Long.MIN_VALUE + 7;
        push.offline = true;
        push.platform = -5; // a negative int
        PbPushMessage back = roundTrip(push, new PbPushMessage());
        assertEquals("用户-42", back.user_id);
        assertArrayEquals(push.message, back.message);
        assertEquals(Long.MIN_VALUE + 7, back.session_id);
        assertTrue(back.offline);
        assertEquals(-5, back.platform);
        assertEquals(-1, back.manufactruer); // written as the object held it
        // push_id was never set, and it decodes as null.
        assertNull(back.push_id);

        PbQueryDeviceStatus query = new PbQueryDeviceStatus();
        // The empty middle string checks that an empty element keeps its place in the array.
        query.device_list = new String[]{"dev-1", "", "dev-3"};
        assertArrayEquals(query.device_list, roundTrip(query, new PbQueryDeviceStatus()).device_list);

        PbQueryDeviceStatusReply reply = new PbQueryDeviceStatusReply();
        // The first element is left at its defaults. An element with nothing set still decodes as
        // its own entry, so the count stays 2.
        reply.device_infos = new PbDeviceStatus[]{new PbDeviceStatus(), new PbDeviceStatus()};
        reply.device_infos[1].device_id = "dev-2";
        reply.device_infos[1].device_status = 2;
        PbDeviceStatus[] infos = roundTrip(reply, new PbQueryDeviceStatusReply()).device_infos;
        assertEquals(2, infos.length);
        assertEquals("dev-2", infos[1].device_id);
        assertEquals(2, infos[1].device_status);

        PbServLoginReply login = new PbServLoginReply();
        login.user_info = new PbUserInfo();
        login.user_info.email = "a@b.co";
        assertEquals("a@b.co", roundTrip(login, new PbServLoginReply()).user_info.email);

        PbAsyncMessage async = new PbAsyncMessage();
        // header is created by the constructor, so its fields can be set without allocating it
        // first.
        async.header.to = "dev-9";
        async.header.content_type = 2;
        async.body = new byte[]{9};
        PbAsyncMessage asyncBack = roundTrip(async, new PbAsyncMessage());
        assertEquals("dev-9", asyncBack.header.to);
        assertEquals(2, asyncBack.header.content_type);
    }

    @Test
    public void absentFieldsKeepTheObjectsValuesAndAbsentArraysAreEmpty() throws Exception {
        PbPushMessage push = new PbPushMessage();
        // An empty range leaves every field as the constructor set it, which is -1 for these ints.
        push.decodeProtobuf(new byte[0], 0, 0);
        assertEquals(-1, push.expire_time);
        assertEquals(-1, push.platform);

        PbAsyncMessage async = new PbAsyncMessage();
        async.decodeProtobuf(new byte[0], 0, 0);
        assertEquals(-1, async.header.content_type); // the header the constructor made is kept

        PbOfflineMessageReply offline = new PbOfflineMessageReply();
        offline.decodeProtobuf(new byte[0], 0, 0);
        // An absent repeated field decodes as a zero-length array, not null.
        assertEquals(0, offline.offline_messages.length);

        // a field the class doesn't have (number 99) is skipped
        PbHeartbeatReply beat = new PbHeartbeatReply();
        // The bytes 0x98 0x06 are the varint key for field 99 (99*8 = 792), and 0x01 is its value.
        // Then 0x08 is field 1 as a varint, and 0xC8 0x01 is 72 + 128 = 200, which lands in
        // status.
        beat.decodeProtobuf(new byte[]{(byte) 0x98, 0x06, 0x01, 0x08, (byte) 0xC8, 0x01}, 0, 6);
        assertEquals(200, beat.status);
    }

    @Test
    public void aBadBodyThrowsWithItsCode() {
        // Each body is malformed in a different way, and each must fail with ERR_PB_PARSE rather
        // than return partial data.
        byte[][] bad = {
                {0x0A, 0x05, 'a'},          // a string longer than the body
                {0x08, (byte) 0x80},         // a varint cut off
                {0x08, 0x01, 0x0F},          // wire type 7
                {0x12, 0x01, 0x01},          // field 2 (session_id, a varint) sent length-delimited
        };
        for (byte[] body : bad) {
            try {
                ProtobufCodec.decodeMessage(new PbHeartbeatReply(), body, 0, body.length);
                fail("decoded " + java.util.Arrays.toString(body));
            } catch (ProtobufException e) {
                // The error code is checked through the exception's text, which includes err=
                // followed by the number.
                assertTrue(e.toString(), e.toString().contains("err=" + PbDefines.ERR_PB_PARSE));
            }
        }
        try {
            // Offset 2 plus length 3 runs past the 4-byte buffer, and that range is refused with
            // ERR_PB_INVALID_PARAMETERS.
            new PbLogout().decodeProtobuf(new byte[4], 2, 3);
            fail();
        } catch (ProtobufException e) {
            assertTrue(e.toString().contains("err=" + PbDefines.ERR_PB_INVALID_PARAMETERS));
        }
    }
}
