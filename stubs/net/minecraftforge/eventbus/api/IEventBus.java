// Stand-in for Forge's IEventBus (the game is not served here): only the members this mod calls.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/**
 * Forge builds buses through BusBuilder and has more members and priorities than this interface
 * and its list-backed Simple bus offer.
 */
public interface IEventBus {
    // An object: its @SubscribeEvent instance methods; a Class: its @SubscribeEvent static methods.
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    // Calls the matching listeners by priority; answers whether the event ended cancelled.
    boolean post(Event event);

    static IEventBus create() {
        return new Simple();
    }

    final class Simple implements IEventBus {
        // type == null: a lambda whose event type is erased; a cast failure means "not this type".
        private record Listener(Class<?> type, EventPriority priority, Consumer<Event> call) {
        }

        private final List<Listener> listeners = new ArrayList<>();

        @Override
        public void register(Object target) {
            boolean statics = target instanceof Class<?>;
            Class<?> cls = statics ? (Class<?>) target : target.getClass();
            Object receiver = statics ? null : target;
            for (Method m : cls.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) {
                    continue;
                }
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("Bad @SubscribeEvent method " + m);
                }
                m.setAccessible(true);
                listeners.add(new Listener(m.getParameterTypes()[0], sub.priority(), e -> invoke(m, receiver, e)));
            }
        }

        private static void invoke(Method m, Object receiver, Event e) {
            try {
                m.invoke(receiver, e);
            } catch (InvocationTargetException ex) {
                Throwable cause = ex.getCause();
                if (cause instanceof RuntimeException re) {
                    throw re;
                }
                if (cause instanceof Error err) {
                    throw err;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(Consumer<T> listener) {
            // Forge works out a lambda's event type when the lambda is added; here the type stays
            // null, so post tries this listener with every event and relies on the cast failure to
            // skip it.
            listeners.add(new Listener(null, EventPriority.NORMAL, (Consumer<Event>) listener));
        }

        @Override
        public boolean post(Event event) {
            List<Listener> ordered = new ArrayList<>(listeners);
            ordered.sort(Comparator.comparing(Listener::priority));
            for (Listener l : ordered) {
                // Forge still calls listeners that ask to receive cancelled events; this stub
                // stops at the first cancellation, and its SubscribeEvent has no such option.
                if (event.isCanceled()) {
                    break;
                }
                if (l.type() != null) {
                    if (l.type().isInstance(event)) {
                        l.call().accept(event);
                    }
                    continue;
                }
                try {
                    l.call().accept(event);
                } catch (ClassCastException ex) {
                    // Only the lambda's own parameter cast (its frame is hidden) means a type mismatch.
                    StackTraceElement[] trace = ex.getStackTrace();
                    String top = trace.length > 0 ? trace[0].getClassName() : "";
                    if (!top.equals(Simple.class.getName()) && !top.contains("$$Lambda")) {
                        throw ex;
                    }
                }
            }
            return event.isCanceled();
        }
    }
}
