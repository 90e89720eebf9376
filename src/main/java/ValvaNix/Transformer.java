/*
 * Contract for byte transforms, either written into a caller's buffer from an offset or returned
 * as a new array.
 */
package ValvaNix;

public interface Transformer {

  int transformInto(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception;

  byte[] transform(byte[] input, int offset, int length) throws Exception;
}
