/*
 * Opens an SQLite database kept on external storage and defines its schema. The apps table holds,
 * for each package, its name, lists of components, permission text, traffic in MB, two date
 * strings and integer flags. The device table holds properties of the device. Both tables are
 * created together on first open, and a higher version adds a fecha column to apps.
 */
package es.mitevex.forensic.free;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class BaseDeDatos extends SQLiteOpenHelper {
    public static String DB_PATH = "/Forensic/databases/";
    public static String DB_NAME = "db_apps";
    public static int v_db = 1;
    String sqlCreate = "CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, receivers TEXT, servicios TEXT, descripcion TEXT, mbrecived DOUBLE, mbsend DOUBLE, market TEXT, ruta TEXT, type INTEGER, permisos TEXT, permisos1 TEXT, permisos2 TEXT, permisos3 TEXT, fecha1 TEXT, fecha2 TEXT, flag_sys INTEGER, flag_receiver INTEGER, flag_google INTEGER, flag_desconocido INTEGER, flag_servicios INTEGER, flag_permisos INTEGER)";
    String sqlCreate2 = "CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, imei TEXT, modelo TEXT, android_v TEXT, root TEXT, d_usb TEXT, od TEXT, patron TEXT, fecha TEXT, operador TEXT, mail TEXT, admindevices TEXT)";
    String sqlUpdate = "ALTER TABLE apps ADD COLUMN fecha TEXT;";
    private final Context myContext;

    public BaseDeDatos(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
        // The file path is the external storage root followed by DB_PATH and the given name, so a
        // name of db_apps resolves to that root plus /Forensic/databases/db_apps.
        super(contexto, Environment.getExternalStorageDirectory() + DB_PATH + nombre, factory, version);
        this.myContext = contexto;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db.isReadOnly()) {
            db = getWritableDatabase();
        }
        // Both CREATE statements run in the same call, so a new file gets apps and device
        // together; neither includes fecha, which only onUpgrade adds.
        db.execSQL(sqlCreate);
        db.execSQL(sqlCreate2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any move to a higher version runs the single ALTER, however many versions apart old and
        // new are.
        if (newVersion > oldVersion) {
            db.execSQL(sqlUpdate);
        }
    }
}
