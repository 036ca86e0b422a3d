/*
 * Placeholder until its job, start-up and keys (issue 4), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package com.selnovik.key;

import java.util.*;

public class KeyManager {
    private static final String JOB = "start-up and keys (issue 4)";
    public KeyManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public static void signKey(sb.model.Key arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public static Collection<? extends sb.model.Key> importSBKFile(java.io.File arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public static void decrypt(byte[] arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public static String getUserCode(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public static sb.model.Key parseKey(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public static void encrypt(byte[] arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public static String getEmail(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public static String getFirstName(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public static String getLastName(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public static sb.model.Key parseKey(String arg0, sb.model.User arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public static boolean addRegKey(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public static boolean addAssociationKey(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public enum KeyResult {
        ADD_RESULT_BOOK, ADD_RESULT_REG, ADD_RESULT_ASSOCIATION, ADD_RESULT_FAILED, ADD_RESULT_NONE;
    }
}
