/*
 * Launches the main screen under Robolectric with preset device state (settings, telephony,
 * accounts and device admin). It checks each status line's text and colour, the single row written
 * to the device table and the summary saved in preferences. One test sets risky values, one leaves
 * everything unset, and one checks that the list button opens the apps list.
 */
package es.mitevex.forensic.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;

@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The colour is compared as the parsed int against the TextView's current text colour.
	 */
	private static void assertLine(Activity main, int id, String text, String colour) {
		TextView line = (TextView) main.findViewById(id);
		assertEquals(text, line.getText().toString());
		assertEquals(Color.parseColor(colour), line.getCurrentTextColor());
	}

	/**
	 * Opens its own helper on the app's database. Its columns come in the order the stored array
	 * follows: index 4 is d_usb and index 6 is patron.
	 */
	private Cursor deviceRows() {
		return new BaseDeDatos(app, BaseDeDatos.DB_NAME, null, BaseDeDatos.v_db).getReadableDatabase()
				.rawQuery("SELECT imei, modelo, android_v, root, d_usb, od, patron, operador, admindevices FROM device", null);
	}

	@Test
	public void riskyDeviceIsReportedSavedAndSummarised() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		// Setting these three flags to 1 turns the USB debugging, unknown sources and lock pattern
		// lines to SI.
		Settings.Secure.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
		Settings.Secure.putInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		Settings.Secure.putInt(resolver, Settings.Secure.LOCK_PATTERN_ENABLED, 1);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		// These telephony values fill the multi-line IMEI block.
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setNetworkOperatorName("Movistar");
		shadowOf(tm).setLine1Number("600123456");
		ShadowAccountManager accounts = shadowOf(AccountManager.get(app));
		// Three accounts are added, but only the com.google and org.telegram.messenger types reach
		// the accounts line; the com.example.chat account is left out.
		accounts.addAccount(new Account("ana@gmail.com", "com.google"));
		accounts.addAccount(new Account("+34600123456", "org.telegram.messenger"));
		accounts.addAccount(new Account("ana", "com.example.chat"));
		// An active admin makes the AdminDevices line SI, with "Security" as its detail, both in
		// yellow.
		shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, PrincipalActivity.class));

		Activity main = Start.launch();

		String phone = "IMEI: 356938035643809\nOperador: Movistar\nNumero Telefono: 600123456\nModelo: " + Build.MODEL
				+ "\nAndroid Version: " + Build.VERSION.RELEASE;
		// Red marks a risk and green an expected state. The lock pattern reads green when SI but
		// yellow when NO.
		String red = "#f00b0b", green = "#47e02e", yellow = "#f3e500";
		assertLine(main, R.id.t_info_root, "Terminal Roteado: NO", green);
		assertLine(main, R.id.t_info_od, "Origenes Desconocidos: SI", red);
		assertLine(main, R.id.t_info_adb, "Depuracion USB: SI", red);
		assertLine(main, R.id.t_info_bk, "Patron de Bloqueo: SI", green);
		assertLine(main, R.id.t_info_imei, phone, green);
		assertLine(main, R.id.t_info_adminDevices, "AdminDevices: SI", yellow);
		assertLine(main, R.id.t_info_adminDevices_detail, "Security", yellow);
		assertLine(main, R.id.t_info_cuentas, "GMAIL: ana@gmail.com\nTelegram number: +34600123456", red);

		Cursor row = deviceRows();
		// One launch writes exactly one device row.
		assertEquals(1, row.getCount());
		row.moveToFirst();
		String[] stored = { "356938035643809", Build.MODEL, Build.VERSION.RELEASE, "Terminal Roteado: NO", "Depuracion USB: SI",
				"Origenes Desconocidos: SI", "Patron de Bloqueo: SI", "Movistar", "Security" };
		for (int i = 0; i < stored.length; i++) {
			assertEquals(stored[i], row.getString(i));
		}
		// The saved summary puts the phone block first, then USB, pattern, unknown sources and
		// root, which differs from the screen order.
		assertEquals(phone + "\nDepuracion USB: SI\nPatron de Bloqueo: SI\nOrigenes Desconocidos: SI\nTerminal Roteado: NO",
				app.getSharedPreferences("nombrefichero", 0).getString("info", null));
	}

	@Test
	public void untouchedDeviceShowsNoRisks() throws Exception {
		Activity main = Start.launch();

		String green = "#47e02e";
		assertLine(main, R.id.t_info_root, "Terminal Roteado: NO", green);
		assertLine(main, R.id.t_info_od, "Origenes Desconocidos: NO", green);
		assertLine(main, R.id.t_info_adb, "Depuracion USB: NO", green);
		assertLine(main, R.id.t_info_bk, "Patron de Bloqueo: NO", "#f3e500");
		// With no accounts the line is empty but still red.
		assertLine(main, R.id.t_info_cuentas, "", "#f00b0b");
		Cursor row = deviceRows();
		row.moveToFirst();
		assertEquals("Depuracion USB: NO", row.getString(4));
		assertEquals("Patron de Bloqueo: NO", row.getString(6));
	}

	@Test
	public void listButtonOpensTheAppsList() throws Exception {
		Activity main = Start.launch();
		main.findViewById(R.id.blista).performClick();
		assertEquals(Activity_ListaApps.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
