/*
 * Swing EventListenerList with a clear that nulls each class and listener slot of its protected
 * array and then drops the array itself.
 */
package app.actions;

import javax.swing.event.EventListenerList;

/**
 * listeners registry
*/
class ListenerRegistry extends EventListenerList
{
    /**
     * private constructor
     */
    private ListenerRegistry(AppAction nListener)
    {
    }

    /**
     * Package code builds it by passing null as the marker, while the one-argument constructor
     * stays private.
     */
    ListenerRegistry(AppAction nListener, ConstructorMarker nMarker)
    {
        this(nListener);
    }

    /**
     * clear listeners
     */
    public void clear()
    {
        final boolean debug = AppAction.stateFlag != 0;

        if (!debug)
            if (listenerList == null)
                return;

        final int lCount = listenerList.length;

        for (int i = 0; i < lCount; i++)
        {
            listenerList[i] = null;

            if (debug)
                return;
        }

        listenerList = null;
    }
}
