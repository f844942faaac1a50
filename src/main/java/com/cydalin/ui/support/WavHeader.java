/*
 * Serialises the 44-byte RIFF/WAVE header for uncompressed audio. The caller fills the public
 * fields, and toBytes writes them after the four-character chunk ids in the fixed header order,
 * with every number in little-endian order.
 */
package com.cydalin.ui.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WavHeader {
    public int chunkSize;
    public int dataSize;
    public short audioFormat;
    public short numChannels;
    public int sampleRate;
    public int byteRate;
    public short blockAlign;
    public short bitsPerSample;
    public int fmtChunkSize;

    // don't change this part
    public final char[] RIFF_ID = { 'R', 'I', 'F', 'F' };
    public char[] WAVE_ID = { 'W', 'A', 'V', 'E' };
    public char[] FMT_ID = { 'f', 'm', 't', ' ' };
    public char[] DATA_ID = { 'd', 'a', 't', 'a' };

    /**
     * The byte count is 12 for the RIFF id, size and WAVE id, 24 for the fmt chunk with its id and
     * size, and 8 for the data id and size: 44 in all.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 1st chunk
        // RIFF
        writeChars(out, RIFF_ID);
        // chunkSize in bytes
        writeInt(out, chunkSize);
        // WAVE
        writeChars(out, WAVE_ID);
        // fmt
        writeChars(out, FMT_ID);
        // size of fmt chunk
        writeInt(out, fmtChunkSize);
        // audioFormat
        writeShort(out, audioFormat);
        // number of channels
        writeShort(out, numChannels);
        // sample rate
        writeInt(out, sampleRate);
        // byte rate
        writeInt(out, byteRate);
        // block align
        writeShort(out, blockAlign);
        // bits per sample
        writeShort(out, bitsPerSample);

        // 2nd chunk
        // DATA
        writeChars(out, DATA_ID);
        // data size
        writeInt(out, dataSize);

        out.flush();
        byte[] data = out.toByteArray();
        out.close();
        return data;
    }

    private void writeShort(ByteArrayOutputStream out, int value) throws IOException {
        byte[] data = new byte[2];
        // Writes the low byte first. Shifting left and then arithmetically right isolates one
        // byte, so 16000 (0x3E80) is written as 0x80 then 0x3E.
        data[1] = (byte) (value << 16 >> 24);
        data[0] = (byte) (value << 24 >> 24);
        out.write(data);
    }

    private void writeInt(ByteArrayOutputStream out, int value) throws IOException {
        byte[] data = new byte[4];
        // Also little-endian: 32036 (0x7D24) is written as 0x24, 0x7D, 0x00, 0x00.
        data[3] = (byte) (value >> 24);
        data[2] = (byte) (value << 8 >> 24);
        data[1] = (byte) (value << 16 >> 24);
        data[0] = (byte) (value << 24 >> 24);
        out.write(data);
    }

    private void writeChars(ByteArrayOutputStream out, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // ByteArrayOutputStream.write keeps only the low 8 bits of each char, which gives one
            // byte per ASCII id character.
            out.write(chars[i]);
        }
    }
}
