/*
 * Draws an audio-driven visualization whose style is chosen on every draw by the fragment's
 * viewIndex: mirrored lines, fading beat circles, mirrored bars, or one of two looping image
 * sequences from assets. The line and circle styles push audioSource.fftData[0] into a shared
 * history on each draw, so older samples move outward; the bar style reads fftData directly.
 * Colours come either from nextCycleColor, which advances on every call, or from the fixed colour
 * chosen by cycleMode. Only black is drawn unless the activity's static player service exists and
 * is playing.
 */
package com.music.hero;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.music.hero.main.MainAppActivity;

import java.io.IOException;

public final class VisualizerView extends View
{
  private AssetManager assets;
  private String anim3Path;
  private String anim4Path;
  private String[] anim3Files;
  private String[] anim4Files;
  private VisualizerFragment audioSource;
  private int anim3Frame;
  private int anim4Frame;
  private int blueLevel;
  private Bitmap bitmap;
  private int color;
  private int colorScale;
  private int greenLevel;
  private int[] histogram;
  private long lastFrameTime;
  private float lineOffset;
  private int lineCount;
  private Paint paint;
  private int redLevel;
  private int[] sampleHistory;
  private MainAppActivity activity;
  private int tick;
  private int tickPeriod;
  private int[][] positions;
  int mode;

