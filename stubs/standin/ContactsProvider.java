// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// does not have. It keeps raw contacts and their Data rows in SQLite, answers the Data queries the
// app makes, takes the inserts of applyBatch and writes real vCards for
// Contacts.CONTENT_MULTI_VCARD_URI. With the system property "contacts.seed" naming a vCard file,
// it starts with those cards, each in the account its X-ACCOUNT-NAME and X-ACCOUNT-TYPE give.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.RawProperty;
import ezvcard.property.Telephone;

public class ContactsProvider extends ContentProvider {
    public static final String SEED_PROPERTY = "contacts.seed";
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd", "dd.MM.yyyy"};
    /** vCard types by the provider's type codes: index 1 HOME, 2 MOBILE, 3 WORK. */
    private static final TelephoneType[] PHONE_TYPES = {null, TelephoneType.HOME, TelephoneType.CELL, TelephoneType.WORK};
    private static final EmailType[] EMAIL_TYPES = {null, EmailType.HOME, EmailType.WORK};
    private static final AddressType[] ADDRESS_TYPES = {null, AddressType.HOME, AddressType.WORK};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The rows live in an in-memory database, so each provider instance starts empty or from
        // the seed file, while the phone's contacts provider keeps its rows on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, display_name TEXT, photo_uri TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, mimetype TEXT");
        for (int i = 1; i <= 15; i++) data.append(", data").append(i);
        db.execSQL(data.append(")").toString());
        // contact_id and lookup are both the raw contact's id, so each raw contact is its own
        // contact. The phone's provider joins raw contacts into aggregate contacts and gives them
        // opaque lookup keys.
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contact_id AS contact_id, raw_contact_id AS lookup,"
                + " account_name, account_type, display_name, photo_uri"
                + " FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id");
        String seed = System.getProperty(SEED_PROPERTY);
        if (!TextUtils.isEmpty(seed)) {
            try {
                for (VCard card : Ezvcard.parse(new File(seed)).all()) seed(card);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + seed, e);
            }
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only Data URIs are answered, and a row id on the path is ignored, so the whole view is
        // queried. Any other URI gives null, whereas the phone's provider also serves contacts,
        // raw contacts and more.
        if (!uri.getPath().startsWith("/data")) return null;
        return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every insert URI that is not under raw_contacts goes into the data table. For a raw
        // contact only the account name and type are kept.
        if (uri.getPath().startsWith("/raw_contacts")) {
            ContentValues raw = new ContentValues();
            raw.put(RawContacts.ACCOUNT_NAME, values.getAsString(RawContacts.ACCOUNT_NAME));
            raw.put(RawContacts.ACCOUNT_TYPE, values.getAsString(RawContacts.ACCOUNT_TYPE));
            return ContentUris.withAppendedId(RawContacts.CONTENT_URI, db.insertOrThrow("raw_contacts", null, raw));
        }
        String mimetype = values.getAsString(Data.MIMETYPE);
        String rawId = values.getAsString(Data.RAW_CONTACT_ID);
        ContentValues rawUpdate = new ContentValues();
        if (Phone.CONTENT_ITEM_TYPE.equals(mimetype) && values.get(Phone.NORMALIZED_NUMBER) == null) {
            values.put(Phone.NORMALIZED_NUMBER, normalize(values.getAsString(Phone.NUMBER)));
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype) && values.get(StructuredPostal.FORMATTED_ADDRESS) == null) {
            values.put(StructuredPostal.FORMATTED_ADDRESS, join(", ", values, StructuredPostal.STREET, StructuredPostal.POBOX,
                    StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY));
        } else if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
            String name = values.getAsString(StructuredName.DISPLAY_NAME);
            rawUpdate.put(RawContacts.DISPLAY_NAME_PRIMARY, TextUtils.isEmpty(name)
                    ? join(" ", values, StructuredName.PREFIX, StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME,
                    StructuredName.FAMILY_NAME, StructuredName.SUFFIX) : name);
        } else if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
            rawUpdate.put(Contacts.PHOTO_URI, Uri.withAppendedPath(Uri.withAppendedPath(Contacts.CONTENT_URI, rawId),
                    Contacts.Photo.CONTENT_DIRECTORY).toString());
        }
        long id = db.insertOrThrow("data", null, values);
        if (rawUpdate.size() > 0) db.update("raw_contacts", rawUpdate, "_id = ?", new String[]{rawId});
        return ContentUris.withAppendedId(Data.CONTENT_URI, id);
    }

    /** Keeps the digits and a leading '+', as the provider's normalized number does. */
    private static String normalize(String number) {
        if (number == null) return null;
        // Only non-digits are dropped and no country code is added. The phone's provider formats
        // the normalized number to E.164 for the device's country.
        String digits = number.replaceAll("[^0-9]", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }

    private static String join(String separator, ContentValues values, String... keys) {
        List<String> parts = new ArrayList<>();
        for (String key : keys) {
            if (!TextUtils.isEmpty(values.getAsString(key))) parts.add(values.getAsString(key));
        }
        return TextUtils.join(separator, parts);
    }

    /** Serves the multi-vCard of the contacts whose lookup keys the last path segment lists, and a contact's photo. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        byte[] bytes;
        if (uri.toString().startsWith(Contacts.CONTENT_MULTI_VCARD_URI.toString())) {
            List<VCard> cards = new ArrayList<>();
            for (String key : uri.getLastPathSegment().split(":")) cards.add(toVCard(key));
            bytes = Ezvcard.write(cards).version(VCardVersion.V3_0).go().getBytes();
        } else if (segments.size() == 3 && segments.get(2).equals(Contacts.Photo.CONTENT_DIRECTORY)) {
            try (Cursor c = db.query("data", new String[]{Photo.PHOTO}, "raw_contact_id = ? AND mimetype = ?",
                    new String[]{segments.get(1), Photo.CONTENT_ITEM_TYPE}, null, null, null)) {
                if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
                bytes = c.getBlob(0);
            }
        } else {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            File file = File.createTempFile("contacts", null, getContext().getCacheDir());
            Files.write(file.toPath(), bytes);
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                    0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private VCard toVCard(String rawId) {
        VCard card = new VCard();
        try (Cursor c = db.query("view_data", null, "raw_contact_id = ?", new String[]{rawId}, null, null, "_id")) {
            while (c.moveToNext()) {
                String mimetype = c.getString(c.getColumnIndexOrThrow(Data.MIMETYPE));
                String value = c.getString(c.getColumnIndexOrThrow(Data.DATA1));
                int type = c.getInt(c.getColumnIndexOrThrow(Data.DATA2));
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    card.setFormattedName(c.getString(c.getColumnIndexOrThrow(RawContacts.DISPLAY_NAME_PRIMARY)));
                    ezvcard.property.StructuredName n = new ezvcard.property.StructuredName();
                    n.setGiven(c.getString(c.getColumnIndexOrThrow(StructuredName.GIVEN_NAME)));
                    n.setFamily(c.getString(c.getColumnIndexOrThrow(StructuredName.FAMILY_NAME)));
                    card.setStructuredName(n);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    Telephone tel = new Telephone(value);
                    if (typeOf(PHONE_TYPES, type) != null) tel.getTypes().add(typeOf(PHONE_TYPES, type));
                    card.addTelephoneNumber(tel);
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    card.addEmail(value, typeOf(EMAIL_TYPES, type) != null ? new EmailType[]{typeOf(EMAIL_TYPES, type)} : new EmailType[0]);
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    Address address = new Address();
                    address.setStreetAddress(c.getString(c.getColumnIndexOrThrow(StructuredPostal.STREET)));
                    address.setPoBox(c.getString(c.getColumnIndexOrThrow(StructuredPostal.POBOX)));
                    address.setLocality(c.getString(c.getColumnIndexOrThrow(StructuredPostal.CITY)));
                    address.setRegion(c.getString(c.getColumnIndexOrThrow(StructuredPostal.REGION)));
                    address.setPostalCode(c.getString(c.getColumnIndexOrThrow(StructuredPostal.POSTCODE)));
                    address.setCountry(c.getString(c.getColumnIndexOrThrow(StructuredPostal.COUNTRY)));
                    address.setLabel(value);
                    if (typeOf(ADDRESS_TYPES, type) != null) address.getTypes().add(typeOf(ADDRESS_TYPES, type));
                    card.addAddress(address);
                } else if (Event.CONTENT_ITEM_TYPE.equals(mimetype) && type == Event.TYPE_BIRTHDAY) {
                    java.util.Date date = parseDate(value);
                    if (date != null) card.setBirthday(new Birthday(date));
                    // A date without a year, "--03-05", goes out as stored; ezvcard writes none in 3.0.
                    else card.addExtendedProperty("BDAY", value);
                }
            }
        }
        return card;
    }

    private static java.util.Date parseDate(String text) {
        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format).parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private void seed(VCard card) {
        ContentValues raw = new ContentValues();
        RawProperty accountName = card.getExtendedProperty("X-ACCOUNT-NAME");
        RawProperty accountType = card.getExtendedProperty("X-ACCOUNT-TYPE");
        raw.put(RawContacts.ACCOUNT_NAME, accountName == null ? null : accountName.getValue());
        raw.put(RawContacts.ACCOUNT_TYPE, accountType == null ? null : accountType.getValue());
        String rawId = insert(RawContacts.CONTENT_URI, raw).getLastPathSegment();
        if (card.getFormattedName() != null || card.getStructuredName() != null) {
            ContentValues v = row(rawId, StructuredName.CONTENT_ITEM_TYPE);
            if (card.getFormattedName() != null) v.put(StructuredName.DISPLAY_NAME, card.getFormattedName().getValue());
            if (card.getStructuredName() != null) {
                v.put(StructuredName.GIVEN_NAME, card.getStructuredName().getGiven());
                v.put(StructuredName.FAMILY_NAME, card.getStructuredName().getFamily());
            }
            insert(Data.CONTENT_URI, v);
        }
        for (Telephone tel : card.getTelephoneNumbers()) {
            ContentValues v = row(rawId, Phone.CONTENT_ITEM_TYPE);
            v.put(Phone.NUMBER, tel.getText());
            v.put(Phone.TYPE, typeCode(PHONE_TYPES, tel.getTypes(), Phone.TYPE_OTHER));
            insert(Data.CONTENT_URI, v);
        }
        for (ezvcard.property.Email email : card.getEmails()) {
            ContentValues v = row(rawId, Email.CONTENT_ITEM_TYPE);
            v.put(Email.ADDRESS, email.getValue());
            v.put(Email.TYPE, typeCode(EMAIL_TYPES, email.getTypes(), Email.TYPE_OTHER));
            insert(Data.CONTENT_URI, v);
        }
        for (Address address : card.getAddresses()) {
            ContentValues v = row(rawId, StructuredPostal.CONTENT_ITEM_TYPE);
            v.put(StructuredPostal.STREET, address.getStreetAddress());
            v.put(StructuredPostal.POBOX, address.getPoBox());
            v.put(StructuredPostal.CITY, address.getLocality());
            v.put(StructuredPostal.REGION, address.getRegion());
            v.put(StructuredPostal.POSTCODE, address.getPostalCode());
            v.put(StructuredPostal.COUNTRY, address.getCountry());
            v.put(StructuredPostal.TYPE, typeCode(ADDRESS_TYPES, address.getTypes(), StructuredPostal.TYPE_OTHER));
            insert(Data.CONTENT_URI, v);
        }
        if (card.getBirthday() != null && card.getBirthday().getDate() != null) {
            ContentValues v = row(rawId, Event.CONTENT_ITEM_TYPE);
            v.put(Event.START_DATE, new SimpleDateFormat(DATE_FORMATS[0]).format(card.getBirthday().getDate()));
            v.put(Event.TYPE, Event.TYPE_BIRTHDAY);
            insert(Data.CONTENT_URI, v);
        }
    }

    private static ContentValues row(String rawId, String mimetype) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, rawId);
        v.put(Data.MIMETYPE, mimetype);
        return v;
    }

    /** The provider's code of the first listed type that it knows; other when none. */
    private static <T> int typeCode(T[] codes, List<T> types, int other) {
        for (int i = 1; i < codes.length; i++) {
            if (types.contains(codes[i])) return i;
        }
        return other;
    }

    /** The vCard type of the provider's type code; null for a code it has none for. */
    private static <T> T typeOf(T[] types, int code) {
        return code < types.length ? types[code] : null;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, while the phone's provider returns the MIME type of its
        // contact, raw contact and data URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports zero rows, where the phone's provider removes the matching
        // rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, where the phone's provider updates the matching
        // rows.
        return 0;
    }
}
