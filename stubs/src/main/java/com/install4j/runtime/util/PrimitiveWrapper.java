/*
 * Stand-in for install4j's runtime class com.install4j.runtime.util.PrimitiveWrapper (not part of any served
 * artifact): boxes the result of a compiled condition expression.
 */
package com.install4j.runtime.util;

public class PrimitiveWrapper
{
    public static Object wrap(boolean value)
    {
        return Boolean.valueOf(value);
    }
}
