package com.lge.cic.mall.database;

import io.realm.annotations.RealmModule;

/**
 * Realm 데이터베이스 라이브러리 사용
 */
@RealmModule
public class MyRealmModule {

}
