/*
 * Names each kind of JSON token, plus a marker for document end.
 */
package com.cynozo.srickers.wastickerapps;

public enum JsonToken {
    BEGIN_ARRAY,
    END_ARRAY,
    BEGIN_OBJECT,
    END_OBJECT,
    NAME,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    END_DOCUMENT
}
