/*
 * Shows a filter dialog for the app list whose checkboxes mirror integer flags kept in the private
 * SharedPreferences file nombrefichero. onCreate loads each box from those flags, and each click
 * handler writes the new state back at once. The apply button then reads the stored flags, not the
 * boxes, into a result Intent and closes the dialog. The fecha, nombre and send boxes act as a
 * single exclusive sort choice.
 */
package es.mitevex.forensic.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

public class Dialog_Filtros_Apps extends Activity {
	CheckBox chk_desconocido;
	CheckBox chk_google;
	CheckBox chk_permisos;
	CheckBox chk_servicios;
	CheckBox chk_sistema;

	CheckBox chk_fecha;
	CheckBox chk_nombre;
	CheckBox chk_send;

	Intent data_filter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_lista_app_filtros);

		chk_desconocido = (CheckBox) findViewById(R.id.chk_desconocido);
		chk_google = (CheckBox) findViewById(R.id.chk_google);
		chk_permisos = (CheckBox) findViewById(R.id.chk_permisos);
		chk_servicios = (CheckBox) findViewById(R.id.chk_servicios);
		chk_sistema = (CheckBox) findViewById(R.id.chk_sistema);

		chk_fecha = (CheckBox) findViewById(R.id.chk_fecha);
		chk_nombre = (CheckBox) findViewById(R.id.chk_nombre);
		chk_send = (CheckBox) findViewById(R.id.chk_send);

		// Each box below is set from its stored value, with any positive int counting as checked;
		// the handlers in this class only ever write 0 or 1.
		int si_no;

		// Flag chk_desconocido

		si_no = recuperar_int("chk_desconocido");
		if (si_no > 0) {
			chk_desconocido.setChecked(true);
		} else {
			chk_desconocido.setChecked(false);
		}

		// Flag chk_google
		si_no = recuperar_int("chk_google");
		if (si_no > 0) {
			chk_google.setChecked(true);
		} else {
			chk_google.setChecked(false);
		}

		// chk_permisos
		si_no = recuperar0_int("chk_permisos");
		if (si_no > 0) {
			chk_permisos.setChecked(true);
		} else {
			chk_permisos.setChecked(false);
		}

		si_no = recuperar0_int("chk_servicios");

		// Flag chk_servicio
		if (si_no > 0) {
			chk_servicios.setChecked(true);
		} else {
			chk_servicios.setChecked(false);
		}

		// Flag chk_sistema
		si_no = recuperar_int("chk_sistema");
		if (si_no > 0) {
			chk_sistema.setChecked(true);
		} else {
			chk_sistema.setChecked(false);
		}

		// chk_fecha
		si_no = recuperar_int("chk_fecha");
		if (si_no > 0) {
			chk_fecha.setChecked(true);
			chk_nombre.setChecked(false);
			chk_send.setChecked(false);
		} else
			// chk_nombre
			if (recuperar_int("chk_nombre") > 0) {
				chk_fecha.setChecked(false);
				chk_nombre.setChecked(true);
				chk_send.setChecked(false);
			} else
				// chk_send
				if (recuperar_int("chk_send") > 0) {
					chk_fecha.setChecked(false);
					chk_nombre.setChecked(false);
					chk_send.setChecked(true);
				}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the result from SharedPreferences rather than from the CheckBox objects, so it
	 * depends on every click handler having saved already. Keys are renamed to flag_* and read
	 * with the same defaults as onCreate: 1 for the keys read by recuperar_int, and 0 for
	 * chk_servicios and chk_permisos.
	 */
	synchronized protected void vuelve_lista() {
		data_filter = new Intent();
		data_filter.putExtra("flag_sys", recuperar_int("chk_sistema"));
		data_filter.putExtra("flag_google", recuperar_int("chk_google"));
		data_filter
				.putExtra("flag_desconocido", recuperar_int("chk_desconocido"));
		data_filter.putExtra("flag_servicios", recuperar0_int("chk_servicios"));
		data_filter.putExtra("flag_permisos", recuperar0_int("chk_permisos"));
		data_filter.putExtra("flag_fecha", recuperar_int("chk_fecha"));
		data_filter.putExtra("flag_nombre", recuperar_int("chk_nombre"));
		data_filter.putExtra("flag_send", recuperar_int("chk_send"));

		// The Intent goes back with RESULT_OK to the activity that started this one for a result,
		// and finish closes the dialog straight after.
		setResult(RESULT_OK, data_filter);
		finish();
	}

	public void b_aplicarFiltro(View v) {
		vuelve_lista();
	}

	/**
	 * Like the other filter handlers, this stores 1 or 0 from the box's state right after the tap,
	 * which is the value vuelve_lista later reads.
	 */
	public void b_chk_sistema(View v) {
		if (chk_sistema.isChecked() == true) {
			salvar_int("chk_sistema", 1);
		} else {
			salvar_int("chk_sistema", 0);
		}
	}

	public void b_chk_google(View v) {
		if (chk_google.isChecked() == true) {
			salvar_int("chk_google", 1);
		} else {
			salvar_int("chk_google", 0);
		}
	}

	public void b_chk_desconocido(View v) {
		if (chk_desconocido.isChecked() == true) {
			salvar_int("chk_desconocido", 1);
		} else {
			salvar_int("chk_desconocido", 0);
		}
	}

	public void b_chk_permisos(View v) {
		if (chk_permisos.isChecked() == true) {
			salvar_int("chk_permisos", 1);
		} else {
			salvar_int("chk_permisos", 0);
		}
	}

	public void b_chk_servicio(View v) {
		if (chk_servicios.isChecked() == true) {
			salvar_int("chk_servicios", 1);
		} else {
			salvar_int("chk_servicios", 0);
		}
	}

	/**
	 * The three sort boxes behave like radio buttons: ticking one clears the other two and stores
	 * 0 for them. After any of these handlers, exactly one of the three keys is stored as 1.
	 */
	public void b_chk_fecha(View v) {
		if (chk_fecha.isChecked() == true) {
			chk_nombre.setChecked(false);
			chk_send.setChecked(false);
			salvar_int("chk_fecha", 1);
			salvar_int("chk_nombre", 0);
			salvar_int("chk_send", 0);

		} else {
			// Unticking fecha does not leave the sort empty; the choice moves to nombre.
			chk_nombre.setChecked(true);
			chk_fecha.setChecked(false);
			chk_send.setChecked(false);
			salvar_int("chk_fecha", 0);
			salvar_int("chk_send", 0);
			salvar_int("chk_nombre", 1);

		}
	}

	public void b_chk_nombre(View v) {
		if (chk_nombre.isChecked() == true) {
			chk_fecha.setChecked(false);
			chk_send.setChecked(false);
			salvar_int("chk_nombre", 1);
			salvar_int("chk_fecha", 0);
			salvar_int("chk_send", 0);

		} else {
			// Unticking nombre moves the choice to fecha, not to send.
			chk_fecha.setChecked(true);
			chk_send.setChecked(false);
			chk_nombre.setChecked(false);
			salvar_int("chk_nombre", 0);
			salvar_int("chk_fecha", 1);
			salvar_int("chk_send", 0);
		}
	}

	public void b_chk_send(View v) {
		if (chk_send.isChecked() == true) {
			chk_fecha.setChecked(false);
			chk_nombre.setChecked(false);
			salvar_int("chk_send", 1);
			salvar_int("chk_fecha", 0);
			salvar_int("chk_nombre", 0);

		} else {
			// Unticking send also moves the choice back to fecha.
			chk_fecha.setChecked(true);
			chk_nombre.setChecked(false);
			chk_send.setChecked(false);

			salvar_int("chk_nombre", 0);
			salvar_int("chk_fecha", 1);
			salvar_int("chk_send", 0);
		}
	}

	public void salvar_int(String parametro, int valor) {
		SharedPreferences preferencias = getSharedPreferences("nombrefichero",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferencias.edit();
		editor.putInt(parametro, valor);
		// commit writes synchronously, so the value is stored before the handler returns and
		// before a later apply reads it.
		editor.commit();
	}

	public int recuperar_int(String parametro) {
		SharedPreferences preferencias = getSharedPreferences("nombrefichero",
				MODE_PRIVATE);
		// A missing key reads as 1 here, so an unsaved filter or sort key counts as on.
		int resultado = preferencias.getInt(parametro, 1);
		return resultado;
	}

	public int recuperar0_int(String parametro) {
		SharedPreferences preferencias = getSharedPreferences("nombrefichero",
				MODE_PRIVATE);
		// A missing key reads as 0 here; only chk_servicios and chk_permisos are read this way.
		int resultado = preferencias.getInt(parametro, 0);
		return resultado;
	}

}
