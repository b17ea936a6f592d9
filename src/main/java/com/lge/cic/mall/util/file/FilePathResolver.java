/*
 * Turns a picked file's Uri into a filesystem path. A file Uri gives its own path, and a content
 * Uri is queried for the MediaStore DATA column. Every other case gives null, including null
 * input, another scheme or a failed query.
 */
package com.lge.cic.mall.util.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 파일 선택 결과 Uri의 실제 파일 경로를 구함 (Lollipop 이전 단말용)
 */
public final class FilePathResolver {

  private FilePathResolver() {
  }

  /**
   * @return file Uri는 그 경로, content Uri는 MediaStore의 DATA 값, 알 수 없으면 null
   */
  public static String getPath(Context context, Uri uri) {
    if (uri == null) {
      return null;
    }
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      return uri.getPath();
    }
    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
      String[] projection = {MediaStore.MediaColumns.DATA};
      // try-with-resources closes the cursor on every path, and a null cursor from the resolver is
      // skipped without error.
      try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
        if (cursor != null && cursor.moveToFirst()) {
          // Only the first row is read. getColumnIndexOrThrow throws when DATA is absent, and the
          // catch turns that into null.
          return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        }
      } catch (RuntimeException e) {
        return null;
      }
    }
    return null;
  }
}
