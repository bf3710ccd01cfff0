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
    public Map<String, Collection<EventHandler>> handlersByEvent = new HashMap<String, Collection<EventHandler>>();

    public void register(EventHandler paramEventHandler)
    {
        Method[] arrayOfMethod = getAllMethods(paramEventHandler.getClass());
        int i = arrayOfMethod.length;
        int j = 0;

        while (true)
        {
            if (j >= i)
                return;
            Method m = arrayOfMethod[j];
            Handle localHandle = m.getAnnotation(Handle.class);
            if (localHandle != null)
                addHandler(localHandle.value().getName(), paramEventHandler);
            j++;

        }
    }

    public void unregister(EventHandler paramEventHandler)
    {
        Method[] arrayOfMethod = getAllMethods(paramEventHandler.getClass());
        int i = arrayOfMethod.length;
        int j = 0;
        while (true)
        {

            if (j >= i)
                return;

            Method m = arrayOfMethod[j];
            Handle localHandle = m.getAnnotation(Handle.class);

            if (localHandle != null)
                removeHandler(localHandle.value().getName(), paramEventHandler);
            j++;
        }
    }

    public void release()
    {
        if (this.handlersByEvent != null)
        {
            this.handlersByEvent.clear();
            this.handlersByEvent = null;
        }
    }

    public <T extends Event> void post(T paramT)
    {
        Event event = paramT;
        String localString = event.getClass().getName();
        if(this.handlersByEvent == null){
            return;
        }
        Collection<EventHandler> collection = this.handlersByEvent.get(localString);
        if(collection != null){
            synchronized (collection){
                Iterator<EventHandler> iterator = collection.iterator();
                while (iterator.hasNext()){
                    EventHandler eventHandler = iterator.next();
                    Method[] arrayOfMethod = getAllMethods(eventHandler.getClass());
                    int arrayOfMethodLength = arrayOfMethod.length;
                    int i = 0;
                    while (i < arrayOfMethodLength){
                        Method localMethod = arrayOfMethod[i];
                        Handle localHandle = localMethod.getAnnotation(Handle.class);
                        if ((localHandle != null) && (localString.equals(localHandle.value().getName())))
                        {
                            try
                            {
                                localMethod.setAccessible(true);
                                localMethod.invoke(eventHandler, new Object[] { event });
                            }
                            catch (Exception localException)
                            {
                                Logger.warn("EventManager", "Cannot invoke this method : " + localMethod.getName());
                                Logger.logException(localException);
                            }

                            if ((eventHandler instanceof OnceEventHandler)){
                                removeHandler(localHandle.value().getName(), eventHandler);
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

    public final void removeHandler(String paramString, EventHandler paramEventHandler)
    {
        Collection<EventHandler> localCollection = this.handlersByEvent.get(paramString);
        if (localCollection == null)
            return;
        while (true)
            synchronized (localCollection)
            {
                if (localCollection.contains(paramEventHandler))
                    localCollection.remove(paramEventHandler);
                return;
            }
    }
    public final void addHandler(String paramString, EventHandler paramEventHandler){
        Collection<EventHandler> localCollection = this.handlersByEvent.get(paramString);
        while (true){
            if (localCollection == null){
                localCollection = new ConcurrentLinkedQueue<EventHandler>();
                this.handlersByEvent.put(paramString, localCollection);
            }
            synchronized (localCollection){
                localCollection.add(paramEventHandler);
                return;
            }
        }
    }
    public final Method[] getAllMethods(Class<?> paramClass){
        List<Method> localArrayList = new ArrayList<Method>();
        while (true){
            if (paramClass == null){
                return localArrayList.toArray(new Method[localArrayList.size()]);
            }
            Method[] ms =  paramClass.getDeclaredMethods();
            for ( Method m : ms){
                localArrayList.add(m);
            }
            paramClass = paramClass.getSuperclass();
        }
    }
}
