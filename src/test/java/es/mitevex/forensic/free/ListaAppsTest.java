/*
 * Fills Robolectric's PackageManager with four fake packages and checks the apps list screen. The
 * first opening scans the packages into a table and lists them newest install first; later
 * openings read that table through the saved filter query. Refresh rescans, a tap opens the system
 * details page, and a long press offers a five-item action menu. Static helpers openList, header,
 * rows, names and act are shared with FiltrosTest.
 */
package es.mitevex.forensic.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListaAppsTest {
	static final String SYSTEM = "com.example.sistema", PLAY = "com.example.play", OTHER = "com.example.otro", BARE = "com.example.vacia";
	/**
	 * These bytes are written as Banco's package file, so the save action can be checked byte for
	 * byte.
	 */
	static final byte[] APK = { 'P', 'K', 3, 4, 42 };

	/** Installs a system app, one from Google Play, one from another store and one with nothing declared and a styled label. */
	@Before
	public void installApps() throws Exception {
		// Carga_DB runs its background work in place, its end still posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Install times differ by one millisecond each: Reloj 000, Chat 001, Banco 002 and
		// Linterna 003, which gives the newest-first order Linterna, Banco, Chat, Reloj.
		PackageInfo play = app(PLAY, "Banco", 1_600_000_000_002L, 0);
		// sourceDir points at a real file in the cache directory, so saving the app copies real
		// bytes.
		play.applicationInfo.sourceDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "play.apk").getPath();
		Files.write(new File(play.applicationInfo.sourceDir).toPath(), APK);
		// These two permissions show up in the row's itemPermisos and itemPermisos2 fields.
		play.requestedPermissions = new String[] { "android.permission.INTERNET", "android.permission.READ_SMS" };
		play.services = new ServiceInfo[] { new ServiceInfo() };
		play.services[0].name = PLAY + ".SyncService";
		PackageInfo other = app(OTHER, "Chat", 1_600_000_000_001L, 0);
		other.receivers = new ActivityInfo[] { new ActivityInfo() };
		other.receivers[0].name = OTHER + ".BootReceiver";
		// Reloj alone carries FLAG_SYSTEM. Linterna's label is styled HTML, yet its row shows
		// plain "Linterna".
		for (PackageInfo info : new PackageInfo[] { app(SYSTEM, "Reloj", 1_600_000_000_000L, ApplicationInfo.FLAG_SYSTEM), play,
				other, app(BARE, Html.fromHtml("<b>Linterna</b>", Html.FROM_HTML_MODE_LEGACY), 1_600_000_000_003L, 0) }) {
			shadowOf(pm()).installPackage(info);
		}
		// Installer names pick the origin text: PLAY reads "GooglePlay", OTHER reads "Desconocido
		// (com.other.store)", and BARE has none and reads "Desconocido (null)".
		pm().setInstallerPackageName(PLAY, "com.android.vending");
		pm().setInstallerPackageName(OTHER, "com.other.store");
	}

	static PackageManager pm() {
		return RuntimeEnvironment.getApplication().getPackageManager();
	}

	/**
	 * Builds a minimal PackageInfo whose install and update times are equal; nonLocalizedLabel
	 * becomes the shown name.
	 */
	static PackageInfo app(String name, CharSequence label, long installed, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.firstInstallTime = installed;
		info.lastUpdateTime = installed;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		return info;
	}

	/** Opens the list as a user does: the launcher activity, then its button. */
	static Activity_ListaApps openList() throws Exception {
		// Starts from the manifest's launcher and its list button, so the list is opened with the
		// intent the app builds itself.
		Activity main = Start.launch();
		main.findViewById(R.id.blista).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity_ListaApps list = Robolectric.buildActivity(Activity_ListaApps.class, intent).setup().get();
		// Runs the load's posted end, so the header and rows are filled before the caller reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	static String header(Activity_ListaApps list) {
		return ((TextView) list.findViewById(R.id.info1)).getText().toString();
	}

	/** The text of each bound row, one string per row. */
	static List<String> rows(Activity_ListaApps list) {
		List<String> rows = new ArrayList<>();
		// Each row is inflated through the adapter with no convertView, so all rows are read
		// whatever the ListView has laid out.
		for (int i = 0; i < list.adapter.getCount(); i++) {
			View row = list.adapter.getView(i, null, list.getListView());
			StringBuilder text = new StringBuilder();
			// Every field is followed by '|', so a row string ends in '|' and empty fields show as
			// "||".
			for (int id : new int[] { R.id.itemName, R.id.itemDescription, R.id.itemMarket, R.id.itemServicios,
					R.id.itemReceivers, R.id.itemPermisos, R.id.itemPermisos2 }) {
				text.append(((TextView) row.findViewById(id)).getText()).append('|');
			}
			rows.add(text.toString());
		}
		return rows;
	}

	static List<String> names(Activity_ListaApps list) {
		List<String> names = new ArrayList<>();
		for (String row : rows(list)) {
			// The name is the text before the first '|'.
			names.add(row.substring(0, row.indexOf('|')));
		}
		return names;
	}

	@Test
	public void firstOpeningScansEveryAppNewestFirst() throws Exception {
		Activity_ListaApps list = openList();

		assertEquals("5(5) apps encontradas", header(list));
		List<String> rows = rows(list);
		// Zero counts read "Servicios: (0)" and "Receivers: (0)", while found ones read "...
		// encontrados: (n)".
		assertEquals("Linterna|Package: " + BARE + "|Instalada desde: Desconocido (null)|Servicios: (0)|Receivers: (0)|||", rows.get(0));
		assertEquals("Banco|Package: " + PLAY + "|Instalada desde: GooglePlay|Servicios encontrados: (1)|Receivers: (0)"
				+ "|android.permission.INTERNET|android.permission.READ_SMS|", rows.get(1));
		assertEquals("Chat|Package: " + OTHER + "|Instalada desde: Desconocido (com.other.store)|Servicios: (0)"
				+ "|Receivers encontrados: (1)|||", rows.get(2));
		assertEquals("Reloj|Package: " + SYSTEM + "|Instalada desde: Sistema|Servicios: (0)|Receivers: (0)|||", rows.get(3));
		// The fifth row, outside the four installed packages, is checked by name only.
		assertEquals("Security", names(list).get(4));
	}

	@Test
	public void laterOpeningsReadTheStoredTableWithTheSavedFilter() throws Exception {
		openList();
		shadowOf(pm()).installPackage(app("com.example.nueva", "Nueva", 1_600_000_000_009L, 0));

		// The package installed after the first opening is missing (still 5(5)), so reopening
		// reads the stored table instead of rescanning.
		assertEquals("5(5) apps encontradas", header(openList()));

		// A hand-written query with flag_sys='1' is saved as the filter; the next opening runs it,
		// showing 1 of the 5 stored rows.
		RuntimeEnvironment.getApplication().getSharedPreferences("nombrefichero", 0).edit()
				.putString("filtro", "SELECT nombre, mbsend, mbrecived, servicios, receivers, ruta, type, descripcion, permisos,"
						+ " permisos1, permisos2, market, fecha1, _id, fecha2 FROM apps WHERE flag_sys='1' ORDER BY fecha1 DESC")
				.commit();
		Activity_ListaApps list = openList();
		assertEquals("5(1) apps encontradas", header(list));
		assertEquals(List.of("Reloj"), names(list));
	}

	@Test
	public void refreshScansAgain() throws Exception {
		Activity_ListaApps list = openList();
		shadowOf(pm()).installPackage(app("com.example.nueva", "Nueva", 1_600_000_000_009L, 0));

		ArrayList<View> refresh = new ArrayList<>();
		// The refresh button is found by its text "Actualizar".
		list.getWindow().getDecorView().findViewsWithText(refresh, "Actualizar", View.FIND_VIEWS_WITH_TEXT);
		refresh.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The rescan picks up the new package, which is listed first because its install time,
		// 009, is the newest.
		assertEquals("6(6) apps encontradas", header(list));
		assertEquals("Nueva", names(list).get(0));
	}

	@Test
	public void tapOpensAppInfo() throws Exception {
		Activity_ListaApps list = openList();
		ListView view = list.getListView();
		// Position 1 is Banco in date order.
		view.performItemClick(null, 1, list.adapter.getItemId(1));

		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
		assertEquals("package:" + PLAY, started.getDataString());
	}

	/** Long-presses a row and picks one action of its menu. */
	static void act(Activity_ListaApps list, int row, int action) {
		ListView view = list.getListView();
		// Calls the long-click listener directly and checks that the menu has five items. Action
		// indices: 0 saves the package file, 1 opens app details, 2 opens the store page, 3 lists
		// services, 4 lists receivers.
		view.getOnItemLongClickListener().onItemLongClick(view, null, row, list.adapter.getItemId(row));
		assertEquals(5, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	@Test
	public void longPressActionsWorkOnTheApp() throws Exception {
		Activity_ListaApps list = openList();

		act(list, 1, 0);
		File copy = new File(Environment.getExternalStorageDirectory(), "Forensic/apk/Banco.apk");
		assertArrayEquals(APK, Files.readAllBytes(copy.toPath()));
		// The copy goes to Forensic/apk/<label>.apk under external storage, and a toast shows that
		// path.
		assertEquals("Aplicacion Salvada en: " + copy.getPath(), ShadowToast.getTextOfLatestToast());

		act(list, 1, 1);
		assertEquals("package:" + PLAY, shadowOf(list).getNextStartedActivity().getDataString());

		act(list, 1, 2);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=" + PLAY + "&hl=es", play.getDataString());

		act(list, 1, 3);
		Dialog services = ShadowDialog.getLatestDialog();
		assertEquals("Servicios:", ((TextView) services.findViewById(R.id.itemName)).getText().toString());
		assertEquals(PLAY + ".SyncService", ((TextView) services.findViewById(R.id.itemData)).getText().toString());

		// Row 2 is Chat, the only app with a receiver.
		act(list, 2, 4);
		Dialog receivers = ShadowDialog.getLatestDialog();
		assertEquals("Receivers:", ((TextView) receivers.findViewById(R.id.itemName)).getText().toString());
		assertEquals(OTHER + ".BootReceiver", ((TextView) receivers.findViewById(R.id.itemData)).getText().toString());
	}

	/** The save makes /Forensic/apk/ whole, as when the storage was cleared while the list stayed open. */
	@Test
	public void savingMakesTheWholeExportPath() throws Exception {
		Activity_ListaApps list = openList();
		File forensic = new File(Environment.getExternalStorageDirectory(), "Forensic");
		// Paths are deleted in reverse order so files go before their directories; File.delete
		// does not remove a non-empty directory.
		Files.walk(forensic.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);

		act(list, 1, 0);
		// The save rebuilds both the Forensic and apk directories.
		assertArrayEquals(APK, Files.readAllBytes(new File(forensic, "apk/Banco.apk").toPath()));
	}
}
