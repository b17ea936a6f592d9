package com.wellevel.auth.flow;

/**
 * Reports 403 with a fixed message to the requester's callback.
 */
final class TokenRequester$TokenTask$6 implements Runnable {
   final TokenRequester this$0;

   TokenRequester$TokenTask$6(TokenRequester requester) {
      this.this$0 = requester;
   }

   public final void run() {
      this.this$0.callback.onError("403","Failed to receive authorization response.");
   }
}
