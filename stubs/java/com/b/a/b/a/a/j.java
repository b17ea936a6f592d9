// Stand-in for the bundled JSON library's type detector: a(type) is the type's writing code.
package com.b.a.b.a.a;

import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

public class j {
    public static final int STRING = 1;
    public static final int NUMBER = 2;
    public static final int BOOLEAN = 3;
    public static final int DATE = 4;
    public static final int OTHER = 27;
    public static final int CHARACTER = 28;
    public static final int UUID_TYPE = 29;
    public static final int URL_TYPE = 30;

    public static j a(int features) {
        return new j();
    }

    public int a(Class<?> type) {
        if (type == String.class) return STRING;
        if (Number.class.isAssignableFrom(type)) return NUMBER;
        if (type == Boolean.class) return BOOLEAN;
        if (Date.class.isAssignableFrom(type)) return DATE;
        if (type == Character.class || CharSequence.class.isAssignableFrom(type)) return CHARACTER;
        if (type == UUID.class) return UUID_TYPE;
        if (type == URL.class || type == URI.class) return URL_TYPE;
        return OTHER;
    }
}
