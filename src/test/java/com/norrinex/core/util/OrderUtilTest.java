/*
 * Checks that OrderUtil.orderByList pairs comma-separated columns with comma-separated codes by
 * position, where 0 gives asc and 1 gives desc. Unusable columns or codes are dropped rather than
 * copied into the clause.
 */
package com.norrinex.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrderUtilTest {

    @Test
    public void pairsEachColumnWithItsOrderCode() {
        assertEquals(" order by name asc ,age desc ", OrderUtil.orderByList("name,age", "0,1"));
    }

    @Test
    public void dropsColumnsAndDirectionsThatAreNotPlain() {
        // The column holding a semicolon is dropped, yet age keeps its own code 1, so pairing
        // follows the original positions.
        assertEquals(" order by age desc ", OrderUtil.orderByList("name;drop table t,age", "0,1"));
        assertEquals(" order by name,age DESC ", OrderUtil.orderByList("name,age", "1;--,DESC"));
        // Age has no code, so it gets no direction and no trailing space.
        assertEquals(" order by name asc ,age", OrderUtil.orderByList("name,age", "0"));
    }

    @Test
    public void givesNothingWithoutAnyUsableColumn() {
        assertEquals("", OrderUtil.orderByList("1=1 or x", "0"));
        assertEquals("", OrderUtil.orderByList(null, "0"));
        // An empty code list gives no clause even for a usable column.
        assertEquals("", OrderUtil.orderByList("name", ""));
    }

}
