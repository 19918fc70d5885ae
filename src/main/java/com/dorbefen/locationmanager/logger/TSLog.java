package com.dorbefen.locationmanager.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The library's logger, and the form of the lines it writes.
 */
public class TSLog {
    public static Logger logger = LoggerFactory.getLogger(TSLog.class);

    /**
     * The line to log for an error.
     */
    public static String error(String message) {
        return "ERROR: " + message;
    }
}
