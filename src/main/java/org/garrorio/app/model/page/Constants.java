package org.garrorio.app.model.page;

/**
 * Shared text constants.
 */
public class Constants {
    // 换行符
    public static final String NEW_LINE = System.getProperty("line.separator");
}
