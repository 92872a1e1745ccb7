/*
 * Keeps a process-wide list of MicroCourseListener objects and relays course add, delete and
 * change events to each of them in registration order. The single instance is created eagerly and
 * obtained through getInstance; the Observer2 register and unregister methods simply forward to
 * addListener and removeListener.
 */
package com.pridevio.database;

import com.pridevio.common.MicroCourseInfo;
import com.pridevio.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MicroCourseManager implements Observer2<MicroCourseManager.MicroCourseListener> {

	public static interface MicroCourseListener {
		public void onCourseAdded(MicroCourseInfo courseInfo);
		public void onCourseDeleted(MicroCourseInfo courseInfo);
		public void onCourseChanged(MicroCourseInfo courseInfo);
	}
	
	/**
	 * Plain ArrayList with no locking. A listener that adds or removes listeners while a notify
	 * loop is running can make the iterator throw ConcurrentModificationException.
	 */
	private List<MicroCourseListener> listeners = new ArrayList<MicroCourseListener>();
	
	private static MicroCourseManager instance = new MicroCourseManager();
	
	public static MicroCourseManager getInstance() {
		return instance;
	}
	
	private MicroCourseManager() {
	}
	
	public void addListener(MicroCourseListener listener) {
		// contains compares with equals, so registering the same listener twice keeps a single
		// entry.
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
		Logger.debug("--MicroCourseManage--registerObserver--size="+listeners.size());
	}

	public void removeListener(MicroCourseListener listener) {
		MicroCourseManager.this.listeners.remove(listener);
	}

	/**
	 * Every listener receives the same courseInfo object, and null is passed through unchecked.
	 */
	public void notifyCourseAdded(MicroCourseInfo courseInfo) {
		Iterator<MicroCourseListener> regulars;
		regulars = listeners.iterator();
		while(regulars.hasNext()){
			MicroCourseListener entry = (MicroCourseListener)regulars.next();
			entry.onCourseAdded(courseInfo);
		}
	}
	
	public void notifyCourseDeleted(MicroCourseInfo courseInfo) {
		Iterator<MicroCourseListener> regulars;
		Logger.debug("MicroCourseManage--delMicroCourse--courseInfo="+courseInfo);
		regulars = listeners.iterator();
		MicroCourseListener entry;
		while (regulars.hasNext()) {
			entry = regulars.next();
			entry.onCourseDeleted(courseInfo);
		}
	}
	
	public void notifyCourseChanged(MicroCourseInfo courseInfo) {
		Iterator<MicroCourseListener> regulars;
		regulars = listeners.iterator();
		while(regulars.hasNext()){
			MicroCourseListener entry = (MicroCourseListener)regulars.next();
			entry.onCourseChanged(courseInfo);
		}
	}
	
	@Override
	public void register(MicroCourseListener l) {
		addListener(l);
	}

	@Override
	public void unregister(MicroCourseListener l) {
		removeListener(l);
	}
	
}
