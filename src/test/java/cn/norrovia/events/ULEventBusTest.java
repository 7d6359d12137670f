/*
 * Checks the event bus's dispatch order on its shared singleton: listeners hear an event from
 * highest priority down, equal priorities in the order added, and each one receives the posted
 * data. Dispatch stops at the first listener that marks the event handled, and post returns true
 * only then; an event nobody listens to returns false.
 */
package cn.norrovia.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ULEventBusTest {
    @Test
    public void higherPrioritiesHearFirstUntilOneHandles() {
        final List<String> heard = new ArrayList<>();
        ULEventBus bus = ULEventBus.getInstance();
        bus.addListener("order", -1, e -> heard.add("low:" + e.data));
        bus.addListener("order", 5, e -> heard.add("high"));
        bus.addListener("order", 5, e -> heard.add("high2"));
        // No listener marks the event handled, so all three hear it and post returns false.
        assertFalse(bus.post("order", "x"));
        assertEquals(List.of("high", "high2", "low:x"), heard);

        heard.clear();
        // The new priority-7 listener runs first and marks the event handled, so the three earlier
        // listeners, still registered, are skipped.
        bus.addListener("order", 7, e -> {
            heard.add("handler");
            e.markHandled();
        });
        assertTrue(bus.post("order", null));
        assertEquals(List.of("handler"), heard);
        assertFalse(bus.post("nobody", null));
    }
}
