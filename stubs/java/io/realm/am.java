// Stand-in for the Realm accessor interface of the IconEntry model.
package io.realm;

public interface am {
    String c();

    String q_();
}
