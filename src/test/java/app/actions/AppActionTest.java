package app.actions;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;

import org.junit.Test;

public class AppActionTest {

    /** The least subclass, as the abstract class is meant to be used. */
    static class Action extends AppAction {
    }

    @Test
    public void sizeAndStatusText() {
        AppAction.setSize(AppAction.LARGE_SIZE);
        assertEquals(AppAction.LARGE_SIZE, AppAction.getSize());
        AppAction.setSize(99);
        assertEquals(AppAction.LARGE_SIZE, AppAction.getSize());
        AppAction.setSize(AppAction.SMALL_SIZE);
        assertEquals(AppAction.SMALL_SIZE, AppAction.getSize());
        AppAction.setStatusText("busy");
        assertEquals("busy", AppAction.getStatusText());
    }

    @Test
    public void actionPerformedWithoutListeners() {
        new Action().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "cmd"));
    }

    /** The listener class name is a hidden string. */
    @Test(expected = NoClassDefFoundError.class)
    public void addActionListenerFailsOnItsHiddenClassName() {
        new Action().addActionListener(e -> { });
    }
}
