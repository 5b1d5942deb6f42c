package rich.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/** Implements a named {@link InputStreamReader}, whose name shows in
  * {@link #toString}.
  */

public class NamedInputStreamReader extends InputStreamReader {
  /**
   * Null for the stream-only constructor; toString then falls back to the default.
   */
  private final String name;

  /** Create an {@link InputStreamReader} without a name.
    *
    * @param in the {@link InputStream}
    */

  public NamedInputStreamReader(InputStream in) {
    super(in);
    this.name = null;
  }

  /** Create an {@link InputStreamReader} from a {@link URL}.
    *
    * @param url the URL resource
    * @throws IOException if a problem with URL.
    */

  public NamedInputStreamReader(URL url) throws IOException {
    // The stream opened here is closed by closing this reader.
    super(url.openStream());
    this.name = url.toString();
  }

  /** Overrides the {@link InputStreamReader#toString} method.
    * @return {@link InputStreamReader} encapsulating name.
    */

  public String toString() {
    if (name != null)
      return new StringBuffer("InputStreamReader(").append(name).append(")").toString();

    return super.toString();
  }
}
