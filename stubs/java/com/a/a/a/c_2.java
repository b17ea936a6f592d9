// Stand-in for the Play install-referrer state listener: a(responseCode) once set up (0 is OK).
package com.a.a.a;

public interface c_2 {
    void a(int responseCode);
}
