// Stand-in for the Realm accessor interface of the IconSchedule model.
package io.realm;

import java.util.Date;

public interface ak {
    RealmList c();

    Date d();

    Date e();

    int o_();
}
