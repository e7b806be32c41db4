/*
 * Supplies a 512-value sample array for level displays. On Gingerbread and later it reads the
 * player service's waveform or FFT capture into a buffer sized within Visualizer's allowed range
 * and centres it on zero. On older systems it calls MediaPlayer.snoop through reflection and
 * divides each sample by 100. A failed read yields silence, and once the first sample has stayed
 * zero for 2000 ms the array is cleared; tick asks the service to enable capture.
 */
package com.music.hero;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.SystemClock;

import com.music.hero.main.MainAppActivity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

@SuppressWarnings("unused")
public final class VisualizerWrapper {

    /**
     * Set true in the constructor when the SDK is older than Gingerbread; selects the reflection
     * path in getSpectrum and skips capture in tick.
     */
    public boolean unsupported = false;
    private Method snoopMethod;
    private Random random = new Random();
    private byte[] waveBuffer;
    private int[] output;
    private int[] scaled;
    private int[] jitter;
    private int captureMode;
    private int sampleCount = 512;
    /**
     * Uptime of the last read whose first sample was non-zero; it starts at construction, so
     * silence within the first 2000 ms is passed through.
     */
    private long lastSignalTime;

    public VisualizerWrapper(int overlap) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            unsupported = true;
        }

        lastSignalTime = SystemClock.uptimeMillis();
        jitter = new int[512];
        for (int i = 0; i < 512; i++) {
            jitter[i] = (int) (random.nextFloat() * 60 - 30);
        }

        output = new int[512];
        scaled = new int[512];

        if (!unsupported) {
            // Example: with a range of 128 to 1024, an overlap of 2000 gives a 1024-byte buffer
            // and 64 gives 128.
            int[] range = Visualizer.getCaptureSizeRange();
            captureMode = 0;
            int temp = overlap;

            if (temp < range[0]) {
                temp = range[0];
            }
            if (temp > range[1]) {
                temp = range[1];
            }

            waveBuffer = new byte[temp];
        }
    }

    public void tick() {
        if (!unsupported && MainAppActivity.playerService != null) {
            try {
                MainAppActivity.playerService.enableCapture();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int readSnoopValue(short[] snoopBuffer) {
        int result = 1;

        if (snoopMethod != null) {
            try {
                // Invoked with the class as receiver, as for a static method; the result's text is
                // parsed, and 1 stands for failure here as in the catch.
                result = parseSigned(snoopMethod.invoke(MediaPlayer.class, snoopBuffer, 0).toString());
            } catch (Exception e) {
                result = 1;
            }
        } else {
            try {
                Method m = MediaPlayer.class.getMethod("snoop", snoopBuffer.getClass(), int.class);
                m.setAccessible(true);
                snoopMethod = m;
                result = parseSigned(snoopMethod.invoke(MediaPlayer.class, snoopBuffer, 0).toString());
            } catch (Exception e) {
                result = 1;
            }
        }

        return result;
    }

    // accumulates the digits as a negative number and flips the sign at the end
    private static int parseSigned(String value) {
        int result;
        int index = 1;
        int ofs = -1;
        int len = value.length();

        // Example: "42" starts at -4 and becomes -42, then times -1 gives 42; "-42" starts at 0
        // and becomes -42, then times 1. Keeping the sum negative lets "-2147483648" parse without
        // overflow.
        if (value.charAt(0) == '-') {
            result = 0;
            ofs = 1;
        } else {
            result = '0' - value.charAt(0);
        }

        for (; index < len; index++) {
            result = result * 10 + '0' - value.charAt(index);
        }

        return result * ofs;
    }

    public int[] getSpectrum() {
        if (!unsupported) {
            int status = -1;
            try {
                if (captureMode == 0) {
                    // A return of 0 counts as success; any other status or an exception triggers
                    // the fill below.
                    status = MainAppActivity.playerService.getWaveForm(waveBuffer);
                } else {
                    status = MainAppActivity.playerService.getFft(waveBuffer);
                }
            } catch (Exception e) {
                // the buffer is reset to silence below
            } finally {
                // anything but a successful capture leaves silence in the buffer
                if (status != 0) {
                    if (captureMode == 0) {
                        // Filling with -128, that is 0x80, makes each waveform sample come out as
                        // 0x80 - 128 = 0 after centring; FFT silence is plain 0.
                        Arrays.fill(waveBuffer, (byte) -128);
                    } else {
                        Arrays.fill(waveBuffer, (byte) 0);
                    }
                }
            }

            if (captureMode == 0) {
                for (int i = 0; i < output.length; i++) {
                    // Masks to 0..255 and subtracts 128, giving -128..127; for example byte 0xFF
                    // gives 127.
                    output[i] = (waveBuffer[i] & 0xFF) - 128;
                }
            } else {
                for (int i = 0; i < output.length; i++) {
                    output[i] = waveBuffer[i];
                }
            }
        } else {
            short[] buffer = new short[scaled.length];
            int errorCode = readSnoopValue(buffer);

            if (errorCode != 1) {
                for (int i = 0; i < buffer.length; i++) {
                    scaled[i] = buffer[i];
                    // Example: a sample of 2550 becomes 25; integer division truncates toward
                    // zero, so -199 becomes -1.
                    scaled[i] /= 100;
                }
                output = scaled;
            } else {
                Arrays.fill(scaled, 0);
                output = scaled;
            }
        }

        // Example: if the last non-zero first sample came at 10000 ms, a silent read at 11500 ms
        // is returned as is and one at 12000 ms clears the first 512 entries.
        if (output[0] == 0) {
            long now = SystemClock.uptimeMillis();
            long diff = now - lastSignalTime;

            if (diff >= 2000) {
                for (int i = 0; i < sampleCount; i++) {
                    output[i] = 0;
                }
            }
        } else {
            lastSignalTime = SystemClock.uptimeMillis();
        }

        return output;
    }

}
