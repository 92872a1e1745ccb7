/*
 * Keeps a process-wide list of PublicClassListener objects and tells each one when a public class
 * is added or removed, passing only the class id. The eager single instance forwards Observer2
 * register and unregister to addListener and removeListener.
 */
package com.pridevio.database;

import com.pridevio.common.PublicClassInfo;

import java.util.ArrayList;
import java.util.List;

public class PublicClassManager implements Observer2<PublicClassManager.PublicClassListener> {
	
	public static interface PublicClassListener {
		public void onClassAdded(int courseId);
		public void onClassRemoved(int courseId);
	}
	
	private List<PublicClassListener> listeners = new ArrayList<PublicClassListener>();
	
	public static PublicClassManager instance = new PublicClassManager();
	
	public static PublicClassManager getInstance() {
		return instance;
	}
	
	private PublicClassManager() {
	}
	
	public void notifyClassAdded(PublicClassInfo classInfo) {
		// A null classInfo is skipped without notifying anyone.
		if(classInfo != null) {
			for(PublicClassListener listener : listeners) {
				listener.onClassAdded(classInfo.id);
			}
		}
	}
	
	public void notifyClassRemoved(PublicClassInfo classInfo) {
		// Unlike notifyClassAdded, this reads classInfo.id without a null check, so a null
		// classInfo throws NullPointerException as soon as one listener is registered.
		for(PublicClassListener listener : listeners) {
			listener.onClassRemoved(classInfo.id);
		}
	}
	
	@Override
	public void register(PublicClassListener l) {
		addListener(l);
	}

	@Override
	public void unregister(PublicClassListener l) {
		removeListener(l);
	}
	
	public void addListener(PublicClassListener l) {
		// Null and already-registered listeners are ignored, with duplicates detected by equals.
		if(l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}
	
	public void removeListener(PublicClassListener l) {
		listeners.remove(l);
	}
	
}
