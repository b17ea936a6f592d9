package com.wellevel.auth.flow;

/**
 * Delivers a token to the requester's callback, as the inline Runnable in onPostExecute does.
 */
final class TokenRequester$TokenTask$5 implements Runnable {
   final TokenRequester this$0;
   final String token;

   TokenRequester$TokenTask$5(TokenRequester requester, String token) {
      this.this$0 = requester;
      this.token = token;
   }

   public final void run() {
      this.this$0.callback.onToken(this.token);
   }
}
