package ValvaNix;

/** A value of KeyedValueMap; the map holds it as it is. */
class Value {
}
