/*
 * Stands in for the platform's Sequence: a new unique id on each call.
 */
package kd.ebg.egf.common.utils;

import java.util.UUID;

public class Sequence {

    public static String genSequence() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
