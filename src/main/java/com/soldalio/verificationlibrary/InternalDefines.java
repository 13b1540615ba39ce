package com.soldalio.verificationlibrary;

/**
 * Version and error texts used inside the library.
 */
class InternalDefines {

    static final int ChannelCollectorMajorVersion = 1;
    static final int ChannelCollectorMinorVersion = 0;

    /**
     * 0 is success; -2 means the server could not be reached or gave no usable answer.
     */
    static String getErrorDescription(int errorCode) {
        switch (errorCode) {
            case 0:
                return "OK";
            case -2:
                return "Server not reachable or bad reply";
            default:
                return "Unknown error " + errorCode;
        }
    }
}
