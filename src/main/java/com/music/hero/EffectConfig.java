/*
 * Holds package-wide tuning numbers as public static fields; none is final, so any code can change
 * them at run time.
 */
package com.music.hero;

public final class EffectConfig {

   public static float dragThreshold = 0.025f;
   public static int smoothWindow = 2000;
   public static float peakFactor = 0.050f;
   public static int peakWindow = 600;
   public static int maxRange = 3000;
   public static int minLevel = 30;
   public static int stepSize = 1;
   public static int slideDuration = 450;
   public static int slideDelay = 550;

}
