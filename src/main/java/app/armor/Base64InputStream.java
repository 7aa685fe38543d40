/*
 * Decodes Base64 text from the wrapped stream into bytes, one four-value group at a time. Each
 * input byte is looked up in a 256-entry table: non-negative entries are 6-bit values, SKIP_CHAR
 * entries are dropped, and unknown bytes are dropped or rejected depending on strict mode. A
 * BAD_CHAR byte at the start of a group is handed to the overridable handleBlock hook. The values
 * of each group are kept in outBuffer, and the bytes are produced one by one from it. Subclasses
 * may change decodeTable after construction to alter this.
 */
package app.armor;

import app.asn1.DecodeException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends FilterInputStream
{
  /**
   * Negative decodeTable codes mark bytes that are not data; initDecodeTable fills every unlisted
   * byte with EOF_CHAR's value, which read() treats as unknown.
   */
  protected final static int BAD_CHAR = -3;
  protected final static int SKIP_CHAR = -2;
  protected final static int EOF_CHAR = -1;
  /**
   * Indexed by the unsigned input byte; filled by initDecodeTable and shared with subclasses.
   */
  protected int[] decodeTable;
  private boolean strictMode = false;
  /**
   * groupLength is the number of bytes (1 to 3) the current group yields and position is how many
   * of them have been returned; both start at 0, so the first read fills a group.
   */
  private int groupLength;
  private int position;
  private boolean eof;
  private byte[] inBuffer;
  private byte[] outBuffer;
  private byte[] singleByte = new byte[1];
  public static int maxLineLength;
  private static String[] errorMessages;

  // XOR-decoded string table
  static
  {
    String[] strings = new String[4];
    {
      char[] chars =
        "".toCharArray();
      int length = chars.length;
      int index = 0;
      char[] c = chars;
      for (; length > index; index++) {
        int i = index % 5;
        int pos = index;
        char[] target = c; target[pos] = ((char)(target[pos] ^ (i == 0 ? 63 : 
          i == 1 ? 85 : i == 2 ? 126 : i == 3 ? 97 : 49)));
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
        char[] target = c; target[pos] = ((char)(target[pos] ^ (i == 0 ? 63 : 
          i == 1 ? 85 : i == 2 ? 126 : i == 3 ? 97 : 49)));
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
        char[] target = c; target[pos] = ((char)(target[pos] ^ (i == 0 ? 63 : 
          i == 1 ? 85 : i == 2 ? 126 : i == 3 ? 97 : 49)));
      }
      strings[2] = new String(c).intern();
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
        char[] target = c; target[pos] = ((char)(target[pos] ^ (i == 0 ? 63 : 
          i == 1 ? 85 : i == 2 ? 126 : i == 3 ? 97 : 49)));
      }
      strings[3] = new String(c).intern();
    }

    errorMessages = strings;
  }

  /**
   * Each alphabet byte is used as an index and gets its own position as the value, so entries must
   * be non-negative byte values.
   */
  private static void initDecodeTable(int[] decodeTable) {
    for (int i = 0; i < decodeTable.length; i++) {
      decodeTable[i] = -1;
    }
    byte[] encodeTable = Base64Table.ALPHABET;

    for (int i = 0; i < encodeTable.length; i++) {
      decodeTable[encodeTable[i]] = i;
    }

    // line breaks are skipped
    decodeTable[13] = SKIP_CHAR;
    decodeTable[10] = SKIP_CHAR;
  }

  public void setStrictMode(boolean strictMode) {
    this.strictMode = strictMode;
  }

  public int read(byte[] buffer, int offset, int len) throws DecodeException, IOException
  {
    // After end of stream has been seen, every later call returns -1 without reading again.
    if (this.eof) {
      return -1;
    }

    int outCount = 0;
    do {
      if (this.position >= this.groupLength) {
        this.position = 0;

        int inLen = 0;
        do {
          // Each read asks only for the values still missing, so no bytes past the current group
          // are taken from the stream.
          if (inLen >= 4) break;
          int inCount = this.in.read(this.inBuffer, 0, 4 - inLen);
          if (inCount == -1) {
            // End of stream in the middle of a group is an error. At a group boundary it sets eof
            // and returns what was copied, e.g. len 10 with 6 bytes already decoded returns 6, and
            // the next call returns -1.
            if (inLen != 0) {
              throw new DecodeException(errorMessages[2]);
            }
            this.eof = true;

            return outCount == 0 ? -1 : outCount;
          }

          for (int i = 0; ; i++) {
            if (i >= inCount)
            {
              break;
            }
            int encoded = this.inBuffer[i] & 0xFF;
            int decoded = this.decodeTable[encoded];
            // Non-negative values are collected; SKIP_CHAR bytes are always dropped, and unknown
            // (-1) bytes are dropped unless strict mode is on. The message joins errorMessages[1],
            // the byte value and errorMessages[0].
            if (decoded >= 0) {
              this.outBuffer[(inLen++)] = (byte)decoded;
            }
            else if ((decoded == -1) && (this.strictMode)) {
              throw new DecodeException(new StringBuffer(errorMessages[1]).append(encoded).append(errorMessages[0]).toString());
            }
            else if (decoded == -3)
            {
              if (inLen != 0) {
                throw new DecodeException(new StringBuffer(errorMessages[1]).append(encoded).append(errorMessages[0]).toString());
              }

              // the rest of this chunk is discarded; the subclass consumes the line
              handleBlock(this.inBuffer);

              break;
            }
          }
        } while (true);
        // The last two values decide the group's byte count: 64 in slot 2 must be matched by 64 in
        // slot 3 and gives 1 byte, 64 only in slot 3 gives 2, and any other pair gives 3.
        if (this.outBuffer[2] == 64)
        {
          if (this.outBuffer[3] != 64)
            throw new DecodeException(errorMessages[3]);
          this.groupLength = 1;
        } else if (this.outBuffer[3] == 64) {
          this.groupLength = 2;
        } else {
          this.groupLength = 3;
        }
      }

      // Position is pre-incremented to 1..3. For values 19, 22, 5, 46 the bytes are
      // (19<<2)|(22>>4)=77, (6<<4)|(4>>2)=97 and (1<<6)|46=110.
      buffer[(offset + outCount)] = ((byte)decodeByte(this.outBuffer, ++this.position));
      outCount++;
    }

    while (outCount < len);

    return outCount;
  }

  public int read()
    throws DecodeException, IOException
  {
    // Returns the byte as an unsigned 0..255 value, or -1 at end of stream.
    int count = this.read(this.singleByte, 0, 1);
    return count < 0 ? -1 : this.singleByte[0] & 0xFF;
  }

  /**
   * Does nothing here, so a BAD_CHAR group start is simply dropped along with the rest of its
   * chunk.
   */
  protected void handleBlock(byte[] block)
    throws IOException
  {
  }

  /**
   * Each case joins the low bits of one 6-bit value with the high bits of the next; a position
   * outside 1..3 gives 0.
   */
  private static final int decodeByte(byte[] in, int position)
  {
    switch (position) {
    case 1:
      return (in[0] & 0x3F) << 2 | (in[1] & 0x30) >>> 4;
    case 2:
      return (in[1] & 0xF) << 4 | (in[2] & 0x3C) >>> 2;
    case 3:
      return (in[2] & 0x3) << 6 | in[3] & 0x3F;
    }
    return 0;
  }

  public Base64InputStream(InputStream in, boolean strictMode) {
    super(in);

    this.outBuffer = new byte[4];
    this.inBuffer = new byte[4];
    this.eof = false;

    this.decodeTable = new int[256];
    this.strictMode = strictMode;
    initDecodeTable(this.decodeTable);
  }

  /**
   * strictMode keeps its field default of false.
   */
  public Base64InputStream(InputStream in) {
    super(in);

    this.outBuffer = new byte[4];
    this.inBuffer = new byte[4];
    this.eof = false;

    this.decodeTable = new int[256];
    initDecodeTable(this.decodeTable);
  }
}
