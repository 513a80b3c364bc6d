/*
 * Turns comma-separated sort columns and matching direction codes into an SQL order by clause,
 * dropping any column that is not a plain identifier.
 */
package com.norrinex.core.util;

public final class OrderUtil {

    private OrderUtil() {

    }

    public static String orderByList(String sortField, String sortOrder) {
        StringBuffer sb = new StringBuffer();
        // If either input is null or empty, the result is an empty string. A missing direction
        // entry leaves that column without asc or desc.
        if (sortField != null && !"".equals(sortField) && sortOrder != null && !"".equals(sortOrder)) {
            String[] fields = sortField.split(",");
            String[] orders = sortOrder.split(",");
            sb.append(" order by ");
            int count = 0;
            for (int i = 0; i < fields.length; i++) {
                String col = fields[i].trim();
                String by = i < orders.length ? orders[i] : "";
                // Directions are compared untrimmed: 0 and 1 map to asc and desc, a literal asc or
                // desc is kept, and anything else is cleared.
                if ("0".equals(by)) {
                    by = " asc ";
                } else if ("1".equals(by)) {
                    by = " desc ";
                }
                // only plain column names and sort directions may reach the SQL
                if (!col.matches("[A-Za-z0-9_.]+")) {
                    continue;
                }
                if (!by.matches("(?i)\\s*(asc|desc)?\\s*")) {
                    by = "";
                }
                if (count != 0) {
                    sb.append(",");
                }
                // Example: ("name, age", "1,0") gives " order by name desc ,age asc ".
                sb.append(col + (by.trim().isEmpty() ? "" : " " + by.trim() + " "));
                count++;
            }
            // If every column was rejected, the prefix is cleared so no bare order by is returned.
            if (count == 0) {
                sb.setLength(0);
            }
        }
        return sb.toString();
    }

}
