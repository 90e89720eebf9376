package ValvaNix;

/** Makes objects of classes found by name. */
public class ReflectionUtils {
  /** An object of the class, made by its constructor without arguments. */
  public static Object newInstance(Class<?> type) throws ReflectiveOperationException {
    // Needs a no-argument constructor; without one NoSuchMethodException, a
    // ReflectiveOperationException, is raised.
    return type.getDeclaredConstructor().newInstance();
  }
}
