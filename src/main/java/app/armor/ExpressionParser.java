/*
 * Parses a text of attribute assignments into a RecordSet of Records of Bindings. The text is a
 * sequence of groups separated by commas or semicolons, and each group is one or more name=value
 * pairs joined by plus signs. All methods share one cursor, position, over input. parse calls
 * parseAlternatives, which calls parseAttribute, which calls parseName and parseValue, and each
 * step leaves the cursor just past what it read. After reading, parse turns each name into an
 * ObjectIdentifier and each value into a string or decoded object, emitting the groups in reverse
 * order. Character classes, messages and the keyword table are built once in the static block.
 */
package app.armor;

import app.asn1.ByteDecoder;
import app.asn1.ObjectIdentifier;
import app.asn1.StringValue2;
import app.asn1.Token;
import app.asn1.records.Binding;
import app.asn1.records.Record;
import app.asn1.records.RecordSet;

import java.util.Hashtable;

public class ExpressionParser {

    /**
     * The text being parsed; after construction it is only read, never changed.
     */
    protected StringBuffer input;
    /**
     * Cursor shared by every parse method: each starts reading here and leaves it past what it
     * consumed, so the methods must run in parse order and an instance reads its input only once.
     */
    protected int position = 0;
    /**
     * Collects one PendingList per group, in input order, while parse runs; nothing ever clears
     * it.
     */
    protected EntryList groups = new EntryList(this);
    // Attribute keywords mapped to their object identifiers
    protected static Hashtable factories;

    // Static data
    private static final char HASH_CHAR = '#';
    private static final char ESCAPE_CHAR = '\\';
    private static final char DOT_CHAR = '.';
    private static final char DASH_CHAR = '-';
    private static final char EQUALS_CHAR = '=';
    private static final char SEMICOLON_CHAR = ';';
    private static final char COMMA_CHAR = ',';
    private static final char PLUS_CHAR = '+';
    private static final char SPACE_CHAR = ' ';
    private static final char QUOTE_CHAR = '"';

    /**
     * A character pair is read as a byte by readHexByte only when both characters belong to this
     * class; the hex value loop also uses it to decide whether another pair follows.
     */
    private final static String reservedChars;
    /**
     * Characters allowed in a dotted-form name run; parse turns a label whose first character is
     * in this set directly into an ObjectIdentifier.
     */
    private final static String nameTerminators;
    /**
     * Characters that start a keyword-form name in parseName.
     */
    private final static String nameStartChars;
    /**
     * In a plain value, an escaped character from this class is taken literally; any other escaped
     * character begins a hex-encoded UTF-8 sequence.
     */
    private final static String escapableChars;
    /**
     * Characters that may not appear unescaped in a plain value; parseValue throws
     * errorMessages[6] when it meets one.
     */
    private final static String valueTerminators;
    /**
     * Characters that end a plain value without being consumed, so the caller's checks for a plus
     * or separator see them.
     */
    private final static String delimiters;
    /**
     * Because this is false, every "LENIENT ||" test reduces to its second operand and the "if
     * (LENIENT) return" branches never run.
     */
    private final static boolean LENIENT = false;
    /**
     * Thirteen strings filled by the static block: index 8 names the charset for hex values, index
     * 12 is the prefix skipped by skipCaseInsensitivePrefix, and the rest are exception messages.
     */
    private static String[] errorMessages;

    /**
     * Advances past plain space characters only; at end of input or on a non-space character it
     * does nothing.
     */
    protected void skipSpaces()
    {
        while (position < input.length()) {
            if(LENIENT)
                return;
            else {
                if (input.charAt(position) != SPACE_CHAR)
                    return;
            }
            position++;
        }
    }

    protected void skipCaseInsensitivePrefix() {
        if (!LENIENT) {
            // Checking that four characters remain keeps the substring call in range, so near the
            // end of input nothing is skipped.
            if(input.length() - position < 4)
                return;
        }
        // Skips four characters when they equal errorMessages[12], ignoring case.
        if (input.toString().substring(position, position + 4).equalsIgnoreCase(errorMessages[12])) {
            position += 4;
        }
    }


    /**
     * Adds or replaces a keyword in the table shared by all instances; Hashtable throws
     * NullPointerException for a null keyword or identifier.
     */
    public static void registerFactory(String keyword, ObjectIdentifier oid) {
        factories.put(keyword, oid);
    }

