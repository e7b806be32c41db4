/*
 * Runs the app end to end under Robolectric with native graphics, so a real picture of the screen
 * can be drawn. It registers each readable audio file of the songs folder with Device, starts the
 * main screen, lets startup work settle, presses play and saves the rendered window as a PNG.
 * Device keeps the media rows and player files, so every addSong call must come before startApp.
 * The waits and idle calls must come before any view is read.
 */
package com.music.hero;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.music.hero.main.MainAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import equaliizer.volume.booster.R;

/**
 * Starts the app under Robolectric with the audio files of the folder named by -Dsongs as the
 * device's music, presses play and writes a picture of the main screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // With no -Dsongs property the working directory is scanned; listFiles gives null when the
        // path is not a readable folder, and the loop then runs over an empty array.
        File[] files = new File(System.getProperty("songs", ".")).listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
                // Duration in milliseconds is frames times 1000 over frames per second; for
                // example 441000 frames at 44100 per second gives 10000 ms.
                long millis = (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
                Device.addSong(file.getName(), millis, file.getAbsolutePath());
            } catch (Exception e) {
                // Any file AudioSystem can't parse, folders included, is left out of the media
                // store instead of ending the run.
                System.out.println("skipped (not audio this player reads): " + file.getName());
            }
        }
        MainAppActivity main = Device.startApp();
        // The wall-clock sleep gives background threads time to work; then four seconds of looper
        // time run the main thread's queued and delayed tasks.
        Thread.sleep(3500);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Device.idle();
        System.out.println("Tab: " + ((TextView) main.findViewById(R.id.tvTabName)).getText());
        System.out.println("Songs: " + (main.songs == null ? 0 : main.songs.size()));
        // The idle after the click runs what the click posted, so the song title read next
        // reflects the started playback.
        main.findViewById(R.id.btnPlayPause).performClick();
        Device.idle();
        System.out.println("Playing: " + ((TextView) main.findViewById(R.id.tvSongName)).getText());

        View screen = main.getWindow().getDecorView();
        // Sized to the decor view's laid-out size; a zero width or height would make createBitmap
        // throw. ARGB_8888 keeps the alpha channel in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream fails.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
