/*
 * Empty abstract base type that BitmapCache extends; it declares no members.
 */
package com.music.hero;

public abstract class CacheBase {

}
