/*
 * Checks EventManagerImpl dispatch. @Handle methods are reached even when they are private or
 * declared in a superclass, and only for their own event type. Nothing is reached after
 * unregister, a OnceEventHandler only on the first post, and nothing at all after release. Every
 * handler writes into the shared static calls list, which each test clears first.
 */
package app.login.impl;

import static org.junit.Assert.assertEquals;

import com.garnetix.event.Handle;
import com.garnetix.event.PaymentEvent;
import com.garnetix.event.PermissionEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.event.handler.OnceEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventManagerImplTest {

    /**
     * Static so the nested handler classes can write to it; since all tests share it, each one
     * clears it before starting.
     */
    static final List<String> calls = new ArrayList<String>();

    static class BaseHandler implements EventHandler {
        @Handle(PaymentEvent.class)
        private void onPayment(PaymentEvent event) {
            calls.add("base:" + event.getResult());
        }
    }

    static class SubHandler extends BaseHandler {
        @Handle(PermissionEvent.class)
        private void onPermission(PermissionEvent event) {
            calls.add("sub");
        }
    }

    static class OnceHandler implements OnceEventHandler {
        @Handle(PaymentEvent.class)
        void onPayment(PaymentEvent event) {
            calls.add("once:" + event.getResult());
        }
    }

    @Test
    public void dispatchReachesPrivateAndInheritedHandlersUntilUnregistered() {
        calls.clear();
        EventManagerImpl bus = new EventManagerImpl();
        SubHandler handler = new SubHandler();
        bus.register(handler);

        bus.post(new PaymentEvent(PaymentEvent.FAILED, "order", "sku"));
        // Only BaseHandler's payment method runs, while SubHandler's permission method stays
        // silent; FAILED's result reads as 3.
        assertEquals("[base:3]", calls.toString());

        bus.unregister(handler);
        bus.post(new PaymentEvent(PaymentEvent.SUCCESS, "order", "sku"));
        // Still one entry: the SUCCESS post after unregister reaches no handler.
        assertEquals("[base:3]", calls.toString());
    }

    @Test
    public void onceHandlerIsRemovedAfterOneDispatch() {
        calls.clear();
        EventManagerImpl bus = new EventManagerImpl();
        bus.register(new OnceHandler());

        bus.post(new PaymentEvent(PaymentEvent.SUCCESS, "a", "sku"));
        bus.post(new PaymentEvent(PaymentEvent.SUCCESS, "b", "sku"));
        // The second post finds the once handler already gone; SUCCESS's result reads as 0.
        assertEquals("[once:0]", calls.toString());
    }

    @Test
    public void releasedBusIgnoresDispatch() {
        calls.clear();
        EventManagerImpl bus = new EventManagerImpl();
        bus.register(new BaseHandler());
        bus.release();
        bus.post(new PaymentEvent(PaymentEvent.SUCCESS, "a", "sku"));
        assertEquals(0, calls.size());
    }
}
