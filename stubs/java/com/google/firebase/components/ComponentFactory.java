// Stand-in for Firebase's component factory.
package com.google.firebase.components;

/**
 * Not generic, unlike the library's ComponentFactory<T>.
 */
public interface ComponentFactory {
    Object create(ComponentContainer container);
}
