/*
 * Binds each row of a cursor over the apps table to the itemrow layout. It fills text views with
 * the name, package, install and update dates, path, traffic, receiver and service counts, two
 * permission texts and install source. Columns are looked up by name on every bind, so the cursor
 * must expose each of those columns. Receiver and service lists are reduced to line counts through
 * ContarLineas.
 */
package es.mitevex.forensic.free;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ItemListAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	ArrayList<String> permiso_app;
	ArrayList<String> permisos_sospechosos;
	ImageView foto;

	public ItemListAdapter(Context context, Cursor c) {
		// The true flag asks CursorAdapter to requery automatically when the cursor's data
		// changes.
		super(context, c, true);
		inflater = LayoutInflater.from(context);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without attaching to parent; the list adds the view, and bindView refills it
		// each time a row is recycled.
		View view = inflater.inflate(R.layout.itemrow, parent, false);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		TextView itemName = (TextView) view.findViewById(R.id.itemName);
		itemName.setText(cursor.getString(cursor.getColumnIndex("nombre")));
		itemName.setTextColor(Color.parseColor("#f4fc16"));

		TextView itemDescription = (TextView) view
				.findViewById(R.id.itemDescription);
		itemDescription.setText("Package: "
				+ cursor.getString(cursor.getColumnIndex("descripcion")));

		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");

		TextView itemFecha1 = (TextView) view.findViewById(R.id.itemFecha1);
		// fecha1 and fecha2 must hold epoch milliseconds as decimal text, because Long.valueOf
		// throws on null or non-numeric strings. The formatter renders them in the device's
		// default time zone.
		itemFecha1.setText("Instalada:"
				+ df.format(new Date(Long.valueOf(cursor.getString(cursor
						.getColumnIndex("fecha1")))))
				+ ", Update:"
				+ df.format(new Date(Long.valueOf(cursor.getString(cursor
						.getColumnIndex("fecha2"))))));

		TextView itemRuta = (TextView) view.findViewById(R.id.itemRuta);
		itemRuta.setText("Ruta: "
				+ cursor.getString(cursor.getColumnIndex("ruta")));

		// %.2f rounds to two places and follows the default locale, so 3.456 shows as 3.46 or 3,46
		// depending on the device's settings.
		String rr = String.format("%.2f", cursor.getDouble(cursor
				.getColumnIndex("mbrecived")));
		String ss = String.format("%.2f", cursor.getDouble(cursor
				.getColumnIndex("mbsend")));

		TextView itemMB = (TextView) view.findViewById(R.id.itemMB);
		itemMB.setTextColor(Color.parseColor("#42adcd"));
		itemMB.setText("Datos Enviados: " + ss + " MB\n" + "Datos Recibidos: "
				+ rr + " MB");

		TextView itemReceivers = (TextView) view
				.findViewById(R.id.itemReceivers);
		String re = cursor.getString(cursor.getColumnIndex("receivers"));
		itemReceivers.setTextColor(Color.parseColor("#fa30db"));
		// A null column means no receivers and shows a count of 0 without calling ContarLineas.
		if (re != null) {
			try {
				itemReceivers.setText("Receivers encontrados: ("
						+ ContarLineas(re) + ")");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			itemReceivers.setText("Receivers: (0)");
		}

		TextView itemServicios = (TextView) view
				.findViewById(R.id.itemServicios);

		String s = cursor.getString(cursor.getColumnIndex("servicios"));
		itemServicios.setTextColor(Color.parseColor("#fdf020"));

		if (s != null) {
			try {
				itemServicios.setText("Servicios encontrados: ("
						+ ContarLineas(s) + ")");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			itemServicios.setText("Servicios: (0)");
		}

		// Lista PERMISOS

		TextView itemPermisos = (TextView) view.findViewById(R.id.itemPermisos);
		TextView itemPermisos2 = (TextView) view
				.findViewById(R.id.itemPermisos2);
		// permisos1 is shown in green and permisos2 in red, both as stored; the other permission
		// columns are not displayed in the row.
		itemPermisos.setText(cursor.getString(cursor.getColumnIndex("permisos1")));
		itemPermisos.setTextColor(Color.parseColor("#47e02e"));
		itemPermisos2.setText(cursor.getString(cursor.getColumnIndex("permisos2")));
		itemPermisos2.setTextColor(Color.parseColor("#f00b0b"));

		TextView itemMarket = (TextView) view.findViewById(R.id.itemMarket);
		itemMarket.setText("Instalada desde: "
				+ cursor.getString(cursor.getColumnIndex("market")));

	}

	/**
	 * Counts lines split on CRLF, CR or LF. String.split drops trailing empty strings, so "a\nb\n"
	 * gives 2, while an empty string gives 1 because split returns a single empty element.
	 */
	public int ContarLineas(String t) throws IOException {
		int lineas = 0;

		String[] lines = t.split("\r\n|\r|\n");

		lineas = lines.length;

		return lineas;
	}

}
