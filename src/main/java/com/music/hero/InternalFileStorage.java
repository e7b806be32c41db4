package com.music.hero;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class InternalFileStorage implements FileStore {

	private Context context;

	
	public InternalFileStorage(Context baseContext) {

		this.context = baseContext;
	}

	@Override
	public final void write(String f, byte[] content) {
		// The stream is closed on every path, before a failed write's partial file is removed.
		try (FileOutputStream fileOutputStream = this.context.openFileOutput(f,
					Context.MODE_PRIVATE)) {
			fileOutputStream.write(content);
			fileOutputStream.flush();

		} catch (Exception ex) {
			// A failed write removes any partial file, so exists does not report a broken entry.
			try {
				if (exists(f)) {
					this.context.deleteFile(f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			ex.printStackTrace();
		}
	}

	@Override
	public final byte[] read(String f) {
		byte[] buffer = null;

		// Returns null when the file is missing or cannot be read.
		if (exists(f)) {
			try {
				FileInputStream fileInputStream = this.context.openFileInput(f);
				// Reads in a single call sized by available(), which assumes the whole file comes
				// back at once.
				buffer = new byte[fileInputStream.available()];
				fileInputStream.read(buffer);
				fileInputStream.close();

			} catch (Exception e) {
				e.printStackTrace();
				buffer = null;
			}

		}
		return buffer;

	}

	@Override
	public final boolean exists(String f) {
		File path = this.context.getFileStreamPath(f);
		return path.exists();
	}

}
