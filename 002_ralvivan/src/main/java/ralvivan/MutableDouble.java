package ralvivan;

import java.io.Serializable;

/**
 * This is a simple helper class holding a mutable double value.
 *
 */
class MutableDouble implements Serializable {
        /**
         * Public and mutable so a shared instance can carry a changed value back.
         */
        public double mValue = 0.0;

        MutableDouble(double aValue) {
            mValue = aValue;
        }
}
