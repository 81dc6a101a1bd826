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

	private static TextView line(Activity main, int id) {
		return (TextView) main.findViewById(id);
	}

	private Cursor deviceRows() {
		return new BaseDeDatos(app, BaseDeDatos.DB_NAME, null, BaseDeDatos.v_db).getReadableDatabase()
				.rawQuery("SELECT imei, modelo, android_v, root, d_usb, od, patron, operador, admindevices FROM device", null);
	}

	@Test
	public void riskyDeviceIsReportedSavedAndSummarised() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		Settings.Secure.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
		Settings.Secure.putInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		Settings.Secure.putInt(resolver, Settings.Secure.LOCK_PATTERN_ENABLED, 1);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setNetworkOperatorName("Movistar");
		shadowOf(tm).setLine1Number("600123456");
		ShadowAccountManager accounts = shadowOf(AccountManager.get(app));
		accounts.addAccount(new Account("ana@gmail.com", "com.google"));
		accounts.addAccount(new Account("+34600123456", "org.telegram.messenger"));
		accounts.addAccount(new Account("ana", "com.example.chat"));
		shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, PrincipalActivity.class));

		Activity main = Start.launch();

		String phone = "IMEI: 356938035643809\nOperador: Movistar\nNumero Telefono: 600123456\nModelo: " + Build.MODEL
				+ "\nAndroid Version: " + Build.VERSION.RELEASE;
		int red = Color.parseColor("#f00b0b"), green = Color.parseColor("#47e02e"), yellow = Color.parseColor("#f3e500");
		assertEquals("Terminal Roteado: NO", line(main, R.id.t_info_root).getText().toString());
		assertEquals("Origenes Desconocidos: SI", line(main, R.id.t_info_od).getText().toString());
		assertEquals(red, line(main, R.id.t_info_od).getCurrentTextColor());
		assertEquals("Depuracion USB: SI", line(main, R.id.t_info_adb).getText().toString());
		assertEquals(red, line(main, R.id.t_info_adb).getCurrentTextColor());
		assertEquals("Patron de Bloqueo: SI", line(main, R.id.t_info_bk).getText().toString());
		assertEquals(green, line(main, R.id.t_info_bk).getCurrentTextColor());
		assertEquals(phone, line(main, R.id.t_info_imei).getText().toString());
		assertEquals("AdminDevices: SI", line(main, R.id.t_info_adminDevices).getText().toString());
		assertEquals("Security", line(main, R.id.t_info_adminDevices_detail).getText().toString());
		assertEquals(yellow, line(main, R.id.t_info_adminDevices_detail).getCurrentTextColor());
		assertEquals("GMAIL: ana@gmail.com\nTelegram number: +34600123456", line(main, R.id.t_info_cuentas).getText().toString());
		assertEquals(red, line(main, R.id.t_info_cuentas).getCurrentTextColor());

		Cursor row = deviceRows();
		assertEquals(1, row.getCount());
		row.moveToFirst();
		String[] stored = { "356938035643809", Build.MODEL, Build.VERSION.RELEASE, "Terminal Roteado: NO", "Depuracion USB: SI",
				"Origenes Desconocidos: SI", "Patron de Bloqueo: SI", "Movistar", "Security" };
		for (int i = 0; i < stored.length; i++) {
			assertEquals(stored[i], row.getString(i));
		}
		assertEquals(phone + "\nDepuracion USB: SI\nPatron de Bloqueo: SI\nOrigenes Desconocidos: SI\nTerminal Roteado: NO",
				app.getSharedPreferences("nombrefichero", 0).getString("info", null));
	}

	@Test
	public void untouchedDeviceShowsNoRisks() throws Exception {
		Activity main = Start.launch();

		int green = Color.parseColor("#47e02e");
		assertEquals("Terminal Roteado: NO", line(main, R.id.t_info_root).getText().toString());
		assertEquals(green, line(main, R.id.t_info_root).getCurrentTextColor());
		assertEquals("Origenes Desconocidos: NO", line(main, R.id.t_info_od).getText().toString());
		assertEquals(green, line(main, R.id.t_info_od).getCurrentTextColor());
		assertEquals("Depuracion USB: NO", line(main, R.id.t_info_adb).getText().toString());
		assertEquals(green, line(main, R.id.t_info_adb).getCurrentTextColor());
		assertEquals("Patron de Bloqueo: NO", line(main, R.id.t_info_bk).getText().toString());
		assertEquals(Color.parseColor("#f3e500"), line(main, R.id.t_info_bk).getCurrentTextColor());
		assertEquals("", line(main, R.id.t_info_cuentas).getText().toString());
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
