/*
 * A stored set of icon entries that is valid over a date range and carries a revision number.
 * isActive decides whether the set can be used now: every entry's file must exist on disk, and the
 * current time must fall inside the range.
 */
package com.lge.cic.mall.database.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.IconScheduleRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class IconSchedule extends RealmObject implements IconScheduleRealmProxyInterface {

  private int revision;
  private RealmList<IconEntry> items;
  private Date startDate;
  private Date endDate;

  public IconSchedule() {
    ((RealmObjectProxy) this).realm$injectObjectContext();
  }

  public final boolean isActive() {
    RealmList<IconEntry> iconItems = realmGet$items();
    // An empty item list passes this file check.
    for (IconEntry icon : iconItems) {
      File file = new File(icon.realmGet$path());
      if (!file.exists()) {
        return false;
      }
    }

    // The range check is strict on both ends. Begin is the exact start instant, while end is moved
    // to 23:59:59 on the end date and keeps its milliseconds, so an end date of 10:00 still admits
    // times later that same evening.
    Calendar now = GregorianCalendar.getInstance(Locale.getDefault());

    Calendar begin = GregorianCalendar.getInstance(Locale.getDefault());
    begin.setTime(realmGet$startDate());
    Calendar end = GregorianCalendar.getInstance(Locale.getDefault());
    end.setTime(realmGet$endDate());
    end.set(Calendar.HOUR_OF_DAY, 23);
    end.set(Calendar.MINUTE, 59);
    end.set(Calendar.SECOND, 59);

    return now.after(begin) && now.before(end);
  }

  public void setIndex(int index) {
    this.revision = index;
  }

  public void setItems(RealmList<IconEntry> items) {
    this.items = items;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  @Override
  public RealmList<IconEntry> realmGet$items() {
    return items;
  }

  @Override
  public Date realmGet$startDate() {
    return startDate;
  }

  @Override
  public Date realmGet$endDate() {
    return endDate;
  }

  @Override
  public int realmGet$revision() {
    return revision;
  }
}
