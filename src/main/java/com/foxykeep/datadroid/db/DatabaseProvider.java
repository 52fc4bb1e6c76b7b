package com.foxykeep.datadroid.db;

/**
 * The request cache is served by the app's one provider, com.galvimex.andpush.db.DatabaseProvider,
 * whose tables include DATADROID_CACHE; this name gives CacheHelper its authority.
 */
public class DatabaseProvider extends com.galvimex.andpush.db.DatabaseProvider {
}