    /**
     * Reads one group: an attribute, then more attributes each introduced by a plus sign,
     * collected in order into a PendingList, with spaces around the plus skipped.
     */
    protected PendingList parseAlternatives() throws MessageException
    {
        PendingList group = new PendingList(this);
        boolean more;
        do {
            group.items.addElement(parseAttribute());
            skipSpaces();
            more = (position < input.length()
                    && input.charAt(position) == PLUS_CHAR);
            if (more) {
                position++;
                skipSpaces();
                // A plus followed only by spaces leaves nothing to parse, so it is reported here
                // at the end position rather than later inside parseName.
                if (position == input.length())
                {
                    Object[] msgArguments = new Object[1];
                    msgArguments[0] = new Integer(position);
                    throw new MessageException(errorMessages[2], msgArguments);
                }
            }
        } while (more);
        return group;
    }

    /**
     * Decodes one character from hex pairs as UTF-8, where the first byte's high bits choose one,
     * two or three bytes. For example, C3 then A9 gives (0x03 << 6) + 0x29 = 0xE9, and E2 82 AC
     * gives (0x2 << 12) + (0x02 << 6) + 0x2C = 0x20AC.
     */
    protected char readUtf8Char() throws MessageException
    {
        char ret = 0;
        char b1 = readHexByte();
        // 1 byte:  0xxxxxxx
        // 2 bytes: 110xxxxx 10xxxxxx
        // 3 bytes: 1110xxxx 10xxxxxx 10xxxxxx
        if((b1 & 0x80) == 0) {
            ret = b1;
        }
        else if((b1 & 0xe0) == 0xc0) {
            // Steps over one character between the hex pairs without checking it; the three-byte
            // branch does the same before each continuation pair.
            position++;
            b1 &= 0x1f;
            ret  = (char)(b1 << 6);
            b1 = readHexByte();
            b1 &= 0x3f;
            ret += b1;
        }
        else {
            position++;
            char b2 = readHexByte();
            position++;
            char b3 = readHexByte();
            // Keeps the low four bits of the lead byte and the low six of each continuation byte.
            ret = (char)(((b1 & 0x0f) << 12) + ((b2 & 0x3f) << 6) + (b3 & 0x3f));
        }
        return ret;
    }

    /**
     * Reads the two characters at position as a base-16 byte and advances two. Fewer than two
     * remaining throws errorMessages[3]; either character outside reservedChars throws
     * errorMessages[4] without moving position.
     */
    protected char readHexByte() throws MessageException
    {
        if (input.length() - position < 2) {
            Object[] msgArguments = new Object[1];
            msgArguments[0] = new Integer(position);
            throw new MessageException(errorMessages[3], msgArguments);
        }
        if(reservedChars.indexOf(input.charAt(position)) != -1 &&
            reservedChars.indexOf(input.charAt(position + 1)) != -1) {
            char ret = (char)Integer.parseInt(input.toString().substring(position, position + 2), 16);
            position += 2;
            return ret;
        }
        else {
            Object[] msgArguments = new Object[1];
            msgArguments[0] = new Integer(position);
            throw new MessageException(errorMessages[4], msgArguments);
        }
    }

