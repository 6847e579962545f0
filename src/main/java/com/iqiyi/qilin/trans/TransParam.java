/*
 * Holds string keys that are each equal to their constant's name in lower case, such as COLD_START
 * to "cold_start", plus two enums that carry codes. LogLevel holds an int from 0 to 3 and is the
 * type setDebug takes. ApplyType holds string codes from "0" to "8".
 */
package com.iqiyi.qilin.trans;

public final class TransParam {
    public static final String ACCOUNT              = "account";
    public static final String COLD_START           = "cold_start";
    public static final String DESTINATION          = "destination";
    public static final String CONTENT              = "content";
    public static final String SOURCE_ID            = "source_id";
    public static final String SOURCE_NAME          = "source_name";
    public static final String SCORE                = "score";
    public static final String ROLE_NAME            = "role_name";
    public static final String ROLE_LEVEL           = "role_level";
    public static final String GOODS_ID             = "goods_id";
    public static final String BILL_ID              = "bill_id";
    public static final String APPLY_TYPE           = "apply_type";
    public static final String MONEY                = "money";
    public static final String INTERVAL_TIME        = "interval_time";
    public static final String TOTAL_TIME           = "total_time";
    
    public static final String EXTRA                = "extra";
    
    /**
     * The levels run upward in declaration order, from LOG_NONE at 0 to LOG_ERROR at 3.
     */
    public enum LogLevel {
        LOG_NONE(0),
        LOG_DEBUG(1),
        LOG_INFO(2),
        LOG_ERROR(3);

        /**
         * This field is public and not final, and value() returns whatever it holds at the time of
         * the call.
         */
        public int value;

        LogLevel(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }
    
    /**
     * The codes follow declaration order, so each ordinal matches its code as a number: CREDIT has
     * ordinal 8 and code "8".
     */
    public enum ApplyType {
        LOAN("0"),
        CARD("1"),
        FINANCING("2"),
        DRAFT("3"),
        OVERDRAFT("4"),
        FACTORING("5"),
        DISCOUNT("6"),
        REPURCHASE("7"),
        CREDIT("8");

        public String value;

        ApplyType(String value) {
            this.value = value;
        }

        /**
         * Returns the code as a string, for example "1" for CARD, rather than an int as in
         * LogLevel.
         */
        public String value() {
            return this.value;
        }
    }
}
