package ValvaNix;

/**
 * A block-based cipher filter.  Works on both encode and decode.
 */
class BlockCipherFilter extends BlockFilter{

  private int[] keyWords = new int[4];
  private int rounds = 32;
  private int variant=0; 

  /**
   * Create a new BlockCipherFilter.
   * @param key Key, must not be null.  Only the first 16 bytes is significant.
   * @param data Byte array to crypt.
   * @param off Start offset for crypt.
   * @param len Length to crypt.
   * @param rounds The number of rounds.
   * @param variant The variant.
   */
  BlockCipherFilter(byte[] key, byte[] data, int off, int len, int rounds, int variant){

    // Works on 8-byte blocks, the 64-bit packets the cipher expects.
    super(data,8,8,off,len);
    
    // Only the first 16 bytes of the key fill the four key words.
    TeaCipher.loadKey(key, keyWords);
    this.rounds = rounds;
    this.variant = variant;
    this.supportsEncode = true;
    this.supportsDecode = true;
  }

  /**
   * Perform the cipher operation on the buffer, which has already been loaded as 64 bit
   * packets.
   */
  @Override
  protected void process() throws Exception {

    // Modes 3 and 4 encrypt; any other mode decrypts.
    if(mode==4 || mode==3)
      TeaCipher.encrypt(block, keyWords,rounds,variant);
    else
      TeaCipher.decrypt(block, keyWords,rounds,variant);

  }

  
}