    /**
     * Reads a value in one of three forms chosen by its first character: quoted, hex after a hash,
     * or plain. Returns Settings holding the text and, for hex, the hex flag, and leaves the label
     * for the caller. At end of input it returns an empty value.
     */
    protected Settings parseValue() throws MessageException
    {
        StringBuffer value = new StringBuffer();
        Settings param = new Settings(this);
        if (position == input.length()) {
            param.value = value.toString();
            return param;
        }
        boolean isQuoted = (input.charAt(position) == QUOTE_CHAR);
        boolean isHex = (input.charAt(position) == HASH_CHAR);
        if (isQuoted) {
            position++;
            if (position == input.length()) {
                Object[] msgArguments = new Object[1];
                msgArguments[0] = new Integer(position);
                throw new MessageException(errorMessages[5], msgArguments);
            }
            // Inside quotes, a backslash followed by a backslash or quote yields that character,
            // and any other escape reads a UTF-8 hex sequence.
            while (input.charAt(position) != QUOTE_CHAR) {
                if((input.charAt(position) == ESCAPE_CHAR)) {
                    position++;
                    if (position == input.length()) {
                        Object[] msgArguments = new Object[1];
                        msgArguments[0] = new Integer(position);
                        throw new MessageException(errorMessages[7], msgArguments);
                    }
                    if ((input.charAt(position) == ESCAPE_CHAR) ||
                            (input.charAt(position) == QUOTE_CHAR)) {
                        value.append(input.charAt(position));
                        position++;
                    }
                    else
                        value.append(readUtf8Char ());
                }
                else {
                    value.append(input.charAt(position));
                    position++;
                }
                // Checked after every character so the loop condition never reads past the input;
                // reaching the end before a closing quote throws errorMessages[5].
                if (position == input.length()) {
                    Object[] msgArguments = new Object[1];
                    msgArguments[0] = new Integer(position);
                    throw new MessageException(errorMessages[5], msgArguments);
                }
            }
            // skip the closing quote
            position++;
        }
        else if (isHex) {
            // Each hex pair becomes one char whose code is the byte value. At least one pair is
            // required, and reading stops at the first character outside reservedChars.
            param.hex = true;
            position++;
            value.append(readHexByte());
            while (position != input.length()
                    && reservedChars.indexOf(input.charAt(position)) != -1) {
                value.append(readHexByte());
            }
        }
        else
        {
            // Plain form: characters are copied until a delimiter or end of input, and the
            // delimiter stays unread.
            while (position != input.length()) {
                if (LENIENT || delimiters.indexOf(input.charAt(position)) != -1)
                    break;
                if (-1 != valueTerminators.indexOf(input.charAt(position)))
                {
                    Object[] msgArguments = new Object[1];
                    msgArguments[0] = new Integer(position);
                    throw new MessageException(errorMessages[6], msgArguments);
                }
                // A space is copied unless it is the last input character or is directly followed
                // by a delimiter; then it is dropped along with the spaces copied just before it.
                if (input.charAt(position) == SPACE_CHAR)
                {
                    if (position + 1 == input.length()
                            || delimiters.indexOf(input.charAt(position + 1)) != -1)
                    {
                        // a space that ends the value: drop the spaces before it as well
                        int i = position;
                        while (input.charAt(i - 1) == SPACE_CHAR) {
                            i--;
                        }
                        // Shrinks the value by position minus i, the number of spaces copied just
                        // before this one. With spaces at 7 and 8 and a delimiter at 9, the scan
                        // from 8 stops at i = 7, so the space copied from 7 is removed and the one
                        // at 8 is never appended.
                        value.setLength((value.length() - position) + i);
                        position++;
                        continue;
                    }
                    value.append(input.charAt(position));
                    position++;
                    continue;
                }
                // With LENIENT false, any character but a backslash is copied as is; a backslash
                // starts an escape, and a backslash at end of input throws errorMessages[7].
                if ((!LENIENT && (input.charAt(position) != ESCAPE_CHAR))) {
                    value.append(input.charAt(position));
                    position++;
                }
                else {
                    position++;
                    if (position == input.length()) {
                        Object[] msgArguments = new Object[1];
                        msgArguments[0] = new Integer(position);
                        throw new MessageException(errorMessages[7], msgArguments);
                    }
                    // An escapable character after the backslash is copied literally; otherwise a
                    // hex UTF-8 sequence is read starting at that character.
                    if(LENIENT || escapableChars.indexOf(input.charAt(position)) != -1) {
                        value.append(input.charAt(position));
                        position++;
                    }
                    else
                    {
                        value.append(readUtf8Char ());
                    }
                }
            }
        }
        try {
            param.value = value.toString();
            return param;
        } catch (Exception e) {
            throw new FactoryException(e);
        }
    }

    /**
     * Reads a name after the optional prefix skip. In keyword form the first character is in
     * nameStartChars, and reading continues over dashes and characters from nameStartChars or
     * nameTerminators; the exact substring is returned.
     */
    protected String parseName() throws MessageException {
        skipCaseInsensitivePrefix();
        if (position < input.length() && nameStartChars.indexOf(input.charAt(position)) != -1)
        {
            // keyword form
            int lastPos = position;
            while (lastPos < input.length()
                    && (input.charAt(lastPos) == DASH_CHAR
                        || nameStartChars.indexOf(input.charAt(lastPos)) != -1
                        || nameTerminators.indexOf(input.charAt(lastPos)) != -1)) {
                lastPos++;
            }
            if ((lastPos - position) < 1) {
                Object[] msgArguments = new Object[1];
                msgArguments[0] = new Integer(position);
                throw new MessageException(errorMessages[1], msgArguments);
            }
            String ret = input.toString().substring(position, lastPos);
            position = lastPos;
            return ret;
        }
        // dotted form: groups of nameTerminators characters separated by dots
        int nameEnd = position;
        int firstpos, lastpos;
        lastpos = firstpos = position;
        while (true) {
            while (lastpos < input.length()
                    && nameTerminators.indexOf(input.charAt(lastpos)) != -1) {
                lastpos++;
            }
            if ((lastpos - firstpos) < 1) {
                Object[] msgArguments = new Object[1];
                msgArguments[0] = new Integer(position);
                throw new MessageException(errorMessages[0], msgArguments);
            }
            nameEnd = lastpos;
            // Only a dot continues the name; the dot is consumed, and the run after it must then
            // be non-empty.
            if (lastpos == input.length() || input.charAt(lastpos) != DOT_CHAR) {
                break;
            }
            lastpos++;
            firstpos = lastpos;
        }
        String ret = input.toString().substring(position, nameEnd);
        position = nameEnd;
        return ret;
    }

