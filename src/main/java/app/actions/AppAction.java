/*
 * Base for Swing actions whose name, command, tooltip, mnemonic, accelerator, icons and short name
 * live in the AbstractAction value table under keys held in static fields. The icon size and its
 * key are static, so every action shares them. actionPerformed passes a copy of the incoming event
 * to listeners kept in a ListenerRegistry, with the action's command as its command string.
 * setName stores the name, fires a property change and then tells an optional ValueListener. Many
 * methods branch on the shared stateFlag and take their ordinary path while it is zero.
 */
package app.actions;

import app.asn1.Asn1Object;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import sf.util.ErrorReporter;

/**
 * Base class for actions.
 */
public abstract class AppAction extends AbstractAction
                                implements PropertyChangeListener
{
    /**
     * Class that addActionListener and removeActionListener register listeners under; it is loaded
     * by name from keys[5] on first use and reused afterwards.
     */
    static Class classCache;

    /**
     * Shared by all instances; while it is zero each method takes its ordinary path, and
     * addActionListener increments it whenever Asn1Object.instanceCount is nonzero.
     */
    public static int stateFlag = 0;

    /**
     * Small size icon
     */
    public static final int SMALL_SIZE = 16;

    /**
     * Large size icon
     */
    public final static int LARGE_SIZE = 24;

    /**
     * Keys by role, as the methods below use them: 0 prefixes the missing-icon report, 1 command,
     * 2 mnemonic, 3 tooltip, 4 accelerator, 5 listener class name for loadClass, 6 small icon, 7
     * short name.
     */
    private static String[] keys = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))};

    public static String commandKey = xorDecode(toXorChars(""));

    /**
     * Small size key
     */
    protected static String smallSizeKey = xorDecode(toXorChars(""));

    /**
     * Large size key
     */
    protected static String largeSizeKey = xorDecode(toXorChars(""));

    /**
     * Current size for Action icons.
     */
    protected static int currentSize = SMALL_SIZE;

    /**
     * Current size key.
     */
    protected static String currentSizeKey = smallSizeKey;

    public static String nameKey = xorDecode(toXorChars(""));

    public static String descriptionKey = xorDecode(toXorChars(""));

    /**
     * Large icon key
     */
    public static String largeIconKey = xorDecode(toXorChars("")).intern();

    /**
     * BLANK_KEY
     */
    public final static String FIRST_BLANK_KEY = "".intern();

    /**
     * BLANK_KEY
     */
    public final static String SECOND_BLANK_KEY = "".intern();

    /**
     * BLANK_KEY
     */
    public final static String THIRD_BLANK_KEY = "".intern();

    /**
     * NAME_KEY
     */
    public static String NAME_KEY = xorDecode(toXorChars(""));

    public static String statusText = null;

    /**
     * With stateFlag zero, 16 selects the small size and key and 24 selects the large ones; any
     * other value leaves both unchanged.
     */
    public static void setSize(int nSize)
    {
        final boolean debug = stateFlag != 0;

        if (!debug)
            if (nSize == SMALL_SIZE)
            {
                currentSize = SMALL_SIZE;
                currentSizeKey = smallSizeKey;

                if (!debug)
                    return ;
            }

        // with the flag set, the small value selects the large size
        if (nSize == (debug ? SMALL_SIZE : LARGE_SIZE))
        {
            currentSize = LARGE_SIZE;
            currentSizeKey = largeSizeKey;
        }
    }

    public static int getSize()
    {
        return currentSize;
    }

    public static String getStatusText()
    {
        return statusText;
    }

    public static void setStatusText(String nStatusText)
    {
        statusText = nStatusText;
    }

    /**
     * Each action built while stateFlag is nonzero raises the shared Asn1Object.instanceCount,
     * which addActionListener checks.
     */
    public AppAction()
    {
        super();

        if (stateFlag != 0)
            Asn1Object.instanceCount++;
    }

    public String getName()
    {
        return (String)getValue(NAME_KEY);
    }

    /**
     * Sets the name.
     * @param nName Name
     */
    public void setName(String nName)
    {
        final boolean debug = stateFlag != 0;
        String lOldValue = nName;

        // With stateFlag zero nName must be non-null, since equals is called on it, and every
        // branch reads the stored name as the old value; otherwise the old value is nName itself.
        if (!debug)
            if  ((nName.equals(THIRD_BLANK_KEY) == false))
                if ((nName.equals(SECOND_BLANK_KEY) == false))
                    if ((nName.equals(FIRST_BLANK_KEY) == false))
                        lOldValue = (String)getValue(NAME_KEY);
                    else
                        lOldValue = (String)getValue(NAME_KEY);
                else
                    lOldValue = (String)getValue(NAME_KEY);
            else
                lOldValue = (String)getValue(NAME_KEY);

        putValue(NAME_KEY, nName);
        // Fired after putValue, so a listener that reads the action sees the new name.
        firePropertyChange(NAME_KEY, lOldValue, nName);

        if (!debug)
        {
            if (valueListener == null)
                return ;
        }

        // The ValueListener gets the command value from keys[1] as its name argument and the new
        // name as the value.
        valueListener.valueChanged((String)
            getValue(keys[1]), nName);
    }

    public String getShortName()
    {
        return (String)getValue(keys[7]);
    }

    public Icon getSmallIcon()
    {
        return(Icon)getValue(keys[6]);
    }


    public Icon getLargeIcon()
    {
        return(Icon)getValue(largeIconKey);
    }

    public String getTooltip()
    {
        return (String)getValue(keys[3]);
    }

    public String getCommand()
    {
        return (String)getValue(keys[1]);
    }

    public String getMnemonic()
    {
        return (String)getValue(keys[2]);
    }

    public String getAccelerator()
    {
        return (String)getValue(keys[4]);
    }

    /**
     * Listeners get a new event with the same source and id but the action's own command value in
     * place of the incoming command.
     */
    public void actionPerformed(ActionEvent nAe)
    {
        final boolean debug = stateFlag != 0;

        if (!debug)
            if (listeners == null)
                return ;

        final Object[] lList = listeners.getListenerList();
        // The registry array holds class and listener pairs, so stepping by two and reading i + 1
        // visits each listener; with two listeners the length is 4, lCount is 3 and i takes 0 and
        // 2.
        final int lCount = lList.length - 1;
        final ActionEvent lEvent = new ActionEvent(
            nAe.getSource(), nAe.getID(),
            (String)getValue(keys[1]));

        for (int i = 0; i < lCount; i+=2)
        {
            final ActionListener lListener = (ActionListener)lList[i + 1];
            lListener.actionPerformed(lEvent);

            if (debug)
                return ;
        }
   }

    /**
     * Listeners are filed under the class named by keys[5], not their own class, so removal has to
     * use the same class to find them.
     */
    public void addActionListener(ActionListener nListener)
    {
        final boolean debug = stateFlag != 0;

        // Rebuilds the registry after clearListeners has dropped it.
        if (!debug)
            if (listeners == null)
                listeners = new ListenerRegistry(this, null);

        Class listenerClass = classCache;

        if (!debug)
            if (classCache == null)
            {
                listenerClass = loadClass(keys[5]);
                classCache = listenerClass;
            }
            else
                listenerClass = classCache;

        listeners.add(listenerClass, nListener);

        // Links this action to the shared counter that the constructor raises while stateFlag is
        // nonzero.
        if (Asn1Object.instanceCount != 0)
            stateFlag++;
    }

    public void removeActionListener(ActionListener nListener)
    {
        final boolean debug = stateFlag != 0;

        if (!debug)
            if (listeners == null)
                return ;

        Class listenerClass = classCache;

        if (!debug)
            if (classCache == null)
            {
                listenerClass = loadClass(keys[5]);
                classCache = listenerClass;
            }
            else
                listenerClass = classCache;

        listeners.remove(listenerClass, nListener);
    }

    /**
     * After this, actionPerformed and removeActionListener return early until addActionListener
     * builds a new registry.
     */
    public void clearListeners()
    {
        final boolean debug = stateFlag != 0;

        if (!debug)
            if (listeners == null)
                return ;

        listeners.clear();
        listeners = null;
    }

    /**
     * While stateFlag is zero only the first non-null listener sticks; later calls return without
     * replacing it.
     */
    public void setValueListener(ValueListener newValueListener)
    {
        final boolean debug = stateFlag != 0;

        if (!debug)
            if (this.valueListener != null)
                return ;

        this.valueListener = newValueListener;
    }

    /**
     * getResource resolves a relative name against the package of the concrete subclass; a missing
     * resource is reported with the keys[0] prefix and yields null.
     */
    public ImageIcon loadIcon(String nFileName)
    {
        URL imgURL = getClass().getResource(nFileName);

        final boolean debug = stateFlag != 0;

        if (!debug)
            if (imgURL == null)
                ErrorReporter.report(
                    keys[0] + nFileName);
            else
                return new ImageIcon(imgURL);

        return null;
    }

    public void propertyChange(PropertyChangeEvent nEvt)
    {
    }

    /**
     * Created for each action; clearListeners sets it to null and addActionListener recreates it.
     */
    private ListenerRegistry listeners = new ListenerRegistry(this, null);
    private ValueListener valueListener = null;

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so
     * registering a listener needs no throws clause.
     */
    static Class loadClass(String nName)
    {
        try
        {
            return Class.forName(nName);
        }
        catch (ClassNotFoundException nCnfe)
        {
            throw new NoClassDefFoundError( nCnfe.getMessage() );
        }
    }

    /**
     * Flips the first char of a one-char string.
     *
     * @param nString string
     * @return xor chars
     */
    private static char[] toXorChars(String nString)
    {
        // Only a string of exactly one char is changed, by XOR with a fixed mask; strings of any
        // other length come back as they are.
        final char[] lChars = nString.toCharArray();

        if (lChars.length != 1)
            return lChars;

        lChars[0] ^= 0x5e;
        return lChars;
    }

    /**
     * xor decodes
     *
     * @param nChars key chars
     * @return xor decoded string
     */
    private static String xorDecode(char[] nChars)
    {
        // Works in place on nChars, XORing each char with one of five fixed values picked by index
        // mod 5; index 7, for example, gives 7 % 5 = 2 and uses 'G'.
        char[] enchars = nChars;
        int i = 0;

        while (i < enchars.length)
        {
            enchars[i] ^= (i % 5 == 0 ? (char)(8 * 6 + 4) :
                          (i % 5 == 1 ? 'I' :
                          (i % 5 == 2 ? 'G' :
                          (i % 5 == 3 ? '~' : '^'))));
            i++;
        }

        return new String(enchars).intern();
    }

}
