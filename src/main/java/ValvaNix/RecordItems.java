package ValvaNix;

import java.util.ArrayList;

/** The items of a record block, in their order, each as ItemDecoder gives it. */
class RecordItems extends ArrayList<byte[]> {
}
