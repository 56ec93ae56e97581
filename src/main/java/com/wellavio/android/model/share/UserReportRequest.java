/*
 * Two enums whose constants each carry a numeric string code, with toString returning that code so
 * that a constant can be concatenated or put into a parameter map directly.
 */
package com.wellavio.android.model.share;

public class UserReportRequest {
    public enum ReportSource{
        FEED("1"),
        //item detail
        ITEM_DETAIL("2");
    String value;

    ReportSource(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Yields the code rather than the constant name, so FEED prints "1".
        return value;
    }
}
    public enum ReportType{
        //用户
        USER("0"),
        ITEM("1");
        String value;

        private ReportType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
