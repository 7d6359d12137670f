package cn.norrovia.events;

/**
 * An event posted on ULEventBus. A listener that handles it stops it from reaching listeners of
 * lower priority.
 */
public class ULEvent {
    public final Object data;
    private boolean handled;

    public ULEvent(Object data) {
        this.data = data;
    }

    public void markHandled() {
        handled = true;
    }

    public boolean isHandled() {
        return handled;
    }

    public interface EventListener {
        void onEvent(ULEvent event);
    }
}
