package com.soldalio.verificationlibrary;

/**
 * Types shared by the callers of the verification library.
 */
public class CiVerificationLibraryDefines {

    /**
     * Told the outcome of an asynchronous command, on the library's worker thread. code is "0" on
     * success or a negative number; msg describes it; extra holds the command's answer, if any.
     */
    public interface CommandListener {
        void onCommandFinished(String command, String code, String msg, String extra);
    }
}
