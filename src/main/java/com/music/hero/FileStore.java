/*
 * Byte storage keyed by file name; InternalFileStorage implements it with app-private files.
 */
package com.music.hero;

public interface FileStore {
	
    void write(String fileName, byte[] data);
    byte[] read(String fileName);
    boolean exists(String fileName);
    
}
