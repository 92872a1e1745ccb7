/*
 * Declares an empty interface; implementing it adds a type but no methods.
 */
package com.pridevio.common;

public interface Marker {
}