  public VisualizerView(MainAppActivity activity, VisualizerFragment audioSource)
  {
    super(activity);
    sampleHistory = new int[500];
    paint = new Paint();
    lineCount = 10;
    lineOffset = 0.5F;
    // One slot per sample value from -120 to 120, indexed with an offset of 120.
    histogram = new int[241];
    colorScale = 42;
    redLevel = 0;
    greenLevel = 6;
    blueLevel = 6;
    tick = 0;
    tickPeriod = 200;
    // Circle centres, newest first, shifted along with sampleHistory.
    positions = new int[50][2];
    mode = 0;
    bitmap = null;
    this.activity = activity;
    this.audioSource = audioSource;
    // Runs with mode 0, so the view starts in mode 1 with its colour set.
    cycleMode();
    assets = this.activity.getAssets();
    anim3Path = "anim3/";
    anim4Path = "anim4/";
    try
    {
      // If listing fails, the name arrays stay null.
      anim3Files = assets.list("anim3");
      anim4Files = assets.list("anim4");
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    anim3Frame = 0;
    anim4Frame = 0;
  }

  // Walks the colour wheel, changing one channel every tickPeriod calls.
  private int nextCycleColor()
  {
    // With colorScale 42, levels 0 to 6 map to channel values 0 to 252. Starting from (0,6,6) the
    // loop runs cyan, blue, magenta, red, yellow, green and back to cyan, in 36 level changes. The
    // returned colour is the one from before this call's change; tick 0 already satisfies the
    // modulo, so green drops on the first call.
    int rgb = Color.rgb(redLevel * colorScale, greenLevel * colorScale, blueLevel * colorScale);
    if ((redLevel == 0) && (blueLevel == 6) && (greenLevel != 0))
    {
      if (tick % tickPeriod == 0)
        greenLevel -= 1;
    }
    else if ((greenLevel == 0) && (blueLevel == 6) && (redLevel != 6))
    {
      if (tick % tickPeriod == 0)
        redLevel += 1;
    }
    else if ((redLevel == 6) && (greenLevel == 0) && (blueLevel != 0))
    {
      if (tick % tickPeriod == 0)
        blueLevel -= 1;
    }
    else if ((redLevel == 6) && (blueLevel == 0) && (greenLevel != 6))
    {
      if (tick % tickPeriod == 0)
        greenLevel += 1;
    }
    else if ((greenLevel == 6) && (blueLevel == 0) && (redLevel != 0))
    {
      if (tick % tickPeriod == 0)
        redLevel -= 1;
    }
    else if ((redLevel == 0) && (greenLevel == 6) && (blueLevel != 6) && (tick % tickPeriod == 0))
      blueLevel += 1;
    tick += 1;
    return rgb;
  }

  /**
   * Picks one drawing style by audioSource.viewIndex; any other index, or no playing service,
   * gives a black screen.
   */
  @Override
  public final void onDraw(Canvas canvas)
  {
    if ((MainAppActivity.playerService != null) && (MainAppActivity.playerService.isPlaying()))
    {
      if (audioSource.viewIndex == 0)
      {
        canvas.drawARGB(255, 0, 0, 0);
        int[] previous = new int[50];
        // Moves the first 49 history entries down one slot and puts the newest sample at index 0;
        // entries past 50 are never touched.
        System.arraycopy(sampleHistory, 0, previous, 0, 50);
        sampleHistory[0] = audioSource.fftData[0];
        System.arraycopy(previous, 0, sampleHistory, 1, 49);
        // Drawing stops at the first zero or -1 sample, so a quiet sample hides every older line.
        for (int i = 0; (i < lineCount) && (sampleHistory[i] != 0) && (sampleHistory[i] != -1); i++)
        {
          float f = (i + lineOffset) * (canvas.getHeight() / 2 / (lineCount - 1));
          int width;
          // Thicker strokes for larger magnitudes; for example, a sample of -40 gets width 15.
          if (Math.abs(sampleHistory[i]) >= 50)
            width = 20;
          else if (Math.abs(sampleHistory[i]) < 50 && Math.abs(sampleHistory[i]) >= 35)
            width = 15;
          else if (Math.abs(sampleHistory[i]) < 35 && Math.abs(sampleHistory[i]) >= 25)
            width = 10;
          else if (Math.abs(sampleHistory[i]) < 25 && Math.abs(sampleHistory[i]) >= 15)
            width = 3;
          else if (Math.abs(sampleHistory[i]) < 15 && Math.abs(sampleHistory[i]) >= 5)
            width = 2;
          else if (Math.abs(sampleHistory[i]) < 5)
            width = 1;
          else
            width = 2;
          paint.setColor(nextCycleColor());
          paint.setStrokeWidth(width);
          try
          {
            // Values outside -120..120 throw here; the catch lets the line still be drawn.
            histogram[(120 + sampleHistory[i])] += 1;
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          // Negative samples draw a horizontal pair mirrored about the vertical centre, and other
          // samples draw a vertical pair mirrored about the horizontal centre.
          if (sampleHistory[i] < 0)
          {
            canvas.drawLine(0.0F, (int)(f + canvas.getHeight() / 2), canvas.getWidth(), (int)(f + canvas.getHeight() / 2), paint);
            canvas.drawLine(0.0F, (int)(-f + canvas.getHeight() / 2), canvas.getWidth(), (int)(-f + canvas.getHeight() / 2), paint);
          }
          else
          {
            canvas.drawLine((int)(f + canvas.getWidth() / 2), 0.0F, (int)(f + canvas.getWidth() / 2), canvas.getHeight(), paint);
            canvas.drawLine((int)(-f + canvas.getWidth() / 2), 0.0F, (int)(-f + canvas.getWidth() / 2), canvas.getHeight(), paint);
          }
        }
      }
      else if (audioSource.viewIndex == 1)
      {
        canvas.drawARGB(200, 0, 4, 20);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10.0F);
        int[] previous = new int[50];
        for (int i = 0; i < 50; i++)
          previous[i] = sampleHistory[i];
        sampleHistory[0] = audioSource.fftData[0];
        int i = 1;
        while (i < 50)
        {
          sampleHistory[i] = previous[(i - 1)];
          i++;
        }
        int[][] previousPositions = new int[50][2];
        for (i = 0; i < 50; i++)
        {
          previousPositions[i][0] = positions[i][0];
          previousPositions[i][1] = positions[i][1];
        }
        // A beat means the new sample's magnitude beats each of the two previous samples (now at
        // indices 1 and 2) by more than 20.
        if ((Math.abs(audioSource.fftData[0]) > Math.abs(sampleHistory[1]) + 20) && (Math.abs(audioSource.fftData[0]) > Math.abs(sampleHistory[2]) + 20))
        {
          positions[0][0] = (int)(Math.random() * canvas.getWidth());
          positions[0][1] = (int)(Math.random() * canvas.getHeight());
        }
        else
        {
          // Sentinel for "no circle this frame"; the draw loop skips it.
          positions[0][0] = -10000;
          positions[0][1] = -10000;
        }
        i = 1;
        while (i < 50)
        {
          positions[i][0] = previousPositions[(i - 1)][0];
          positions[i][1] = previousPositions[(i - 1)][1];
          i++;
        }
        i = 0;
        while (i < 50)
        {
          paint.setColor(nextCycleColor());
          // The radius grows with age. With a height of 1000, (1000 / 2) / 50.0 gives 10 px per
          // frame, and index 0 gets radius 0, which the 0.01 test skips.
          double d = i * (canvas.getHeight() / 2 / 50.0D);
          // Also skips (0,0), the value positions holds before any beat.
          if (!(d < 0.009999999776482582D) && (positions[i][0] != -10000) && (positions[i][1] != -10000) && ((positions[i][0] != 0) || (positions[i][1] != 0)))
            canvas.drawCircle(positions[i][0], positions[i][1], (float)d, paint);
          i++;
        }
        paint.setStyle(Paint.Style.FILL);
      }
      else if (audioSource.viewIndex == 2)
      {
        canvas.drawARGB(255, 0, 4, 20);
        int i = 0;
        while (i < 512)
        {
          paint.setColor(color);
          // Bars run from the right edge over every tenth bin from 0 to 510, each 5/512 of the
          // width wide. At width 1024 and i = 10, right is 1004 and left is 994.
          int right = canvas.getWidth() - i * canvas.getWidth() / 512;
          int lowerY = canvas.getHeight() / 2 + audioSource.fftData[i] * 4;
          int left = canvas.getWidth() - (i + 5) * canvas.getWidth() / 512;
          int upperY = canvas.getHeight() / 2 - audioSource.fftData[i] * 4;
          // Orders the two y values so top is above bottom when a bin is negative.
          if (lowerY - upperY > 0)
            canvas.drawRect(left, upperY, right, lowerY, paint);
          else
            canvas.drawRect(left, lowerY, right, upperY, paint);
          i += 10;
        }
      }
      else if (audioSource.viewIndex == 3)
      {
        try
        {
          // Frees the previous frame before the next one is decoded on each draw.
          if (bitmap != null)
          {
            bitmap.recycle();
            bitmap = null;
          }
          bitmap = BitmapFactory.decodeStream(assets.open(anim3Path + anim3Files[anim3Frame]));
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        long now = System.currentTimeMillis();
        // Advances the frame at most once per 85 ms whatever the draw rate, then wraps to the
        // first file.
        if (now - lastFrameTime >= 85L)
        {
          anim3Frame += 1;
          lastFrameTime = now;
        }
        if (anim3Frame >= anim3Files.length)
          anim3Frame = 0;
      }
      else if (audioSource.viewIndex == 4)
      {
        try
        {
          if (bitmap != null)
          {
            bitmap.recycle();
            bitmap = null;
          }
          // Same frame cycle as view 3, but the frame is loaded through FontLoader.loadBitmap.
          bitmap = FontLoader.loadBitmap(activity, anim4Path + anim4Files[anim4Frame]);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        long now = System.currentTimeMillis();
        if (now - lastFrameTime >= 85L)
        {
          anim4Frame += 1;
          lastFrameTime = now;
        }
        if (anim4Frame >= anim4Files.length)
          anim4Frame = 0;
      }
      else
      {
        canvas.drawARGB(255, 0, 0, 0);
      }
    }
    else {
      canvas.drawARGB(255, 0, 0, 0);
    }
  }

  /**
   * Steps mode through 0 to 6 and back to 0, setting the fixed colour that the bar style uses.
   */
  final void cycleMode()
  {
    mode += 1;
    if (mode > 6)
      mode = 0;
    if (mode == 0)
    {
      this.color = Color.rgb(25, 229, 225);
      return;
    }
    if (mode == 1)
    {
      this.color = Color.rgb(25, 229, 119);
      return;
    }
    if (mode == 2)
    {
      this.color = Color.rgb(0, 130, 253);
      return;
    }
    if (mode == 3)
    {
      this.color = Color.rgb(207, 218, 55);
      return;
    }
    if (mode == 4)
    {
      this.color = Color.rgb(253, 0, 126);
      return;
    }
    if (mode == 5)
    {
      this.color = Color.rgb(165, 116, 255);
      return;
    }
    if (mode == 6)
    {
      this.color = Color.rgb(202, 10, 10);
    }
  }
}
