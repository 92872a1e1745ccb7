package com.pridevio.request;

import java.lang.ref.WeakReference;
import java.util.Vector;

import com.pridevio.log.Logger;

/**
 * 事件派发类，负责注册和删除事件回调，派发事件回调
 *
 */
public class EventDispatcher {

    /** Event Listener List */
    private Vector<WeakReference<TaskCallback>> listeners;

    /** this dispatcher has been stopped ? */
    private boolean stopped = false;

    /** Mutex lock */
    private Object lock = new Object();

    /**
     * Construction
     */
    public EventDispatcher() {
        listeners = new Vector<WeakReference<TaskCallback>>(2);
    }

    /**
     * Add event listener to notify
     *
     * @param listener
     *            The listener to add
     */
    public void addListener(TaskCallback listener) {
        if (listener == null) {
            return;
        }

        if (listeners == null) {
            listeners = new Vector<WeakReference<TaskCallback>>(2);
        }

        synchronized (lock) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                WeakReference<TaskCallback> wr = listeners.elementAt(i);
                TaskCallback c = wr.get();
                // Clean gc'ed listeners
                if (c == null) {
                    listeners.removeElementAt(i);
                } else if (c == listener) {
                    Logger.verbose("Event listener has been registered! "
                            + listener.getClass().getName());
                    return;
                }
            }

            listeners.add(new WeakReference<TaskCallback>(listener));
        }
    }

    /** Same as {@link #addListener(TaskCallback)} */
    public void setCallback(TaskCallback listener) {
        addListener(listener);
    }

    /** Same as {@link #addListener(TaskCallback)} */
    public void setListener(TaskCallback listener) {
        addListener(listener);
    }

    /** Same as {@link #addListener(TaskCallback)} */
    public void setTaskCallback(TaskCallback listener) {
        addListener(listener);
    }

    /**
     * Remove all the listeners from the event dispatcher
     */
    public void removeAllListeners() {
        if (listeners != null) {
            synchronized (listeners) {
                listeners.removeAllElements();
            }
        }
    }

    /**
     * Notify all registered listeners of an event
     *
     * @param event_id
     *            The event id to trigger
     * @param context
     *            The context to be passed
     */
    public void dispatchEvent(int event_id, BaseRequest context) {

        if (stopped) {
            return;
        }

        synchronized (lock) {
            if (listeners == null || listeners.size() == 0) {
                Logger.verbose("Try to notify Event : " + event_id
                        + " but no listener!");
                return;
            }

            // Notify the listeners one by one
            for (int i = listeners.size() - 1; i >= 0; i--) {
                WeakReference<TaskCallback> wr = listeners.elementAt(i);
                TaskCallback listener = wr.get();
                if (listener == null) {
                    listeners.removeElementAt(i);
                } else {
                    Logger.verbose("Notify Event : " + event_id
                            + " -> " + listener.getClass().getName());
                    Logger.verbose("Notify Event : " + event_id
                            + " -> " + listener
                            );
                    listener.onTaskResult(event_id, context);
                }
            }
        }
    }

    /** Same as {@link #dispatchEvent(int, BaseRequest)} */
    public void notifyResult(int event_id, BaseRequest context) {
        dispatchEvent(event_id, context);
    }

    /** Same as {@link #dispatchEvent(int, BaseRequest)} */
    public void sendMessage(int event_id, BaseRequest context) {
        dispatchEvent(event_id, context);
    }

    /**
     * Stop dispatching events
     */
    public void stop() {
        stopped = true;
    }

    /**
     * True if the dispatcher has been stopped
     *
     * @return The status of the dispatcher
     */
    public boolean isStopped() {
        return stopped;
    }
}
