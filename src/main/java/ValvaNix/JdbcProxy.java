package ValvaNix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Gives a plain class the face of a java.sql interface: a call goes to the class's public method of the
 * same name and parameters; every other call takes the one not-supported path. A MetadataException
 * thrown by the class reaches the caller as an SQLException with its message.
 */
class JdbcProxy implements InvocationHandler {
  private final Object target;

  private JdbcProxy(Object target) {
    this.target = target;
  }

  static <T> T of(Class<T> type, Object target) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new JdbcProxy(target)));
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    // unwrap and isWrapperFor answer for the proxy, not the target: unwrap to another interface
    // throws ClassCastException.
    if (name.equals("unwrap")) return ((Class<?>) args[0]).cast(proxy);
    if (name.equals("isWrapperFor")) return ((Class<?>) args[0]).isInstance(proxy);
    Method own;
    try {
      // getMethod finds public methods only, with the exact parameter types of the interface
      // method.
      own = target.getClass().getMethod(name, method.getParameterTypes());
    } catch (NoSuchMethodException e) {
      if (method.getDeclaringClass() == Object.class) return method.invoke(target, args);
      throw new SQLFeatureNotSupportedException(method.getDeclaringClass().getSimpleName() + "." + name + " is not supported.");
    }
    try {
      own.setAccessible(true);
      return own.invoke(target, args);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      // The code becomes the SQLState; any other cause is rethrown as the target threw it.
      if (cause instanceof MetadataException) throw new SQLException(cause.getMessage(), ((MetadataException) cause).getCode(), cause);
      throw cause;
    }
  }
}
