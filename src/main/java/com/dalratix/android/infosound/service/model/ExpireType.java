package com.dalratix.android.infosound.service.model;

/**
 * Enumerates expiry types.
 */
public enum ExpireType {
	Default(0),

    ExpireHourly(1),

    ExpireDaily(2),

    ExpireMonthly(3),

    ExpireYearly(4);

	/**
	 * Returns expiry type with specified value
	 *
	 * @param aValue expiry type value
	 *
	 * @return enum with given value, or Default if none matches
	 */
    public static ExpireType fromValue(final int aValue) {
    	// Each value is distinct, so fromValue(getValue()) returns the same constant. For example,
    	// 3 gives ExpireMonthly.
    	for (final ExpireType nextType : ExpireType.values()) {
            if (nextType.aValue == aValue) {
                return nextType;
            }
        }

        // Any unmatched value, such as 9 or -1, falls back to Default rather than failing.
        return ExpireType.Default;
    }

	/**
	 * Returns the expiry type as an integer
	 *
	 * @return expiry type value
	 */
    public final int getValue() {
        return this.aValue;
    }

    private ExpireType(final int value) {
        this.aValue = value;
    }

    /** Integer corresponding to expiry type */
    private final int aValue;
}
