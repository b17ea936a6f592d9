/*
 * A callback that acts on one push payload's key-value data.
 */
package com.lge.cic.mall.firebase;

import android.content.Context;

import java.util.Map;

public interface MessageHandler {

  void handle(Context context, Map<String, String> data);
}
