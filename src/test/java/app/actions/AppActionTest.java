/*
 * Checks AppAction's static size and status-text settings. It also checks that setName reaches
 * both the property change listeners and the value listener, that actionPerformed runs with no
 * listeners registered, and that addActionListener fails with NoClassDefFoundError.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AppActionTest {

    /** The least subclass, as the abstract class is meant to be used. */
    static class Action extends AppAction {
    }

    @Test
    public void sizeAndStatusText() {
        AppAction.setSize(AppAction.LARGE_SIZE);
        assertEquals(AppAction.LARGE_SIZE, AppAction.getSize());
        // 99 matches neither size constant, and the test expects the setter to ignore it and keep
        // LARGE_SIZE. These settings are static, so the size and the status text stay changed for
        // any test that runs later.
        AppAction.setSize(99);
        assertEquals(AppAction.LARGE_SIZE, AppAction.getSize());
        AppAction.setSize(AppAction.SMALL_SIZE);
        assertEquals(AppAction.SMALL_SIZE, AppAction.getSize());
        AppAction.setStatusText("busy");
        assertEquals("busy", AppAction.getStatusText());
    }

    @Test
    public void actionPerformedWithoutListeners() {
        // Passes as long as no exception is thrown while there are no listeners.
        new Action().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "cmd"));
    }

    @Test
    public void setNameStoresTheNameAndTellsTheListeners() {
        Action action = new Action();
        List<Object> changes = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        action.addPropertyChangeListener(e -> changes.add(e.getNewValue()));
        action.setValueListener((name, value) -> values.add(value));
        action.setName("Open");
        assertEquals("Open", action.getName());
        assertTrue(changes.contains("Open"));
        // Expects exactly one call to the value listener, carrying the new name as its value.
        assertEquals(List.of("Open"), values);
    }

    /** The listener class name is a hidden string. */
    @Test(expected = NoClassDefFoundError.class)
    public void addActionListenerFailsOnItsHiddenClassName() {
        new Action().addActionListener(e -> { });
    }
}
