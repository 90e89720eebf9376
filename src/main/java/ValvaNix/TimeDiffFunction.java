/*
 * Implements TIMEDIFF, a two-argument scalar that returns left minus right as a signed
 * hours:minutes:seconds string. Either argument may be a string to parse or a DateValue, and a
 * null argument yields null.
 */
package ValvaNix;

import java.sql.Types;

class TimeDiffFunction extends ScalarFunction {
    public TimeDiffFunction(VariableResolver variableResolver) {
        super(variableResolver, "TIMEDIFF", Types.VARCHAR, 2, 2);
    }

    @Override
    public Object evaluate(Object[] args) throws Exception {
        checkArgs(args);
        if (isNull(args[0]) || isNull(args[1])) return null;
        DateValue leftDate = null;
        if (args[0] instanceof String) {
            leftDate = DateValue.parse((String)args[0]);
        } else {
            leftDate = (DateValue)args[0];
        }
        DateValue rightDate = null;
        if (args[1] instanceof String) {
            rightDate = DateValue.parse((String)args[1]);
        } else {
            rightDate = (DateValue)args[1];
        }
        // Divided before the cast to int, so a millisecond difference beyond about 24.8 days does
        // not overflow.
        int diffSeconds = (int)((leftDate.toDate().getTime() - rightDate.toDate().getTime()) / 1000);
        // The template starts as +00:00:00 and each digit is raised from '0', so a tens digit
        // stays 0 for values under 10.
        char[] result = new char[] { '+', '0', '0', ':', '0', '0', ':', '0', '0' };
        // Left 10:00:00 and right 11:30:05 give -5405 s: sign '-', 5 s and 90 min, so 1 h 30 min,
        // producing -01:30:05.
        if (diffSeconds < 0) {
            result[0] = '-';
            diffSeconds = -diffSeconds;
        }
        int seconds = diffSeconds % 60;
        result[8] = (char)(result[8] + seconds % 10);
        if (seconds >= 10)
            result[7] = (char)(result[7] + seconds / 10);
        int minutes = diffSeconds / 60;
        int hours = minutes / 60;
        minutes %= 60;
        result[5] = (char)(result[5] + minutes % 10);
        if (minutes >= 10)
            result[4] = (char)(result[4] + minutes / 10);
        // Two hour digits are written here; 100 hours or more are written whole at the return.
        result[2] = (char)(result[2] + hours % 10);
        if (hours >= 10)
            result[1] = (char)(result[1] + hours / 10);
        // At 100 hours or more, for example 360000 s, the sign, the full hour count and the last
        // six characters give +100:00:00.
        return hours < 100 ? new String(result) : result[0] + String.valueOf(hours) + new String(result, 3, 6);
    }
}
