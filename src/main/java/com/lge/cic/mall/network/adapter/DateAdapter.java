/*
 * Moshi adapter that maps JSON date strings in yyyy-MM-dd form to Date and back, with one
 * US-locale formatter shared by both directions.
 */
package com.lge.cic.mall.network.adapter;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateAdapter {
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @FromJson
    final Date fromJson(String date) {
        try {
            return format.parse(date);
        } catch (Exception ignore) {

        }
        // Reached when parsing throws, so malformed or null input becomes a null Date instead of
        // an error.
        return null;
    }

    @ToJson
    final String toJson(Date date) {
        String result = "";
        try {
            result = format.format(date);
        } catch (Exception ignore) {

        }
        return result;
    }
}
