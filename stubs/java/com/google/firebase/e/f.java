// Stand-in for Firebase's library version: a() the name, b() the version.
package com.google.firebase.e;

public abstract class f {
    public abstract String a();

    public abstract String b();
}
