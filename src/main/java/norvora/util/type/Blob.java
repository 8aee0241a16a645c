package norvora.util.type;

/**
 * Binary value, as handed back by the server for a resource.
 */
public class Blob {

  private final byte[] bytes;

  /**
   * Creates a blob holding a copy of the given bytes.
   * @param bytes the binary value.
   */
  public Blob(byte[] bytes) {
    this.bytes = bytes.clone();
  }

  /**
   * @return the number of bytes in the blob.
   */
  public int length() {
    return bytes.length;
  }

  /**
   * @return a copy of the bytes of the blob.
   */
  public byte[] copyBytes() {
    return bytes.clone();
  }
}
