package com.wellevel.auth.flow;

/**
 * Reports failure "403" to the manager's callback, which must be set.
 */
public final class AuthManager$2 implements Runnable {
   final AuthManager this$0;

   public AuthManager$2(AuthManager manager) {
      this.this$0 = manager;
   }

   public final void run() {
      this.this$0.callback.onFailure("403");
   }
}
