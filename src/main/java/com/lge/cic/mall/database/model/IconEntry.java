/*
 * A stored icon record holding a name and a file path; its image is decoded from that path on
 * first request and kept in memory for later calls.
 */
package com.lge.cic.mall.database.model;

import android.graphics.drawable.Drawable;

import io.realm.RealmObject;
import io.realm.IconEntryRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class IconEntry extends RealmObject implements IconEntryRealmProxyInterface {

  String name;
  String path;
  public Drawable icon;

  public IconEntry() {
    ((RealmObjectProxy) this).realm$injectObjectContext();
  }

  /**
   * Synchronized so concurrent callers decode only once; a null decode result is not kept, so the
   * next call reads the file again.
   */
  public final synchronized Drawable getIcon() {
    if (icon == null) {
      icon = Drawable.createFromPath(realmGet$path());
    }
    return icon;
  }

  @Override
  public String toString() {
    return realmGet$name() + "@" + realmGet$path();
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPath(String path) {
    this.path = path;
  }

  @Override
  public String realmGet$path() {
    return path;
  }

  @Override
  public String realmGet$name() {
    return name;
  }
}
