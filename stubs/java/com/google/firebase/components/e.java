// Stand-in for Firebase's component container: b(type) is every registered instance of a type.
package com.google.firebase.components;

import java.util.Set;

public interface e {
    <T> Set<T> b(Class<T> type);
}
