/*
 * Routes events to handler objects by reflection. register scans a handler's class hierarchy for
 * methods carrying Handle and files the handler under the class name given in each annotation, in
 * a map from that name to a queue; unregister mirrors this. post looks up the queue for the
 * event's runtime class name. For every queued handler it invokes each Handle method naming that
 * same class, and it logs and skips any call that fails. OnceEventHandler instances are dropped
 * after a matching call, and release empties the map so later posts do nothing.
 */
package app.login.impl;

import app.auth.Logger;
import app.login.api.EventManager;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.event.Event;
import com.garnetix.event.Handle;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.event.handler.OnceEventHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventManagerImpl  implements EventManager{
    /**
     * Keys are fully qualified class names from Handle.value(). Values are ConcurrentLinkedQueues
     * created by addHandler, so one handler can appear more than once.
     */
    public Map<String, Collection<EventHandler>> handlersByEvent = new HashMap<String, Collection<EventHandler>>();

    /**
     * Adds the handler once per Handle-annotated method, so a class with two such methods for the
     * same event is queued twice under that name. Methods without the annotation are ignored.
     */
    public void register(EventHandler handler)
    {
        Method[] methods = getAllMethods(handler.getClass());
        int methodCount = methods.length;
        int i = 0;

        while (true)
        {
            if (i >= methodCount)
                return;
            Method method = methods[i];
            Handle handle = method.getAnnotation(Handle.class);
            if (handle != null)
                addHandler(handle.value().getName(), handler);
            i++;

        }
    }

    /**
     * Removes one queued occurrence per annotated method, which matches the count register added,
     * so register followed by unregister leaves the queues as they were.
     */
    public void unregister(EventHandler handler)
    {
        Method[] methods = getAllMethods(handler.getClass());
        int methodCount = methods.length;
        int i = 0;
        while (true)
        {

            if (i >= methodCount)
                return;

            Method method = methods[i];
            Handle handle = method.getAnnotation(Handle.class);

            if (handle != null)
                removeHandler(handle.value().getName(), handler);
            i++;
        }
    }

    /**
     * After this the map is null; post checks for that and returns, so posting becomes a no-op.
     */
    public void release()
    {
        if (this.handlersByEvent != null)
        {
            this.handlersByEvent.clear();
            this.handlersByEvent = null;
        }
    }

    /**
     * Dispatch is by exact runtime class name: posting a subclass of an event reaches only
     * handlers whose Handle names the subclass, not the parent.
     */
    public <T extends Event> void post(T event)
    {
        String eventName = event.getClass().getName();
        if(this.handlersByEvent == null){
            return;
        }
        Collection<EventHandler> collection = this.handlersByEvent.get(eventName);
        if(collection != null){
            // Holds the queue's monitor for the whole delivery. removeHandler locks the same
            // queue, which works on this thread because Java monitors are reentrant, and the
            // queue's weakly consistent iterator tolerates that removal during iteration.
            synchronized (collection){
                Iterator<EventHandler> iterator = collection.iterator();
                while (iterator.hasNext()){
                    EventHandler eventHandler = iterator.next();
                    // Methods are rescanned on every post, because the queue stores handler
                    // objects, not the methods to call.
                    Method[] methods = getAllMethods(eventHandler.getClass());
                    int methodCount = methods.length;
                    int i = 0;
                    while (i < methodCount){
                        Method method = methods[i];
                        Handle handle = method.getAnnotation(Handle.class);
                        if ((handle != null) && (eventName.equals(handle.value().getName())))
                        {
                            try
                            {
                                // setAccessible lets non-public handler methods be invoked. Any
                                // exception, including one thrown by the handler and wrapped by
                                // invoke, is logged, and the loop moves on to the next method.
                                method.setAccessible(true);
                                method.invoke(eventHandler, new Object[] { event });
                            }
                            catch (Exception e)
                            {
                                Logger.warn("EventManager", "Cannot invoke this method : " + method.getName());
                                Logger.logException(e);
                            }

                            // Removal happens after each matching call; the remaining methods of
                            // this handler are still scanned.
                            if ((eventHandler instanceof OnceEventHandler)){
                                removeHandler(handle.value().getName(), eventHandler);
                            }
                        }
                        i++;
                    }
                }
            }
        }
    }

    public void init(GarnetixRunConfig garnetixRunConfig) {
    }

    /**
     * Drops a single occurrence of the handler from the event's queue. An unknown event name or an
     * absent handler leaves everything unchanged, and the loop body returns on its first pass.
     */
    public final void removeHandler(String eventName, EventHandler handler)
    {
        Collection<EventHandler> handlers = this.handlersByEvent.get(eventName);
        if (handlers == null)
            return;
        while (true)
            synchronized (handlers)
            {
                if (handlers.contains(handler))
                    handlers.remove(handler);
                return;
            }
    }
    /**
     * Creates the queue for a new event name on first use, then appends; duplicates are kept.
     */
    public final void addHandler(String eventName, EventHandler handler){
        Collection<EventHandler> handlers = this.handlersByEvent.get(eventName);
        while (true){
            if (handlers == null){
                handlers = new ConcurrentLinkedQueue<EventHandler>();
                this.handlersByEvent.put(eventName, handlers);
            }
            synchronized (handlers){
                handlers.add(handler);
                return;
            }
        }
    }
    /**
     * Collects the declared methods of every visibility from the class and from each superclass up
     * to Object, whose null superclass ends the walk. For a handler B extending A, the array holds
     * B's methods, then A's, then Object's; an overridden method appears once for each class that
     * declares it.
     */
    public final Method[] getAllMethods(Class<?> type){
        List<Method> methods = new ArrayList<Method>();
        while (true){
            if (type == null){
                return methods.toArray(new Method[methods.size()]);
            }
            Method[] declaredMethods =  type.getDeclaredMethods();
            for ( Method m : declaredMethods){
                methods.add(m);
            }
            type = type.getSuperclass();
        }
    }
}
