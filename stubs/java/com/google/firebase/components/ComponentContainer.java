// Stand-in for Firebase's component container: setOf(type) is every registered instance of a type.
package com.google.firebase.components;

import java.util.Set;

/**
 * Only setOf here, whereas the library's container also has get.
 */
public interface ComponentContainer {
    <T> Set<T> setOf(Class<T> type);
}
