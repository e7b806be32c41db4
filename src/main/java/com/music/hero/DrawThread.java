/*
 * Runs a render loop on its own thread: while running is true, each pass locks the surface canvas,
 * lets the VisualizerView2 draw into it under the holder's lock, and pads the pass to about 20 ms.
 * It then posts the canvas and asks the renderer to read new audio data before the next frame.
 */
package com.music.hero;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class DrawThread extends Thread
{
	private SurfaceHolder surfaceHolder;
	private VisualizerView2 renderer;
	/**
	 * Checked at the top of each pass, so clearing it ends run after the current frame.
	 */
	boolean running;
	
	DrawThread(SurfaceHolder surfaceHolder, VisualizerView2 visualizerView) {
		this.surfaceHolder = surfaceHolder;
		renderer = visualizerView;
	}
	
	@SuppressLint("WrongCall")
	@Override
	public void run()
	{
		while (running)
		{
			Canvas canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas();
				synchronized (surfaceHolder)
				{
					long startTime = System.currentTimeMillis();
					if (canvas != null) {
						renderer.onDraw(canvas);
					}
					// sleep for the rest of a 20 ms frame
					int remaining = (int) (20L - (System.currentTimeMillis() - startTime));
					if (remaining > 0)
					{
						try {
							Thread.sleep(remaining);
						} catch (InterruptedException e) {
						}
					}
				}
			}
			finally
			{
				// Posting in finally releases the locked canvas even when onDraw throws.
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			renderer.readAudioData();
		}
	}
}
