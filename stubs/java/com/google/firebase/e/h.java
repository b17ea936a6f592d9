// Stand-in for Firebase's user-agent publisher: a() is the user agent.
package com.google.firebase.e;

public interface h {
    String a();
}
