/*
 * Holds a restriction level and, only for RestrictedIn, a positive limit; the query methods
 * compare the level.
 */
package ValvaNix;

public class Restriction {

    public enum Level {

        None, RestrictedIn, Ultimate
    }

        /**
         * Remains -1 for levels other than RestrictedIn. For RestrictedIn a limit of 0 or below
         * becomes 1, e.g. new Restriction(RestrictedIn, 0).getLimit() returns 1.
         */
        private int limit = -1;
        private Level level = Level.None;

        public Restriction(Level level, int limit)
        {
                if (level == Level.RestrictedIn) {
                        this.limit = limit;
                        if (this.limit <= 0) {
                                this.limit = 1;
                        }
                }
                this.level = level;
        }

        public boolean isRestricted()
        {
                return level != Level.None;
        }

        public boolean isRestrictedIn()
        {
                return level == Level.RestrictedIn;
        }

        public boolean isUltimate()
        {
                return level == Level.Ultimate;
        }

        public int getLimit()
        {
                return limit;
        }
}
