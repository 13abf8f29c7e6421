// Stand-in: a relocated name for the platform's android.database.sqlite.SqliteWrapper, handing on
// to it.
package disa.android.database.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public final class SqliteWrapper {
    private SqliteWrapper() {
    }

    public static Uri insert(Context context, ContentResolver resolver, Uri uri, ContentValues values) {
        return android.database.sqlite.SqliteWrapper.insert(context, resolver, uri, values);
    }
}