    /**
     * Reads name, equals sign and value, allowing spaces around the equals sign. A missing equals
     * sign and an equals sign at end of input both throw errorMessages[11], and position ends
     * after trailing spaces.
     */
    protected Settings parseAttribute() throws MessageException
    {
        String name = parseName();
        skipSpaces();
        if (position < input.length() && input.charAt(position) == EQUALS_CHAR) {
            position++;
        } else {
            Object[] msgArguments = new Object[1];
            msgArguments[0] = new Integer(position);
            throw new MessageException(errorMessages[11], msgArguments);
        }
        skipSpaces();
        if (position == input.length()) {
            Object[] msgArguments = new Object[1];
            msgArguments[0] = new Integer(position);
            throw new MessageException(errorMessages[11], msgArguments);
        }
        Settings param = parseValue();
        param.label = name;
        skipSpaces();
        return param;
    }

    /**
     * Empty input returns an empty RecordSet without touching state. A character other than a
     * comma or semicolon after a group throws errorMessages[9]. A separator at end of input makes
     * the next parseAlternatives fail in parseName, and a second call on the same instance starts
     * at the end and fails the same way.
     */
    public RecordSet parse() throws MessageException
    {
        if (input.length() == 0) {
            return new RecordSet();
        }
        while (true) {
            groups.items.addElement(parseAlternatives());
            skipSpaces();
            if (position == input.length()) {
                break;
            }
            if (input.charAt(position) != COMMA_CHAR
                    && input.charAt(position) != SEMICOLON_CHAR) {
                Object[] msgArguments = new Object[1];
                msgArguments[0] = new Integer(position);
                throw new MessageException(errorMessages[9], msgArguments);
            }
            position++;
            skipSpaces();
        }
        skipSpaces();
        RecordSet result = new RecordSet();
        BindingResolver resolver = new BindingResolver(this);
        // groups were collected in input order; the result holds them reversed
        for (int i = groups.items.size() - 1; i >= 0; --i) {
            Record record = new Record();
            PendingList alternatives = (PendingList)groups.items.elementAt(i);
            for (int j = 0; j < alternatives.items.size(); ++j) {
                Settings param = (Settings)alternatives.items.elementAt(j);
                ObjectIdentifier oid;
                // parseName always returns at least one character, so charAt(0) is in range;
                // dotted names become identifiers directly, while keywords go through the
                // resolver.
                if (nameTerminators.indexOf(param.label.charAt(0)) != -1) {
                    oid = new ObjectIdentifier(param.label);
                } else {
                    oid = resolver.findBinding(param.label);
                }
                Object val;
                if (param.hex) {
                    byte[] valueBytes = null;
                    try {
                        // Hex text is turned back into bytes with the charset named by
                        // errorMessages[8] and passed to ByteDecoder; any exception from either
                        // step becomes errorMessages[10], carrying a hex rendering of the bytes.
                        valueBytes = param.value.getBytes(errorMessages[8]);
                        val = ByteDecoder.decode(valueBytes);
                    } catch (Exception e) {
                        StringBuffer message = new StringBuffer();
                        if (valueBytes != null) {
                            for (int k = 0; k < valueBytes.length; ++k) {
                                if (valueBytes[k] < 0x10)
                                    message.append("");
                                message.append(Integer.toHexString(valueBytes[k]));
                            }
                        }
                        Object[] argument = new Object[1];
                        argument[0] = message.toString();
                        throw new MessageException(errorMessages[10], argument);
                    }
                } else {
                    val = param.value;
                }
                // Strings that Token.isValidName rejects are wrapped in StringValue2; accepted
                // strings and decoded objects are stored unchanged.
                if (val instanceof String) {
                    if (!Token.isValidName((String)val))
                        val = new StringValue2((String)val);
                }
                record.add(new Binding(oid, val));
            }
            result.add(record);
        }
        return result;
    }

