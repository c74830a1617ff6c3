// Stand-in for the phone's contacts provider (ContactsContract, authority "com.android.contacts"): an inserted
// contact (display_name, data1 = phone number) gets an id; its contact Uri reads the name, and the phones table
// ("data/phones", selection "contact_id = <id>") reads its number.
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private final List<String[]> contacts = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        contacts.add(new String[]{values.getAsString(Phone.DISPLAY_NAME), values.getAsString(Phone.NUMBER)});
        return ContentUris.withAppendedId(uri, contacts.size());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean phones = uri.getPath().startsWith("/data/phones");
        MatrixCursor c = new MatrixCursor(phones ? new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}
                : new String[]{Phone._ID, Phone.DISPLAY_NAME});
        // Reads only the digits of the selection and ignores projection, selectionArgs and
        // sortOrder, unlike the real provider, which runs them as a query.
        long id = phones ? Long.parseLong(selection.replaceAll("\\D", "")) : ContentUris.parseId(uri);
        if (id >= 1 && id <= contacts.size()) {
            String[] contact = contacts.get((int) id - 1);
            if (phones)
                c.addRow(new Object[]{id, id, contact[0], contact[1]});
            else
                c.addRow(new Object[]{id, contact[0]});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and reports 0 rows, unlike the real provider, which deletes matching
        // rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
