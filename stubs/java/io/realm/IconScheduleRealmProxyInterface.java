// Stand-in for the Realm accessor interface of the IconSchedule model.
package io.realm;

import com.lge.cic.mall.database.model.IconEntry;

import java.util.Date;

public interface IconScheduleRealmProxyInterface {
    RealmList<IconEntry> realmGet$items();

    Date realmGet$startDate();

    Date realmGet$endDate();

    int realmGet$revision();
}