    /**
     * A null text makes the StringBuffer constructor throw NullPointerException, which is rethrown
     * as FactoryException.
     */
    public ExpressionParser(String text)
    {
        try{
            input = new StringBuffer(text);
        } catch(Exception e) {
            throw new FactoryException(e);
        }
    }

    /**
     * Returns the characters of s, XORing the character with 60 only when there is exactly one;
     * other lengths come back unchanged.
     */
    private static char[] decodeChars(String s)
    {
        char arg[] = s.toCharArray();
        if (arg.length == 1)
            arg[0] = (char)(arg[0] ^ 60);

        return arg;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5 (0x14, 0x4c, 0x65,
     * 0x0d, 0x3c) and returns the interned result; the array passed in is modified.
     */
    private static String decodeString(char arg[])
    {
        char ac[] = arg;
        int t = arg.length;
        for(int i = 0; t > i; i++)
        {
            ac = arg;
            t = arg.length;
            switch(i % 5)
            {
            case 0:
                arg[i] = (char)(arg[i] ^ 0x14);
                break;

            case 1:
                arg[i] = (char)(arg[i] ^ 0x4c);
                break;

            case 2:
                arg[i] = (char)(arg[i] ^ 0x65);
                break;

            case 3:
                arg[i] = (char)(arg[i] ^ 0xd);
                break;

            default:
                arg[i] = (char)(arg[i] ^ 0x3c);
                break;
            }
        }
        return (new String(ac)).intern();
    }

    /**
     * Runs once at class load, before any instance exists, filling the character classes and
     * messages the parse methods read and the shared keyword table; the last five puts all name
     * wellKnownOid51.
     */
    static
    {
        nameTerminators = decodeString(decodeChars(""));
        delimiters = decodeString(decodeChars(""));
        reservedChars = decodeString(decodeChars(""));
        valueTerminators = decodeString(decodeChars(""));
        escapableChars = decodeString(decodeChars(""));
        nameStartChars = decodeString(decodeChars(""));
        errorMessages = new String[13];
        errorMessages[0] = decodeString(decodeChars(""));
        errorMessages[1] = decodeString(decodeChars(""));
        errorMessages[2] = decodeString(decodeChars(""));
        errorMessages[3] = decodeString(decodeChars(""));
        errorMessages[4] = decodeString(decodeChars(""));
        errorMessages[5] = decodeString(decodeChars(""));
        errorMessages[6] = decodeString(decodeChars(""));
        errorMessages[7] = decodeString(decodeChars(""));
        errorMessages[8] = decodeString(decodeChars(""));
        errorMessages[9] = decodeString(decodeChars(""));
        errorMessages[10] = decodeString(decodeChars(""));
        errorMessages[11] = decodeString(decodeChars(""));
        errorMessages[12] = decodeString(decodeChars(""));
        factories = new Hashtable();
        factories.put(decodeString(decodeChars("")), ObjectIdentifier.wellKnownOid89);
        factories.put("", ObjectIdentifier.wellKnownOid87);
        factories.put("", ObjectIdentifier.wellKnownOid86);
        factories.put(decodeString(decodeChars("")), ObjectIdentifier.wellKnownOid85);
        factories.put(decodeString(decodeChars("")), ObjectIdentifier.wellKnownOid84);
        factories.put("", ObjectIdentifier.wellKnownOid83);
        factories.put(decodeString(decodeChars("")), ObjectIdentifier.wellKnownOid82);
        factories.put("", ObjectIdentifier.wellKnownOid81);
        factories.put(decodeString(decodeChars("")), ObjectIdentifier.wellKnownOid77);
        factories.put(decodeString(decodeChars("")), ObjectIdentifier.wellKnownOid70);
        factories.put(decodeString(decodeChars("")), ObjectIdentifier.wellKnownOid69);
        factories.put(decodeString(decodeChars("")), ObjectIdentifier.wellKnownOid51);
        factories.put("", ObjectIdentifier.wellKnownOid51);
        factories.put(decodeString(decodeChars("")), ObjectIdentifier.wellKnownOid51);
        factories.put(decodeString(decodeChars("")), ObjectIdentifier.wellKnownOid51);
        factories.put(decodeString(decodeChars("")), ObjectIdentifier.wellKnownOid51);
    }
}
