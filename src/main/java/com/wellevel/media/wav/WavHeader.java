/*
 * Writes and completes the 44-byte header of a 16-bit PCM WAV file, and also turns a shifted
 * string into Base64-decoded text. writeHeader emits the header with zeroed size fields before any
 * audio is written. patchHeader then fills the RIFF and data sizes from the finished file's
 * length, so it must run after all audio has been appended.
 */
package com.wellevel.media.wav;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class WavHeader {
  private static int charShift = 4;
  /**
   * Shifts each char down by 4, wrapping values below 33 into the upper printable range, then
   * Base64-decodes the result and builds a String in the platform default charset.
   */
  public static String decodeString(String sample) {
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < sample.length(); i++) {
      char currentChar = sample.charAt(i);
      int decodingNumber = currentChar - charShift;
      // Example: '$' is 36 and shifts to 32, which is below 33, so it wraps to 127 - (33 - 32) =
      // 126, which is '~'.
      if (decodingNumber < 33) {
        decodingNumber = 127 - (33 - decodingNumber);
      }
      stringBuilder.append(Character.toString((char) decodingNumber));
    }
    sample = stringBuilder.toString();
    // Android's Base64.decode throws IllegalArgumentException when the shifted text is not valid
    // Base64.
    return new String(Base64.decode(sample, Base64.NO_WRAP));
  }

  public static void writeHeader(OutputStream out) throws IOException {
    int RECORDING_SAMPLE_RATE = 16000;
    short TOTAL_CHANNEL_IN_WAV = (short) 2;
    // 16000 * 2 = 32000, which is written into the byte-rate field.
    int BYTE_RATE = RECORDING_SAMPLE_RATE * TOTAL_CHANNEL_IN_WAV;

    short PCM_FORMAT = (short) 1;
    short PCM_SAMPLE_SIZE = (short) 16;
    // These 14 bytes follow the literal audio-format bytes 1, 0, so the first short fills the
    // channel field. The header therefore declares 1 channel, 16000 Hz, 32000 bytes/s, block align
    // 2 and 16 bits per sample.
    byte[] format = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN)
        .putShort(PCM_FORMAT).putInt(RECORDING_SAMPLE_RATE).putInt(BYTE_RATE)
        .putShort(TOTAL_CHANNEL_IN_WAV).putShort(PCM_SAMPLE_SIZE).array();
    OutputStream outputStream=out;
    outputStream.write(new byte[] {
      // RIFF chunk
      'R', 'I', 'F', 'F',
      0, 0, 0, 0,
      // WAVE chunk
      'W', 'A', 'V', 'E',
      // fmt chunk
      'f', 'm', 't', ' ',
      16, 0, 0, 0, // size=16
      1, 0, format[0], format[1], format[2], format[3], format[4], format[5], format[6],
      format[7], format[8], format[9], format[10], format[11], format[12], format[13],
      // data chunk
      'd', 'a', 't', 'a',
      0, 0, 0, 0
    });
  }

  /**
   * The RIFF size is length - 8 and the data size is length - 44; for example, a 32044-byte file
   * gets 32036 and 32000.
   */
  public static void patchHeader(File file) throws IOException {
    byte[] w;
    ByteBuffer byteBuffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.putInt((int) (file.length() - 8));
    byteBuffer.putInt((int) (file.length() - 44));
    w = byteBuffer.array();
    RandomAccessFile randomAccessFile = null;
    try {
      randomAccessFile = new RandomAccessFile(file, "rw");
      // Offset 4 holds the RIFF size and offset 40 the data size in the 44-byte layout that
      // writeHeader produces.
      randomAccessFile.seek(4);
      randomAccessFile.write(w,0,4);
      randomAccessFile.seek(40);
      randomAccessFile.write(w,4,4);
    } catch (IOException e) {
      throw e;
    } finally {
      if (randomAccessFile != null) {
        try {
          // Close failures are swallowed so that they cannot replace an exception thrown by the
          // writes.
          randomAccessFile.close();
        } catch (IOException e) {
        }
      }
    }
  }
}
