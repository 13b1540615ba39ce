package com.soldalio.cipl;

/**
 * Result of every Cipl and CiplSession operation. The native library reports an int code, and
 * NExecute reports the error name in the first field of its result, with an empty name for
 * success. Both forms map to one constant here, so callers may compare with ==.
 */
public enum CiplError {
	CI_SOK(0),
	CI_EFAIL(0x80004005),
	CI_EUNEXPECTED(0x8000FFFF),
	CI_EACCESSDENIED(0x80070005),
	/**
	 * The engine has no licence for this device. TunerInitialActivity looks for this code in
	 * CIPL_TVC_InitialEnd.
	 */
	CI_ELICENSE(0x80000009);

	private final int code;

	CiplError(int code) {
		this.code = code;
	}

	public String errname() {
		return name();
	}

	public boolean failed() {
		return this != CI_SOK;
	}

	public boolean succeeded() {
		return this == CI_SOK;
	}

	/**
	 * 0 is success. A code that no constant holds is reported as CI_EFAIL, so the result is never
	 * null.
	 */
	public static CiplError getError(int code) {
		for (CiplError e : values())
			if (e.code == code) return e;
		return CI_EFAIL;
	}

	/**
	 * A null or empty name is success. A name that no constant has is reported as CI_EFAIL.
	 */
	public static CiplError getError(String errName) {
		if (errName == null || errName.length() == 0) return CI_SOK;
		for (CiplError e : values())
			if (e.name().equals(errName)) return e;
		return CI_EFAIL;
	}
}
