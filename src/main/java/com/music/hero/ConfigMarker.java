/*
 * Empty interface that declares no methods or constants, so implementing it adds only a type.
 */
package com.music.hero;

public interface ConfigMarker {

}
