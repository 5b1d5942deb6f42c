package rich.util;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/** A {@link Reader} over a {@link PushbackReader} which keeps a count of
  * characters read to date. Note that when reading through
  * a Unicode character which in the UTF-16 encoding needs to be represented by
  * more than one UTF-16 unit, the {@link #getCharCount} method
  * <em>will</em> report the number of UTF-16 characters.
  * @see java.io.PushbackReader
  */

public class CountingPushbackReader extends Reader {
  
  /** The underlying {@link PushbackReader}.
    */
  
  private final PushbackReader input;

  /** The total number of characters read.
    */
  
  private int charCount;

  /** Instantiates a {@link CountingPushbackReader} with given pushback
    * buffer size.
    * @param input the reader to count.
    * @param buffersize the size of the pushback buffer
    */

  public CountingPushbackReader(Reader input, int buffersize) {
    charCount = 0;
    this.input = new PushbackReader(input, buffersize);
  }

  /** Reads a single character.
    * @return the next character, or -1 if end of stream reached.
    * @see PushbackReader#read
    */

  public int read() throws IOException {
    // The count rises even when read returns -1 at end of stream, which unread(-1) later balances.
    charCount++;
    return input.read();
  }

  /** Pushes a single character back on the input stream.  In contrast to
    * {@link java.io.PushbackReader#unread}, this will silently "accept"
    * -1 chars, while still decrementing the count.
    * @param c the char to push back, -1 for EOF.
    * @see PushbackReader#unread
    */

  public void unread(int c) throws IOException {
    // Decrements even for -1, so a read that hit end of stream and is pushed back leaves the count
    // unchanged.
    charCount--;
    if (c != -1)
      input.unread(c);
  }

  /** Reads a block of characters.
    * @param cbuf the char array to put read data into.
    * @param off the offset in cbuf to put read data at.
    * @param len the number of characters to read.
    * @see java.io.PushbackReader#read
    */

  public int read(char[] cbuf, int off, int len) throws IOException {
    // A -1 result at end of stream adds nothing to the count.
    int readCount = input.read(cbuf, off, len);
    if (readCount > 0)
      charCount += readCount;
    return readCount;
  }

  /** Closes the stream.
    * @see java.io.PushbackReader#close
    */

  public void close() throws IOException {
    input.close();
  }

  /** Returns the character count read off this stream.
    * @return the chars read.
    */

  public int getCharCount() {
    return charCount;
  }
}
