/*
 * Contract for an object with which listeners of type T can register and unregister.
 */
package com.pridevio.database;

public interface Observer2<T> {
	
	public abstract void register(T l);
	
	public abstract void unregister(T l);
}
