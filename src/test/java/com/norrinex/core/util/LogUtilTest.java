/*
 * Checks that LogUtil.objectToString renders an object as Name=value pairs, each followed by "|",
 * in the order the fields are declared. It also expects an empty string both for null and for a
 * class whose field has no getter.
 */
package com.norrinex.core.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class LogUtilTest {

    public static class User {
        private String name = "Li";
        private Integer userId = 7;
        private int age = 30;
        /**
         * The epoch Date gives a fixed value. The expected string builds it with the same
         * Date.toString in the same JVM, so the default time zone cannot make the two sides
         * differ.
         */
        private Date born = new Date(0);

        public String getName() {
            return name;
        }

        public Integer getUserId() {
            return userId;
        }

        public int getAge() {
            return age;
        }

        public Date getBorn() {
            return born;
        }
    }

    public static class NoGetter {
        private String name = "Li";
    }

    @Test
    public void writesEachDeclaredFieldThroughItsGetter() {
        // Each label is the getter name without "get", e.g. userId becomes UserId. The last pair
        // keeps its trailing "|".
        assertEquals("Name=Li|UserId=7|Age=30|Born=" + new Date(0) + "|", LogUtil.objectToString(new User()));
    }

    @Test
    public void givesEmptyForNullAndStopsAtAMissingGetter() {
        assertEquals("", LogUtil.objectToString(null));
        assertEquals("", LogUtil.objectToString(new NoGetter()));
    }

}
