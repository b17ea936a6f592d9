// Stand-in for the Realm accessor interface of the IconEntry model.
package io.realm;

public interface IconEntryRealmProxyInterface {
    String realmGet$path();

    String realmGet$name();
}
