/*
 * Drives the apps list's filter dialog under Robolectric and checks which apps pass and in what
 * order. It works both through the dialog's checkboxes and by feeding result intents straight into
 * the list's onActivityResult. Before each test the four packages from ListaAppsTest are
 * installed, and that class's openList, header and names helpers do the launching and reading. The
 * tests pin down several rules: origin flags combine with OR, services and sensitive permissions
 * narrow with AND, only one sort box is checked at a time, and the applied query is saved and
 * reused on the next opening.
 */
package es.mitevex.forensic.free;

import static es.mitevex.forensic.free.ListaAppsTest.header;
import static es.mitevex.forensic.free.ListaAppsTest.names;
import static es.mitevex.forensic.free.ListaAppsTest.openList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FiltrosTest {

	@Before
	public void installApps() throws Exception {
		// A throwaway ListaAppsTest instance runs its setup, so every test here gets the same
		// installed packages and the in-place AsyncTask executor.
		new ListaAppsTest().installApps();
	}

	/**
	 * Clicks the filter button, checks the request code the list used, then builds the dialog
	 * activity from that captured intent, so the test holds a live dialog started as the list
	 * would start it.
	 */
	static Dialog_Filtros_Apps openDialog(Activity_ListaApps list) {
		list.findViewById(R.id.b_filtro).performClick();
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(list.PETICION_FILTRO, started.requestCode);
		return Robolectric.buildActivity(Dialog_Filtros_Apps.class, started.intent).setup().get();
	}

	/** The flags that the dialog hands back, sort being flag_fecha, flag_nombre, flag_send or none. */
	static List<String> filter(Activity_ListaApps list, int sys, int google, int unknown, int services, int sensitive, String sort) {
		// All three sort flags are first put to 0 and the chosen key is then put to 1, overwriting
		// its 0; passing "none" only adds an unrelated extra, leaving every sort flag at 0.
		Intent data = new Intent().putExtra("flag_sys", sys).putExtra("flag_google", google).putExtra("flag_desconocido", unknown)
				.putExtra("flag_servicios", services).putExtra("flag_permisos", sensitive)
				.putExtra("flag_fecha", 0).putExtra("flag_nombre", 0).putExtra("flag_send", 0).putExtra(sort, 1);
		// Bypasses the dialog, so one list activity can be refiltered many times within a single
		// test.
		list.onActivityResult(list.PETICION_FILTRO, Activity.RESULT_OK, data);
		return names(list);
	}

	@Test
	public void filterDialogNarrowsAndSortsTheList() throws Exception {
		Activity_ListaApps list = openList();
		Dialog_Filtros_Apps dialog = openDialog(list);
		assertTrue(dialog.getWindow().isFloating());

		// From the defaults (three origins plus date sort), this unchecks system apps and switches
		// the sort to name.
		dialog.findViewById(R.id.chk_sistema).performClick();
		dialog.findViewById(R.id.chk_nombre).performClick();
		ArrayList<View> apply = new ArrayList<>();
		// The Apply button is located by its visible text rather than by an id.
		dialog.getWindow().getDecorView().findViewsWithText(apply, "Aplicar", View.FIND_VIEWS_WITH_TEXT);
		apply.get(0).performClick();
		assertTrue(dialog.isFinishing());
		// Robolectric does not deliver the result by itself, so the dialog's result code and
		// intent are handed to the list by hand.
		shadowOf(list).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

		List<String> expected = List.of("Security", "Linterna", "Chat", "Banco");
		// Five apps are stored and four are shown, because Reloj, the only system app, is dropped;
		// the name sort runs descending.
		assertEquals("5(4) apps encontradas", header(list));
		assertEquals(expected, names(list));
		// The applied query is the one saved under "filtro" in the "nombrefichero" preferences.
		assertEquals(list.q_filter, RuntimeEnvironment.getApplication().getSharedPreferences("nombrefichero", 0).getString("filtro", null));
		// A brand-new list shows the same narrowed order, which proves the saved query is read
		// back on opening.
		Activity_ListaApps again = openList();
		assertEquals("5(4) apps encontradas", header(again));
		assertEquals(expected, names(again));
	}

	@Test
	public void originsCombineWithOr() throws Exception {
		Activity_ListaApps list = openList();
		// Each origin alone: system gives Reloj, Google gives Banco, and unknown gives Linterna,
		// Chat and Security. Date order puts install time 003 before 001, with Security last.
		assertEquals(List.of("Reloj"), filter(list, 1, 0, 0, 0, 0, "flag_fecha"));
		assertEquals(List.of("Banco"), filter(list, 0, 1, 0, 0, 0, "flag_fecha"));
		assertEquals(List.of("Linterna", "Chat", "Security"), filter(list, 0, 0, 1, 0, 0, "flag_fecha"));
		// Origins add up rather than intersect: system plus Google yields both Banco and Reloj.
		assertEquals(List.of("Banco", "Reloj"), filter(list, 1, 1, 0, 0, 0, "flag_fecha"));
		assertEquals(List.of("Linterna", "Chat", "Reloj", "Security"), filter(list, 1, 0, 1, 0, 0, "flag_fecha"));
		assertEquals(List.of("Linterna", "Banco", "Chat", "Security"), filter(list, 0, 1, 1, 0, 0, "flag_fecha"));
		assertEquals(List.of("Linterna", "Banco", "Chat", "Reloj", "Security"), filter(list, 1, 1, 1, 0, 0, "flag_fecha"));
		// The header shows the total, then in brackets how many the last filter let through.
		assertEquals("5(5) apps encontradas", header(list));
	}

	@Test
	public void servicesAndSensitivePermissionsNarrowWithAnd() throws Exception {
		Activity_ListaApps list = openList();
		// Only Banco declares a service, so services alone keeps just Banco.
		assertEquals(List.of("Banco"), filter(list, 0, 0, 0, 1, 0, "flag_fecha"));
		// Banco passes the sensitive-permission filter, and its requested permissions include
		// READ_SMS.
		assertEquals(List.of("Banco", "Security"), filter(list, 0, 0, 0, 0, 1, "flag_fecha"));
		assertEquals(List.of("Banco"), filter(list, 0, 0, 0, 1, 1, "flag_fecha"));
		// Unknown origin AND sensitive permissions leaves only Security, since neither Linterna
		// nor Chat requests any permission.
		assertEquals(List.of("Security"), filter(list, 0, 0, 1, 0, 1, "flag_fecha"));
		assertEquals(List.of("Banco"), filter(list, 1, 1, 1, 1, 0, "flag_fecha"));
		// With no flag set at all, all five come back, so an empty selection does not mean "match
		// nothing".
		assertEquals(5, filter(list, 0, 0, 0, 0, 0, "flag_fecha").size());
	}

	@Test
	public void sortOrders() throws Exception {
		Activity_ListaApps list = openList();
		BaseDeDatos helper = new BaseDeDatos(list, BaseDeDatos.DB_NAME, null, BaseDeDatos.v_db);
		// Writes mbsend straight into the apps table: Chat 5, Reloj 2, everyone else 0. This gives
		// the send sort a known top two.
		helper.getWritableDatabase().execSQL("UPDATE apps SET mbsend = CASE nombre WHEN 'Chat' THEN 5 WHEN 'Reloj' THEN 2 ELSE 0 END");
		helper.close();

		// The name sort runs descending, Security first and Banco last.
		assertEquals(List.of("Security", "Reloj", "Linterna", "Chat", "Banco"), filter(list, 1, 1, 1, 0, 0, "flag_nombre"));
		// Only the first two rows are compared, because the other three tie at 0 and their order
		// is not pinned.
		assertEquals(List.of("Chat", "Reloj"), filter(list, 1, 1, 1, 0, 0, "flag_send").subList(0, 2));
		// With no sort flag set, the result matches newest-install-first date order.
		assertEquals(List.of("Linterna", "Banco", "Chat", "Reloj", "Security"), filter(list, 1, 1, 1, 0, 0, "none"));
	}

	/**
	 * Returns the box states in a fixed order: indices 0 to 4 are the filters, and 5 to 7 are the
	 * sort boxes fecha, nombre and send.
	 */
	static List<Boolean> boxes(Dialog_Filtros_Apps dialog) {
		List<Boolean> checked = new ArrayList<>();
		for (int id : new int[] { R.id.chk_sistema, R.id.chk_google, R.id.chk_desconocido, R.id.chk_servicios, R.id.chk_permisos,
				R.id.chk_fecha, R.id.chk_nombre, R.id.chk_send }) {
			checked.add(((CheckBox) dialog.findViewById(id)).isChecked());
		}
		return checked;
	}

	@Test
	public void dialogDefaultsAndExclusiveSortBoxes() throws Exception {
		Activity_ListaApps list = openList();
		Dialog_Filtros_Apps dialog = openDialog(list);
		// By default the three origins and the date sort are checked.
		assertEquals(List.of(true, true, true, false, false, true, false, false), boxes(dialog));

		dialog.findViewById(R.id.chk_servicios).performClick();
		dialog.findViewById(R.id.chk_send).performClick();
		// Checking send clears fecha, because the sort boxes exclude each other.
		assertEquals(List.of(true, true, true, true, false, false, false, true), boxes(dialog));
		dialog.findViewById(R.id.chk_nombre).performClick();
		assertEquals(List.of(false, true, false), boxes(dialog).subList(5, 8));
		// Unchecking the active name box does not leave the sort boxes empty: date comes back
		// checked.
		dialog.findViewById(R.id.chk_nombre).performClick();
		assertEquals(List.of(true, false, false), boxes(dialog).subList(5, 8));
		dialog.findViewById(R.id.chk_fecha).performClick();
		// A second dialog opened from the same list does not start from the defaults: it shows
		// services checked and name as the sort, although Apply was never pressed.
		assertEquals(List.of(true, true, true, true, false, false, true, false), boxes(openDialog(list)));
	}
}
