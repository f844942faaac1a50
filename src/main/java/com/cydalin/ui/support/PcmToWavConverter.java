/*
 * Wraps a raw PCM file in a WAV container by reading the source twice. The first pass counts its
 * bytes, and a WavHeader is built from that count for fixed 16000 Hz, mono, 16-bit audio. The
 * second pass copies the samples after the 44-byte header.
 */
package com.cydalin.ui.support;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PcmToWavConverter {

    public void convert(String pcmFile, String wavFile) throws Exception {
        FileInputStream in = null;
        FileOutputStream out = null;
        long totalAudioLen;
        long totalDataLen;
        long longSampleRate = 16000;
        short channels = 1;
        byte[] data = new byte[1000 * 1024];
        try {
        in = new FileInputStream(pcmFile);
        out = new FileOutputStream(wavFile);
        totalAudioLen = 0;

        int n;
        while ((n = in.read(data)) != -1) {
            totalAudioLen += n;
        }
        in.close();
        // The RIFF size leaves out the 8 bytes of the RIFF id and size field: 44 minus 8 is 36, so
        // 32000 PCM bytes give 32036.
        totalDataLen = totalAudioLen + 36;
        WavHeader wavHeader = new WavHeader();
        wavHeader.chunkSize = (int) totalDataLen;
        wavHeader.fmtChunkSize = 16; 
        wavHeader.bitsPerSample = 16;
        wavHeader.numChannels = channels;
        wavHeader.audioFormat = 1; // PCM
        wavHeader.sampleRate = (int) longSampleRate;
        // One channel at 16 bits gives blockAlign 2, and byteRate is 2 x 16000 = 32000 bytes per
        // second.
        wavHeader.blockAlign = (short) (wavHeader.numChannels * wavHeader.bitsPerSample / 8);
        wavHeader.byteRate = wavHeader.blockAlign * wavHeader.sampleRate;
        wavHeader.dataSize = (int) totalAudioLen;
        byte[] header = wavHeader.toBytes();
        assert header.length == 44;

        out.write(header, 0, header.length);

        // write data
        in = new FileInputStream(pcmFile);
        while ((n = in.read(data)) != -1) {
            out.write(data, 0, n);
        }
        in.close();
        out.close();
        } finally {
            // Closes any stream left open when an exception cuts the copy short. The nested
            // finally still closes the output if closing the input throws, and closing an already
            // closed stream does nothing.
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }
}
