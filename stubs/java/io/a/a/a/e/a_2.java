// Stand-in for the bundled SDK's crash report sender base class.
package io.a.a.a.e;

public class a_2 {
}
