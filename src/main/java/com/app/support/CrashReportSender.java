/*
 * Declares a package-private final subclass that adds nothing to its superclass.
 */
package com.app.support;

final class CrashReportSender extends io.a.a.a.e.a_2 {

}
