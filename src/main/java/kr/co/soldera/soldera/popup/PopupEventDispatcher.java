/*
 * Keeps one shared dispatcher, created on first use, and passes each dispatched event to every
 * registered listener in the order they were added. Listeners are called one after another on the
 * thread that called dispatchEvent. The three list methods share the instance lock, so adding or
 * removing waits until any dispatch in progress ends.
 */
package kr.co.soldera.soldera.popup;

import java.util.ArrayList;
import java.util.Iterator;

public class PopupEventDispatcher{
    public static interface PopupEventListener  {
        void onEvent(Object payload, int messageType, PopupEvent event);
    }
    public class PopupEvent {

    }


    private static PopupEventDispatcher instance = null;

    public static PopupEventDispatcher getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (PopupEventDispatcher.class) {
            // The check is repeated under the class lock, so a caller that lost the race reuses
            // the instance the winner created.
            if (instance == null)
                instance = new PopupEventDispatcher();
        }
        return instance;
    }


    private ArrayList<PopupEventListener> listeners;

    public PopupEventDispatcher() {
        listeners = new ArrayList<PopupEventListener>();
    }


    /**
     * Duplicates are kept, so a listener added twice is called twice per event; removeListener
     * drops only one copy.
     */
    public  synchronized void addListener(PopupEventListener listener) {
        listeners.add(listener);
    }

    public  synchronized void removeListener(PopupEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * A listener must not add or remove listeners from inside onEvent, since the open iterator
     * would then throw ConcurrentModificationException.
     */
    public synchronized void dispatchEvent(Object payload, int messageType, PopupEvent event) {
        Iterator<PopupEventListener> it = listeners.iterator();
        while (it.hasNext()) {
            PopupEventListener listener = it.next();
            listener.onEvent(payload, messageType, event);
        }
    }
}
