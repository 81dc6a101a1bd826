/*
 * Lists the installed packages from a local SQLite table and lets the user filter, sort and act on
 * them. On first launch, or when the refresh button is pressed, the Carga_DB task reads each
 * installed package through PackageManager. It records the package's origin, traffic, services,
 * receivers and permissions, inserts one row per package into the apps table and then shows the
 * full list. Later launches reload from the table, using the last filter query saved in
 * SharedPreferences if one exists. The filter dialog's result is turned into a SQL string in
 * onActivityResult, saved and handed to Cargar_Lista, which replaces the list's cursor and
 * adapter. maxApps must be set before Carga_DB starts, because it sets the progress bar's maximum.
 */
package es.mitevex.forensic.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Activity_ListaApps extends ListActivity {

	/**
	 * Header text that shows the total and filtered counts, written by Cargar_Lista.
	 */
	TextView info1;
	ImageButton b_filtro;
	String info;
	/**
	 * Number of packages: the progress bar maximum during a load, then the row count of the whole
	 * table once Cargar_Lista runs.
	 */
	int maxApps;
	/**
	 * Adapter over the current cursor; the click handlers cast its items to Cursor to read the
	 * selected row.
	 */
	public ItemListAdapter adapter;
	int filtro;
	/**
	 * Cursor currently shown by the list; Cargar_Lista closes it before replacing it.
	 */
	Cursor cursor;
	SQLiteDatabase db;
	BaseDeDatos dbHelper;

	/**
	 * Unfiltered query, newest install first; it is also run on every reload just to count all
	 * rows.
	 */
	final String q_all = "SELECT nombre, servicios, receivers, ruta, mbsend, mbrecived, type, descripcion, permisos, permisos1, permisos2, permisos3, market, fecha1, _id, fecha2 FROM apps ORDER BY fecha1 DESC";
	/**
	 * Filter query rebuilt on each filter result; its column order differs from q_all, so rows are
	 * always read by column name and never by index.
	 */
	String q_filter = "SELECT nombre, mbsend, mbrecived, servicios, receivers, ruta, type, descripcion, permisos, permisos1, permisos2, market, fecha1, _id, fecha2 FROM apps";
	/**
	 * Base SELECT without WHERE or ORDER BY, copied back into q_filter before each rebuild so
	 * conditions from earlier filters do not pile up.
	 */
	String q_filter_new = q_filter;
	/**
	 * Row count of the query currently displayed, shown in brackets next to the total.
	 */
	int cuentaFiltradas;
	final String Todas="Todas las apps";
	
	
	/** Identificador de las constantes de las llamadas a las activities */
	public final int PETICION_LISTA = 1;
	/**
	 * Request codes matched in onActivityResult; only PETICION_FILTRO is used to start an activity
	 * in this class.
	 */
	public final int PETICION_FILTRO = 2;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.lista);

		info1 = (TextView) findViewById(R.id.info1);
		b_filtro = (ImageButton) findViewById(R.id.b_filtro);

		filtro = 1;

		// The "DB" preference defaults to 0, so on first launch the table is built from
		// PackageManager; the flag is written as soon as the task is launched.
		if (recuperar_int("DB") == 0) {
			Cargar_Lista_apps();
			salvar_int("DB", 1);
		} else {
			// A saved filter query is reapplied so the list looks as it did in the last session;
			// with none, the full list is shown.
			if (recuperar_Str("filtro") != null) {
				Cargar_Lista(recuperar_Str("filtro"));
			} else {
				Cargar_Lista(q_all);
			}
		}

		// Configuracion LongClickListener
		getListView().setLongClickable(true);
		// Long press offers a menu whose item index picks the action, so the order of
		// R.array.select_action_longClick_list must match the branches 0 to 4 below.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, final int position, long id)  {


				// Construimos la lista de acciones disponibles
				final AlertDialog selectAccion = new AlertDialog.Builder(Activity_ListaApps.this)
						.setTitle("Selecciona accion")
						.setItems(R.array.select_action_longClick_list, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int selected) {

								// Salvar APK
								if (selected == 0) {
									try {
										Accion_salvarAPK(position);
									} catch (IOException e) {
										e.printStackTrace();
										Toast.makeText(getApplicationContext(), "Error al salvar la aplicacion",
												Toast.LENGTH_LONG).show();
									}
								} 
								// Ver detalles app
								else if (selected == 1) {
									Accion_abrir_detalles_app(position);
								} 
								// Buscar en Google Play
								else if (selected == 2) {
									Accion_buscar_en_googlePlay(position);
								} 
								//  Detalles Servicios
								else if (selected == 3) {
									try {
										Accion_DetalleServicios(position);
									} catch (IOException e) {
										e.printStackTrace();
									}
								} 
								//  Detalles Receivers
								else if (selected == 4) {
									try {
										Accion_DetalleReceivers(position);
									} catch (IOException e) {
										e.printStackTrace();
									}
								} 
							}
						}).create();
				selectAccion.show();

				// Returning true consumes the long press, so onListItemClick is not also triggered
				// for the same touch.
				return true;

			}

		});

	}

	
	/**
	 * Accion que carga la lista en la DB
	 */
	synchronized public void Cargar_Lista_apps() {

		// The package count is taken here on the UI thread so that onPreExecute can size the
		// progress bar; the task reads the package list again itself.
		List<PackageInfo> apps = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
		maxApps = apps.size();

		new Carga_DB().execute();

	}

	/**
	 * Carga todas las aplicaciones contenidas dentro de la base de datos
	 * 
	 * @param el
	 *            filtro que se requiere aplicar
	 */
	public void Cargar_Lista(String q) {

		dbHelper = new BaseDeDatos(Activity_ListaApps.this, BaseDeDatos.DB_NAME, null, BaseDeDatos.v_db);
		db = dbHelper.getWritableDatabase();

		// The total is counted with q_all whatever query is passed, so the header always shows all
		// rows against the filtered rows.
		Cursor nc = db.rawQuery(q_all, null);
		maxApps = nc.getCount();
		nc.close();

		if (cursor != null) cursor.close();
		// Any SQL string works here, including one saved from an earlier session. Example: 120
		// rows in the table with 35 matching the filter gives "120(35) apps encontradas".
		cursor = db.rawQuery(q, null);
		cuentaFiltradas=cursor.getCount();
		adapter = new ItemListAdapter(Activity_ListaApps.this, cursor);
		setListAdapter(adapter);
		
		dbHelper.close();

		info1.setText(maxApps + "("+cuentaFiltradas+") apps encontradas");

	}

	/**
	 * Accion ejecutada al pulsar la imagebutton del filtro
	 * <p>
	 * Abre el dialogo de filtros
	 * 
	 * @param v
	 */
	public void b_filtro_apps_system_descargadas(View v) {
		// The result comes back in onActivityResult under PETICION_FILTRO.
		Intent i = new Intent();
		i.setClass(Activity_ListaApps.this, Dialog_Filtros_Apps.class);
		startActivityForResult(i, PETICION_FILTRO);
	}

	/**
	 * Accion que boton para actualizar la DB. 
	 * <p>
	 * Borra el fichero de datos y recarga la DB
	 * 
	 * @param v
	 */
	public void b_ActualizarDB(View v) {

		// Borrar DB
		String dbName = Environment.getExternalStorageDirectory() + BaseDeDatos.DB_PATH + BaseDeDatos.DB_NAME;
		// Deletes the database named by this path, then repeats the first-run load: count packages
		// for the progress bar and start Carga_DB, which reloads the list when it finishes.
		deleteDatabase(dbName);
		List<PackageInfo> apps = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
		maxApps = apps.size();
		new Carga_DB().execute();


	}

	/**
	 * Accion ejecutada al pulsar sobre una APP. <br> Abre la ficha
	 * de la aplicacion en Google Play
	 * 
	 * @param posicion
	 *            del elemento seleccionado
	 */
	public void Accion_buscar_en_googlePlay(int position) {

		// The "descripcion" column holds the package name (written in Carga_DB), which is all the
		// store URL needs.
		Cursor cursor = (Cursor) adapter.getItem(position);
		String packageName = cursor
				.getString(cursor.getColumnIndex("descripcion"));

		Uri uri = Uri
				.parse("https://play.google.com/store/apps/details?id="
						+ packageName + "&hl=es");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		startActivity(intent);
	}

	/**
	 * Accion ejecutada al pulsar sobre una APP. <br> Lanza la informacion
	 * de InstallApps en Android
	 * 
	 * @param posicion
	 *            del elemento seleccionado
	 */
	public void Accion_abrir_detalles_app(int position) {

		Cursor cursor = (Cursor) adapter.getItem(position);
		String packageName = cursor
				.getString(cursor.getColumnIndex("descripcion"));

		// Opens the system details page for the package; if no activity handles that action, it
		// falls back to the general applications settings screen.
		try {
			// Open the specific App Info page:
			Intent intent = new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + packageName));
			startActivity(intent);

		} catch (ActivityNotFoundException e) {

			// Open the generic Apps page:
			Intent intent = new Intent(
					Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			startActivity(intent);

		}

	}

	/**
	 * Accion ejecutada al pulsar sobre una APP. <br> Salva
	 * Aplicacion en memoria externa
	 * 
	 * @param posicion
	 *            del elemento seleccionado
	 * @throws IOException 
	 */
	public void Accion_salvarAPK(int position) throws IOException { 

		// The copy is made from the APK path stored in "ruta" (the package's sourceDir), not from
		// a fresh PackageManager lookup.
		Cursor cursor = (Cursor) adapter.getItem(position);
		String packageName = cursor.getString(cursor.getColumnIndex("descripcion"));
		String ruta = cursor.getString(cursor.getColumnIndex("ruta"));
		String name = cursor.getString(cursor.getColumnIndex("nombre"));
		
		// The target folder is created first so the FileOutputStream below can open its file.
		CrearDirectorio(Environment.getExternalStorageDirectory() + "/Forensic/apk/");
	
		File apk = new File(ruta); 
		// The app label becomes the file name; '/' is replaced because it would otherwise be read
		// as a directory separator, e.g. "A/B" is saved as "A_B.apk".
		File copyApk = new File(Environment.getExternalStorageDirectory() + "/Forensic/apk/" + name.replace('/', '_') + ".apk");
		// The whole APK is read into memory and written out in one call; an IOException goes to
		// the caller, which shows an error toast.
		InputStream in = new FileInputStream(apk); 
		byte[] buffer = new byte[in.available()]; in.read(buffer); 
		in.close(); OutputStream out = new FileOutputStream(copyApk); 
		out.write(buffer); 
		out.close(); 
		Toast.makeText(getApplicationContext(), "Aplicacion Salvada en: "
					+ copyApk.getPath(), Toast.LENGTH_LONG).show();

	}
	
	
	/**
	 * Accion ejecutada al pulsar sobre una APP. <br> Detalle
	 * de Receivers de Aplicación
	 * 
	 * @param posicion
	 *            del elemento seleccionado
	 * @throws IOException 
	 */
	public void Accion_DetalleReceivers(int position) throws IOException { 

		// Shows the newline-separated receiver class names stored at load time; the column is left
		// unset when the package declares no receivers.
		Cursor cursor = (Cursor) adapter.getItem(position);
		String packageName = cursor.getString(cursor.getColumnIndex("descripcion"));
		String name = cursor.getString(cursor.getColumnIndex("nombre"));
		String re = cursor.getString(cursor.getColumnIndex("receivers"));

	    Dialog dialog = new Dialog(this);
	    // The same dialog layout serves both the receivers and services views; only the heading
	    // and text differ.
	    dialog.setContentView(R.layout.custondialog_sr);
	    
	    
	    dialog.setTitle(name);
	    
	    TextView name1 = (TextView) dialog.findViewById(R.id.itemName);
	    name1.setText("Receivers:");
		
	    TextView ddata = (TextView) dialog.findViewById(R.id.itemData);
	    ddata.setText(re);
	 
	    dialog.show();


	}
	
	
	
	
	/**
	 * Accion ejecutada al pulsar sobre una APP. <br> Detalle
	 * de Servicios de Aplicación
	 * 
	 * @param posicion
	 *            del elemento seleccionado
	 * @throws IOException 
	 */
	public void Accion_DetalleServicios(int position) throws IOException { 

		// Shows the newline-separated service class names stored at load time; the column is left
		// unset when the package declares no services.
		Cursor cursor = (Cursor) adapter.getItem(position);
		String packageName = cursor.getString(cursor.getColumnIndex("descripcion"));
		String name = cursor.getString(cursor.getColumnIndex("nombre"));
		String se = cursor.getString(cursor.getColumnIndex("servicios"));

	    Dialog dialog = new Dialog(this);
	    dialog.setContentView(R.layout.custondialog_sr);
	    
	    
	    dialog.setTitle(name);
	    
	    TextView name1 = (TextView) dialog.findViewById(R.id.itemName);
	    name1.setText("Servicios:");
		
	    TextView ddata = (TextView) dialog.findViewById(R.id.itemData);
	    ddata.setText(se);
	 
	    dialog.show();


	}
	

	/**
	 * Accion ejecutada al pulsar sobre una APP. Lanza la informacion de
	 * InstallApps en Android
	 * 
	 * @param posicion
	 *            del elemento seleccionado
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		adapter.getItem(position);
		// A short tap does the same as the long-press "Ver detalles app" entry: it opens the
		// package's system details page, or the general apps screen if that fails.
		Cursor cursor = (Cursor) adapter.getItem(position);
		String packageName = cursor
				.getString(cursor.getColumnIndex("descripcion"));

		try {
			// Open the specific App Info page:
			Intent intent = new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + packageName));
			startActivity(intent);

		} catch (ActivityNotFoundException e) {

			// Open the generic Apps page:
			Intent intent = new Intent(
					Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			startActivity(intent);

		}

	}
	


	/**
	 * Forma generica para almacenar datos
	 * 
	 * @param parametro
	 * @param valor
	 */
	public void salvar_str(@SuppressWarnings("hiding") String parametro,
			String valor) {
		// All four helpers share the private preferences file "nombrefichero", so keys like "DB"
		// and "filtro" share one namespace.
		SharedPreferences preferencias = getSharedPreferences("nombrefichero",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferencias.edit();
		editor.putString(parametro, valor);
		// commit writes synchronously, so the value is stored before the method returns.
		editor.commit();
	}

	/**
	 * Forma generica para almacenar datos
	 * 
	 * @param parametro
	 * @param valor
	 */
	public void salvar_int(String parametro, @SuppressWarnings("hiding") int valor) {
		SharedPreferences preferencias = getSharedPreferences("nombrefichero",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferencias.edit();
		editor.putInt(parametro, valor);
		editor.commit();
	}

	/**
	 * Forma generica para recuperar datos
	 * 
	 * @param parametro
	 */
	public int recuperar_int(String parametro) {
		SharedPreferences preferencias = getSharedPreferences("nombrefichero",
				Context.MODE_PRIVATE);
		// A missing key reads as 0; onCreate relies on this to detect the first launch.
		int valor = preferencias.getInt(parametro, 0);
		return valor;
	}

	/**
	 * Forma generica para recuperar datos
	 * 
	 * @param parametro
	 */
	public String recuperar_Str(@SuppressWarnings("hiding") String parametro) {
		SharedPreferences preferencias = getSharedPreferences("nombrefichero",
				Context.MODE_PRIVATE);
		// A missing key reads as null, which onCreate treats as having no saved filter.
		String valor = preferencias.getString(parametro, null);
		return valor;

	}

	/**
	 * Recoge el resultado de las actividades secundarias y aplica los
	 * filtros seleccionados
	 * 
	 * @param identificador
	 *            del layout, codigo respuesta, datos de la llamada
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PETICION_LISTA:
			if (resultCode == RESULT_OK) {
				
				
				// Reloads the full list unfiltered when the list request returns OK.
				Cargar_Lista(q_all);

				
			}
			break;

		case PETICION_FILTRO:

			// primera_condicion counts conditions already written after WHERE and decides whether
			// the next one needs a connector or an opening bracket.
			int primera_condicion = 0, segunda_condicion = 0;

			if (resultCode == RESULT_OK) {

				// Partir siempre de la consulta base
				q_filter = q_filter_new;

				// Filtro: Sistema, Google Play y Desconocido
				if ( (data.getIntExtra("flag_sys", 1) == 1)
						|| (data.getIntExtra("flag_google", 1) == 1 )
						|| (data.getIntExtra("flag_desconocido", 1) == 1 ) ) {
					// Origin flags are OR-ed together. Example with system and Google Play on and
					// unknown off: " WHERE (flag_sys='1' or flag_google='1')"; with all three on:
					// " WHERE (flag_sys='1' or flag_google='1' or flag_desconocido='1')".
					q_filter = q_filter_new + " WHERE";

					if (data.getIntExtra("flag_sys", 1) == 1) {

						// Solo esta activo el filtro de sistema
						if ((data.getIntExtra("flag_google", 1) != 1) && (data.getIntExtra("flag_desconocido", 1) != 1) ) { 
							// With system as the only origin flag, no bracket is opened.
							q_filter = q_filter + 
									" flag_sys='"+ data.getIntExtra("flag_sys", 1) + "'";
							primera_condicion++; 
						}
						
						// Hay mas filtros de origen: se abre parentesis
						else { 
							// The bracket opened here is closed by the later Google or unknown
							// branch, whichever is the last active flag.
							q_filter = q_filter + 
									" (flag_sys='"+ data.getIntExtra("flag_sys", 1) + "'"; 
							primera_condicion++; 
						} 

					}

					// When unknown is also on, this condition stays open for unknown to close;
					// when unknown is off, Google is the last origin flag and closes the bracket
					// itself.
					if (data.getIntExtra("flag_google", 1) == 1) {

						// Google y desconocido estan activos
						if (data.getIntExtra("flag_desconocido", 1) == 1){ 
							
							// Primera condicion del grupo
							if (primera_condicion < 1) { 
								q_filter = q_filter + 
										" (flag_google='" + data.getIntExtra("flag_google", 1) + "'"; 
								primera_condicion++; 
							}
							
							// caso contrario es OR
							else{ 
								q_filter = q_filter +
										" or flag_google='" + data.getIntExtra("flag_google", 1) + "'"; 
								} 
						} 
						
						// Desconocido esta apagado
						else { 
							
							// Ver si el filtro de sistema fue el primero
							if (primera_condicion < 1) { 
								q_filter = q_filter + 
										" flag_google='" + data.getIntExtra("flag_google", 1) + "'"; 
								primera_condicion++; 
							} 
						
							else { 
								q_filter = q_filter + 
										" or flag_google='" + data.getIntExtra("flag_google", 1) + "')"; 
							} 
						} 
					}
					
					
					// Unknown is always the last origin condition, so when another one came first
					// it closes the bracket.
					if (data.getIntExtra("flag_desconocido", 1) == 1 ) { 
						
						if (primera_condicion < 1) { 
							q_filter = q_filter + 
									" flag_desconocido='" + data.getIntExtra("flag_desconocido", 1) + "'"; 
							primera_condicion++; 
						}
						
						// caso contrario es OR
						else{ 
							q_filter = q_filter + 
							" or flag_desconocido='" + data.getIntExtra("flag_desconocido", 1) + "')"; 
						} 
					} 
					
				}



				// Filtro: Servicios y Permisos
				if ((data.getIntExtra("flag_servicios", 1) == 1)
						|| (data.getIntExtra("flag_permisos", 1) == 1)) {

					// Sin filtro de origen anterior: falta el WHERE
					if (data.getIntExtra("flag_sys", 1) == 0
							&& data.getIntExtra("flag_google", 1) == 0 && data.getIntExtra("flag_desconocido", 1) == 0) {
						// WHERE is added only when all three origin extras are present and equal
						// 0; otherwise the origin block has already written it.
						q_filter = q_filter + " WHERE";
					}

					// Filtro: Servicios
					if (data.getIntExtra("flag_servicios", 1) == 1) {
						// Services and permissions are AND-ed onto the origin group. Example
						// continuing the system plus Google case: "... (flag_sys='1' or
						// flag_google='1') and flag_servicios='1'".
						if (primera_condicion < 1) {
							q_filter = q_filter + " flag_servicios='"
									+ data.getIntExtra("flag_servicios", 1)
									+ "'";
							segunda_condicion++;
							primera_condicion++;
						} else {
							q_filter = q_filter + " and flag_servicios='"
									+ data.getIntExtra("flag_servicios", 1)
									+ "'";
							segunda_condicion++;
						}

					}

					// Filtro: Permisos
					if (data.getIntExtra("flag_permisos", 1) == 1) {
						if (primera_condicion < 1) {
							q_filter = q_filter + " flag_permisos='"
									+ data.getIntExtra("flag_permisos", 1)
									+ "'";
							primera_condicion++;
							segunda_condicion++;
						} else {
							q_filter = q_filter + " and flag_permisos='"
									+ data.getIntExtra("flag_permisos", 1)
									+ "'";
							segunda_condicion++;
						}
					}

				}

				// Filtro: Ordenar por fecha
				if (data.getIntExtra("flag_fecha", 1) == 1) {
					// Only one sort applies; date is checked first, and because of the default of
					// 1 it also wins when the extra is missing.
					q_filter = q_filter + " ORDER BY fecha1 DESC";
				}

				// Filtro: Ordenar por nombre
				else if (data.getIntExtra("flag_nombre", 1) == 1) {
					q_filter = q_filter + " ORDER BY nombre DESC";
				}

				// Filtro: Ordenar por datos enviados
				else if (data.getIntExtra("flag_send", 1) == 1) {
					q_filter = q_filter + " ORDER BY mbsend DESC";
				}

				// Filtro: por defecto
				else {
					q_filter = q_filter + " ORDER BY fecha1 DESC";
				}

				// The finished query is saved so the next launch reopens the list with the same
				// filter.
				salvar_str("filtro", q_filter);

				Cargar_Lista(q_filter);

			}
			break;

		}
	}	
	
	
	/**
	 * mkdirs also creates missing parent folders; nothing is done when the path already exists.
	 */
	public void CrearDirectorio(String path) { 
		   File dir = new File(path);  
		   if (!dir.exists()) { 
		      dir.mkdirs();
		   } 
		}
	
	/**
	 * Clase Asincrona que Almacena la base de datos en el smartphone
	 * 
	 */
	public class Carga_DB extends AsyncTask<Object, Integer, Void> {

		/**
		 * The dialog is built when the task object is created, so the task must be created from
		 * the activity's UI thread.
		 */
		private ProgressDialog cargandoDB = new ProgressDialog(
				Activity_ListaApps.this);
		/**
		 * Progress counter published after each inserted row; the loop over permissions declares
		 * its own local i, which leaves this counter untouched.
		 */
		int i;

		@Override
		protected void onPreExecute() {

			cargandoDB
					.setMessage("Analizando tus aplicaciones, por favor espera...");
			cargandoDB.setTitle("Preparando la Base de Datos");
			cargandoDB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The dialog cannot be dismissed by the user, so the list stays blocked until
			// onPostExecute closes it.
			cargandoDB.setCancelable(false);
			cargandoDB.setProgress(0);
			// Relies on maxApps having been set by the caller before execute().
			cargandoDB.setMax(maxApps);
			cargandoDB.show();

			i = 0;
		}

		@Override
		protected Void doInBackground(Object... params) {
			try {

				// Leer paquetes instalados
				List<PackageInfo> apps = getPackageManager()
						.getInstalledPackages(
								PackageManager.GET_PERMISSIONS);

				// Abrir bd
				dbHelper = new BaseDeDatos(Activity_ListaApps.this,
						BaseDeDatos.DB_NAME, null, BaseDeDatos.v_db);
				// Rows are appended to the apps table; this method does not delete earlier rows
				// itself.
				db = dbHelper.getWritableDatabase();

				// Leer aplicaciones
				for (PackageInfo packageInfo : apps) {

					Log.d("TAG", "Installed package : "
							+ packageInfo.packageName);

					

					ContentValues nfila = new ContentValues();

					// Guardar nombre de la App
					PackageManager pm = getPackageManager();
					// The label needs ApplicationInfo; the same object later supplies the UID for
					// traffic and the system flag for the origin.
					ApplicationInfo ai = pm.getApplicationInfo(
							packageInfo.packageName, 0);
					nfila.put("nombre",
							pm.getApplicationLabel(ai).toString());

					// ------ Datos de Consumo ---------

					int UID = ai.uid;

					// Byte counts are divided by 1048576 to store mebibytes, e.g. 5242880 received
					// bytes are stored as 5.0.
					double recived = (double) TrafficStats
							.getUidRxBytes(UID) / 1048576.00;
					double send = (double) TrafficStats
							.getUidTxBytes(UID) / 1048576.00;

					nfila.put("mbrecived", recived);
					nfila.put("mbsend", send);

					// ---------- Permisos y services----------
					PackageInfo r = pm.getPackageInfo(
							packageInfo.packageName,
							PackageManager.GET_PERMISSIONS
									| PackageManager.GET_INTENT_FILTERS
									| PackageManager.GET_PROVIDERS
									| PackageManager.GET_SERVICES
									| PackageManager.GET_RECEIVERS);

					// Save Ruta de APP
					nfila.put("ruta", r.applicationInfo.sourceDir);

					// Names are joined with newlines and trimmed to drop the final newline;
					// flag_servicios is set whenever the array is non-null, even if it is empty.
					String s = "";
					ServiceInfo[] services = r.services;
					if (services != null) {

						for (ServiceInfo serviceInfo : services) {
							s += serviceInfo.name + "\n";

						}
						nfila.put("servicios", s.trim());
						nfila.put("flag_servicios", 1);
					}

					String re = "";
					ActivityInfo[] reciver = r.receivers;

					// Same pattern as services: one receiver name per line, and flag_receiver is
					// set only when the array exists.
					if (reciver != null) {

						for (ActivityInfo reciverInfo : reciver) {
							re += reciverInfo.name + "\n";

						}
						nfila.put("receivers", re.trim());
						nfila.put("flag_receiver", 1);
					}

					// Fin Permisos y services <---------

					// Guardar origen de la instalacion
					if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {// System. RUTA: /system/app/
						nfila.put("type", 1);
						nfila.put("flag_sys", 1);
						nfila.put("market", "Sistema");
					} else if (pm
							.getInstallerPackageName(packageInfo.packageName) != null) {
						if (pm.getInstallerPackageName(
								packageInfo.packageName)
								.equalsIgnoreCase("com.android.vending")) {

							nfila.put("market", "GooglePlay");
							nfila.put("flag_google", 1);
							nfila.put("type", 0);

						} else {
							nfila.put(
									"market",
									"Desconocido ("
											+ pm.getInstallerPackageName(packageInfo.packageName)
											+ ")");
							nfila.put("type", 0);
							nfila.put("flag_desconocido", 1);
						}

					} else {
						nfila.put("market", "Desconocido ("
								+ pm.getInstallerPackageName(packageInfo.packageName) + ")");
						nfila.put("type", 0);
						nfila.put("flag_desconocido", 1);

					}

					// "descripcion" stores the package name, which the detail, store, and APK
					// actions read back.
					nfila.put("descripcion", packageInfo.packageName);

					// Guardar fechas
					nfila.put("fecha1", packageInfo.firstInstallTime);
					// Install and update times are stored in milliseconds; fecha1 is the default
					// sort key.
					nfila.put("fecha2", packageInfo.lastUpdateTime);

					// Buscar permisos
					String pp = "";
					String pp1 = "";
					String pp2 = "";
					String[] permisosApp = packageInfo.requestedPermissions;

					if (permisosApp != null) {

						for (int i = 0; i < permisosApp.length; i++) {

							// Only permissions whose name contains "android" anywhere are kept, so
							// a name like "com.google.android.c2dm.permission.RECEIVE" also
							// passes.
							if (permisosApp[i].contains("android")) {
								pp += permisosApp[i] + "\n";
								
								
								// Permisos sensibles
								if (
										
										(permisosApp[i].equalsIgnoreCase("android.permission.ACCOUNT_MANAGER"))
										
										|| (permisosApp[i].equalsIgnoreCase("android.permission.AUTHENTICATE_ACCOUNTS"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.BROADCAST_SMS"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.BIND_DEVICE_ADMIN"))
										
										|| (permisosApp[i].equalsIgnoreCase("android.permission.CALL_PHONE"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.CALL_PRIVILEGED"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.CAPTURE_AUDIO_OUTPUT"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.CAPTURE_VIDEO_OUTPUT"))
										
										|| (permisosApp[i].equalsIgnoreCase("android.permission.GET_ACCOUNTS"))
										
										|| (permisosApp[i].equalsIgnoreCase("android.permission.INSTALL_PACKAGES"))
										
										|| (permisosApp[i].equalsIgnoreCase("android.permission.MANAGE_ACCOUNTS"))
										
										|| (permisosApp[i].equalsIgnoreCase("android.permission.READ_CALENDAR"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.READ_CALL_LOG"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.READ_CONTACTS"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.READ_HISTORY_BOOKMARKS"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.READ_LOGS"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.READ_SMS"))
										
										|| (permisosApp[i].equalsIgnoreCase("android.permission.RECEIVE_SMS"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.RECEIVE_MMS"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.DOWNLOAD_WITHOUT_NOTIFICATION"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.RECORD_AUDIO"))

										|| (permisosApp[i].equalsIgnoreCase("android.permission.SEND_SMS"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.UPDATE_DEVICE_STATS"))
										
										|| (permisosApp[i].equalsIgnoreCase("android.permission.USE_CREDENTIALS"))
										
										|| (permisosApp[i].equalsIgnoreCase("android.permission.WRITE_CALENDAR"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.WRITE_CALL_LOG"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.WRITE_CONTACTS"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.WRITE_SETTINGS"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.WRITE_SECURE_SETTINGS"))
										
										|| (permisosApp[i].equalsIgnoreCase("android.permission.MODIFY_PHONE_STATE"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.ACCESS_SUPERUSER"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.RECEIVE_BOOT_COMPLETED"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.READ_PHONE_STATE"))
										
										|| (permisosApp[i].equalsIgnoreCase("android.permission.WRITE_SMS"))
										|| (permisosApp[i].equalsIgnoreCase("android.permission.DISABLE_KEYGUARD"))

										 ) {
									
									//Cibercrimen
									pp2 += permisosApp[i] + "\n";
									// Each permission on the list above goes to permisos2 and
									// marks the row for the permissions filter. Example:
									// "android.permission.READ_SMS" lands in permisos and
									// permisos2, while "android.permission.INTERNET" lands in
									// permisos and permisos1.
									nfila.put("flag_permisos", 1);
									// Resto de permisos
								} else {
									pp1 += permisosApp[i] + "\n";
								}

							}

						}

					}



					// All three columns are always written, as empty strings when the package
					// requests nothing.
					nfila.put("permisos", pp.trim());
					nfila.put("permisos1", pp1.trim());
					nfila.put("permisos2", pp2.trim());

					// Guarda todo en DB
					db.insert("apps", null, nfila);
					// publishProgress passes the value before incrementing, so the first row
					// reports 0 and the last of 120 rows reports 119.
					if (i >= 90) {
					}

					// Publicar valores actualizables
					publishProgress(i++);

				}

			} catch (Exception e) {
				// Any exception, such as a failed package lookup, ends the whole loop; rows
				// inserted before it stay in the table.
				Log.e("Ficheros", "Error al leer fichero desde recurso raw");
				// El Toast debe mostrarse desde el hilo de la interfaz
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Error al leer fichero desde recurso raw!",
								Toast.LENGTH_LONG).show();
					}
				});
			}

			// The task produces no result; onPostExecute reloads the list from the table.
			return (null);

		}

		/**
		 * Se lanza cada vez que hay una llamada a
		 * publishProgress. Actualiza el estado del ProgressBar
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread with the count passed to publishProgress.
			cargandoDB.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Void resut) {

			// Runs on the UI thread after the load, including after a failure; it always shows the
			// unfiltered list, even if a filter was saved.
			cargandoDB.dismiss();
			dbHelper.close();

			Cargar_Lista(q_all);

		}
	}

}
