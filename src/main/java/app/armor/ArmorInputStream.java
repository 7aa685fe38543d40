/*
 * Decodes Base64 text from a stream, or passes its bytes through unchanged, depending on the first
 * byte. The constructor wraps the source in a 100-byte BufferedInputStream and peeks at that byte;
 * a '-' or an ASCII letter turns decoding on, anything else leaves it off. While decoding, a '-'
 * at the start of a group makes the decoder call handleBlock, which reads the rest of that line
 * and sets atEnd when the line matches a marker. available() then skips that state's following '-'
 * line before reporting the count.
 */
package app.armor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ArmorInputStream extends Base64InputStream
{
    /**
     * Fixed in the constructor; read(), read(byte[],int,int) and available() all branch on it.
     */
    boolean decoding;
    StringBuffer lineBuffer;
    /**
     * Set when a line matches markers[2] and cleared when one matches markers[1]. available() also
     * clears it once it has dealt with the following '-' line.
     */
    boolean atEnd;
    private static String[] markers;

    // XOR-decoded string table
    static
    {
        String[] strings = new String[3];

        {
            char[] chars =
                    "".toCharArray();
            int length = chars.length;
            int index = 0;
            char[] c = chars;
            for (; length > index; index++) {
                int i = index % 5;
                int pos = index;
                char[] target = c; target[pos] = ((char)(target[pos] ^ (i == 0 ? 68 : 
                        i == 1 ? 23 : i == 2 ? 73 : i == 3 ? 102 : 86)));
            }
            strings[0] = new String(c).intern();
        }

        {
            char[] chars =
                    "".toCharArray();
            int length = chars.length;
            int index = 0;
            char[] c = chars;
            for (; length > index; index++) {
                int i = index % 5;
                int pos = index;
                char[] target = c; target[pos] = ((char)(target[pos] ^ (i == 0 ? 68 : 
                        i == 1 ? 23 : i == 2 ? 73 : i == 3 ? 102 : 86)));
            }
            strings[1] = new String(c).intern();
        }

        {
            char[] chars =
                    "".toCharArray();
            int length = chars.length;
            int index = 0;
            char[] c = chars;
            for (; length > index; index++) {
                int i = index % 5;
                int pos = index;
                char[] target = c; target[pos] = ((char)(target[pos] ^ (i == 0 ? 68 : 
                        i == 1 ? 23 : i == 2 ? 73 : i == 3 ? 102 : 86)));
            }
            strings[2] = new String(c).intern();
        }

        markers = strings;
    }

    public int read(byte[] buffer, int offset, int len)
            throws IOException
    {
        if (this.decoding) {
            return super.read(buffer, offset, len);
        }
        return this.in.read(buffer, offset, len);
    }

    public int read()
            throws IOException
    {
        if (this.decoding) {
            return super.read();
        }
        return this.in.read();
    }

    protected void handleBlock(byte[] block)
            throws IOException
    {
        // Clearing the buffer first means each line is checked on its own; the text always begins
        // with markers[0], followed by the bytes read here.
        this.lineBuffer.setLength(0);
        this.lineBuffer.append(markers[0]);
        while (true) {
            int nextChar = this.in.read();
            // The terminator is appended before the loop breaks, so a CR, LF or (char) -1 ends the
            // text. Only one of CR or LF is consumed here; a following LF is left for the decoder,
            // which skips it.
            this.lineBuffer.append((char)nextChar); if ((nextChar == 10) || (nextChar == 13) || (nextChar == -1)) break;
        }
        // Tests run on the upper-cased text and markers[2] is tried first; a line matching neither
        // marker leaves atEnd unchanged.
        String line = this.lineBuffer.toString().toUpperCase();
        if (line.startsWith(markers[2])) {
            this.atEnd = true;
        } else if (line.startsWith(markers[1])) {
            this.atEnd = false;
        }
    }

    public int available()
            throws IOException
    {
        if (!this.decoding) return this.in.available();
        if (this.atEnd)
        {
            // The mark lets the scan be undone: if the next non-break byte is not '-', reset puts
            // back everything read, so the decoder still sees it.
            this.in.mark(80);
            while (true) {
                int nextChar = this.in.read();
                // skip line breaks before the trailer line
                if ((nextChar == 10) || (nextChar == 13)) continue;
                // 45 is '-'; any other value, including -1 at end of stream, ends the scan without
                // consuming anything.
                if (nextChar != 45) {
                    this.in.reset();
                    return this.in.available();
                }
                // consume the trailer line
                while ((nextChar != 10) && (nextChar != -1)) {
                    nextChar = this.in.read();
                }
                break;
            }

            int available = this.in.available();
            this.in.mark(-1);
            // Clearing atEnd means later calls skip this scan until handleBlock sets it again.
            this.atEnd = false;
            return available;
        }
        return this.in.available();
    }

    public ArmorInputStream(InputStream in)
            throws IOException
    {
        // Mark/reset here and in available() rely on the BufferedInputStream; strict mode is off,
        // so bytes that are not in the alphabet are dropped rather than rejected.
        super(new BufferedInputStream(in, 100), false);

        // Mapping '-' to BAD_CHAR makes the decoder call handleBlock when a '-' starts a group,
        // and throw if one appears inside a group.
        this.decodeTable[45] = -3;
        this.lineBuffer = new StringBuffer();

        // mark(1) followed by a single read and reset leaves the first byte in the stream for
        // whichever read path is chosen.
        this.in.mark(1);

        int firstChar = this.in.read();
        this.in.reset();
        // For example, a first byte of 'Q' or '-' selects decoding, while '0' or an empty stream
        // (-1) selects pass-through.
        if (!((firstChar == 45) || ((firstChar >= 65) && (firstChar <= 90)) || (
                (firstChar >= 97) && (firstChar <= 122)))) {
            this.decoding = false;
            return;
        }
        this.decoding = true;
    }
}
