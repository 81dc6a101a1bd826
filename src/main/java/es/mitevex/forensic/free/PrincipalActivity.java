/*
 * Builds a one-screen device audit when the activity starts: it checks for an su binary, reads the
 * unknown-sources, USB-debugging and lock-pattern settings, reads telephony and build data, and
 * lists accounts of six fixed types and the active device administrators. Each result goes to its
 * own TextView. The same results also go into one ContentValues row, which is inserted into the
 * device table of the BaseDeDatos database. A text summary is saved under the key info in a
 * private SharedPreferences file. The storage directories are created before the database helper
 * is built, and a button handler opens the app list activity.
 */
package es.mitevex.forensic.free;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class PrincipalActivity extends Activity { 
	/**
	 * Result views bound from the main layout in onCreate; each bound view later receives one
	 * check's text and color.
	 */
	TextView info_root, info_od, info_adb, info_bk,info_imei,info_adminDevices,info_adminDevices_detail,info_cuentas,info_tlf_detail;
	
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
    
        info_root=(TextView) findViewById(R.id.t_info_root);
        info_od=(TextView) findViewById(R.id.t_info_od);
        info_adb=(TextView) findViewById(R.id.t_info_adb);
        info_bk=(TextView) findViewById(R.id.t_info_bk);
        info_imei=(TextView) findViewById(R.id.t_info_imei);
        info_adminDevices=(TextView) findViewById(R.id.t_info_adminDevices);
        info_adminDevices_detail=(TextView) findViewById(R.id.t_info_adminDevices_detail);
        info_cuentas=(TextView) findViewById(R.id.t_info_cuentas);
       
        // mkdir creates only one level, so /Forensic/ is made first, as DB_PATH lies under it.
        CrearDirectorio(Environment.getExternalStorageDirectory()+"/Forensic/");
        CrearDirectorio(Environment.getExternalStorageDirectory()+BaseDeDatos.DB_PATH);
      
        // Gathers one row across all the checks below and is inserted at the end; the admindevices
        // column is filled only when an admin list was obtained.
        ContentValues nfila = new ContentValues();
        Date d=new Date();
        // Day-month-year with a 24-hour time to the minute, formatted in the default locale.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		String f =df.format(d);
		
        //Root
        if(isRooted()){
        	info_root.setText("Terminal Roteado: SI");
        	info_root.setTextColor(Color.parseColor("#f00b0b"));
        	nfila.put("root", "Terminal Roteado: SI");
        }
        else {
        	info_root.setText("Terminal Roteado: NO");
        	info_root.setTextColor(Color.parseColor("#47e02e"));
        	nfila.put("root", "Terminal Roteado: NO");
        }
    	//Orígenes desconocidos
    	if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS,0) == 1) {
    		info_od.setText("Origenes Desconocidos: SI");
    		nfila.put("od", "Origenes Desconocidos: SI");
    		info_od.setTextColor(Color.parseColor("#f00b0b"));
    	}
    	else {
    		info_od.setText("Origenes Desconocidos: NO");
    		nfila.put("od", "Origenes Desconocidos: NO");
    		info_od.setTextColor(Color.parseColor("#47e02e"));
    	}
    	//Depuracion USB
    	if (android.provider.Settings.Secure.getInt(getContentResolver(),
                android.provider.Settings.Global.ADB_ENABLED, 0) == 1) {
    		info_adb.setText("Depuracion USB: SI");
    		nfila.put("d_usb", "Depuracion USB: SI");
    		info_adb.setTextColor(Color.parseColor("#f00b0b"));
    	}
    	else {
    		info_adb.setText("Depuracion USB: NO");
    		nfila.put("d_usb", "Depuracion USB: NO");
    		info_adb.setTextColor(Color.parseColor("#47e02e"));
    	}
    	//Patron de desbloqueo
		// lock screen password type, read with each password quality as default; the values are not used
		int type_f = Settings.Secure.getInt(getContentResolver(), "lockscreen.password_type",DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
		int type_pat = Settings.Secure.getInt(getContentResolver(), "lockscreen.password_type",DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
		int type_pin = Settings.Secure.getInt(getContentResolver(), "lockscreen.password_type",DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
		int type_pass = Settings.Secure.getInt(getContentResolver(), "lockscreen.password_type",DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC);
		int type_pass_alp = Settings.Secure.getInt(getContentResolver(), "lockscreen.password_type",DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
		int type_pass_alp_num = Settings.Secure.getInt(getContentResolver(), "lockscreen.password_type",DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);

		// Only the pattern-enabled flag decides this result, and the password-type values read
		// above play no part. Here SI gets the passing color and NO gets a third color, the
		// reverse of the checks above.
		if( Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED,0)==1)
		{
	      	info_bk.setText("Patron de Bloqueo: SI");
	    	nfila.put("patron", "Patron de Bloqueo: SI");
	      	info_bk.setTextColor(Color.parseColor("#47e02e"));
		}		
      	else
      	{
    		info_bk.setText("Patron de Bloqueo: NO");
    		info_bk.setTextColor(Color.parseColor("#f3e500"));
    		nfila.put("patron", "Patron de Bloqueo: NO");
    	}
    	//IMEI
    	TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
    	// Builds the multi-line identity text. A null from any telephony getter is appended as the
    	// text null, and the last line has no trailing newline.
    	String info="IMEI: "+tm.getDeviceId()+"\n";
			  String operador=tm.getNetworkOperatorName();
				info+="Operador: "+operador+"\n";
				String tlf=tm.getLine1Number();
			 	info+="Numero Telefono: "+tlf+"\n";
			 	String device=android.os.Build.MODEL;
		    	info+="Modelo: "+device+"\n";
		    	String android_v=android.os.Build.VERSION.RELEASE;
		    	info+="Android Version: "+android_v;
    	//Admin Device
    	String AdminDevices=null;
    	// If a listed admin package cannot be resolved, the exception is only logged and
    	// AdminDevices stays null, so the screen then shows NO.
    	try {
    		AdminDevices	=	getAllAdmins(this);
    	} catch (PackageManager.NameNotFoundException e1) {
    			e1.printStackTrace();
    	}
	    String cuentas_data="";
     	Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts(); 
     	// An account that matches none of the six types adds nothing, while several accounts of
     	// one type each add a line. With no matches the view receives an empty string.
     	for (Account account : accounts) { 
     		if(account.type.equalsIgnoreCase("org.telegram.messenger"))
    		{
     			cuentas_data+="Telegram number: " 	+ account.name + "\n";	    		
    		}
     	 	if(account.type.equalsIgnoreCase("com.paypal.mos.auth"))
     	 	{
     	 		cuentas_data+="Paypal: " 	+ account.name + "\n";
     	 	}
     	 	if (account.type.equalsIgnoreCase("com.google"))
     	 	{
     	 		cuentas_data+="GMAIL: " 	+ account.name + "\n";
     	 	}
     	 	if (account.type.equalsIgnoreCase("com.facebook.auth.login"))
     	 	{
     	 		cuentas_data+="Facebook User: " + account.name + "\n"; 
     	 	}
     	 	if (account.type.equalsIgnoreCase("com.twitter.android.auth.login"))
     	 	{
     	 		cuentas_data+="Twitter User: " + account.name + "\n";
     	 	}
     	 	if ( account.type.equalsIgnoreCase("com.dropbox.android.account"))
     	 	{
     	 		cuentas_data+="DropBox User: " + account.name + "\n";
     	 	}
       }
     	// trim removes the final newline left by the last matched account.
     	info_cuentas.setText(cuentas_data.trim());
		info_cuentas.setTextColor(Color.parseColor("#f00b0b"));
      	// null means either no admin list or a failed lookup. An empty admin list gives an empty
      	// string, which still shows SI with an empty detail view.
      	if(AdminDevices!=null)
     	{
     		info_adminDevices.setText("AdminDevices: SI");
     		info_adminDevices.setTextColor(Color.parseColor("#f3e500"));
     		info_adminDevices_detail.setVisibility(View.VISIBLE);
     		info_adminDevices_detail.setText(AdminDevices.trim());
     		info_adminDevices_detail.setTextColor(Color.parseColor("#f3e500"));
     		nfila.put("admindevices", AdminDevices.trim());
     	}     	
    	else 
    	{ 
    		info_adminDevices.setText("AdminDevices: NO");
    		info_adminDevices.setTextColor(Color.parseColor("#47e02e"));
    		info_adminDevices_detail.setVisibility(View.GONE);
    	}
    	
    	// Opened after the directories exist; the row is inserted and the handle is closed
    	// straight away.
    	BaseDeDatos db1 = new BaseDeDatos(this,BaseDeDatos.DB_NAME,null,BaseDeDatos.v_db);
    	SQLiteDatabase db=db1.getWritableDatabase();
		// getDeviceId is called again here instead of reusing the value already placed in info.
		nfila.put("imei", tm.getDeviceId());
		nfila.put("modelo", device);
		nfila.put("android_v", android_v);
		nfila.put("fecha", f);
		nfila.put("operador", operador);
		db.insert("device", null, nfila);
		db.close();
		
		// Joins the identity text with four check lines in the order USB debugging, lock pattern,
		// unknown sources and root; recuperar_Str can read it back under the key info.
		String info1=info+"\n"+info_adb.getText()+"\n"+info_bk.getText()+"\n"+info_od.getText()+"\n"+info_root.getText();
    	salvar_str("info",info1);
    	
    	info_imei.setText(info);
    	info_imei.setTextColor(Color.parseColor("#47e02e"));
		
    }
    
    /**
     * Has the public void (View) signature that an android:onClick layout attribute needs, and
     * starts Activity_ListaApps with no extras.
     */
    public void b_listado_apps(View v)
    {
    	Intent i=new Intent(this,Activity_ListaApps.class);
    	startActivity(i);
    }
    
    /**
     * Root is judged only by whether a file named su exists in one of the directories that
     * findBinary checks.
     */
    private static boolean isRooted() {
	       return findBinary("su");
	}
    
    /**
     * All three preference helpers use the same private file nombrefichero, and commit writes the
     * change before returning.
     */
    public void salvar_str(String parametro,String valor){
   	 
   	final String nombrefichero = "nombrefichero";
   	    SharedPreferences preferencias = getSharedPreferences(nombrefichero, Context.MODE_PRIVATE);
   	    SharedPreferences.Editor editor = preferencias.edit();
   	 
   	    
   	    editor.putString(parametro, valor);
   	    editor.commit();
   	}
    
    public String recuperar_Str(String parametro){
       	 
       	final String nombrefichero = "nombrefichero";
       	    SharedPreferences preferencias = getSharedPreferences(nombrefichero, Context.MODE_PRIVATE);
       	    // A missing key returns the string 0, so a caller cannot tell an absent value from a
       	    // stored 0.
       	    String valor=preferencias.getString(parametro, "0");
       	   
       	  return valor;
       	}
    
    public void salvar_int(String parametro,int valor)
   	{
   	 
   	final String nombrefichero = "nombrefichero";
   	    SharedPreferences preferencias = getSharedPreferences(nombrefichero, Context.MODE_PRIVATE);
   	    SharedPreferences.Editor editor = preferencias.edit();
   	    
   		// Reading this key back with recuperar_Str would throw ClassCastException, because that
   		// method calls getString on it.
   		editor.putInt(parametro, valor);
   		editor.commit();
   	}
    
    public static boolean findBinary(String binaryName) {

        boolean found = false;
        if (!found) {
            // The loop stops at the first of the eight directories that holds a file with this
            // name. For example, with su only in /system/xbin/ it returns true on the third check.
            // Existence alone counts, not whether the file can be executed.
            String[] places = { "/sbin/", "/system/bin/", "/system/xbin/",
                    "/data/local/xbin/", "/data/local/bin/",
                    "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };

            for (String where : places) {
                if (new File(where + binaryName).exists()) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }   
    
    public void CrearDirectorio(String path)
    {
    	 File dir1=new File(path);
			  // An existing path is left as it is. mkdir creates only the last path element and
			  // returns false, without throwing, when the parent is missing.
			  if(!dir1.exists()) dir1.mkdir();
    }
    
    /**
     * Returns null when the policy manager reports no active admins. Otherwise it returns one
     * application label per admin, each followed by a newline, so two admins give Label1, newline,
     * Label2, newline. A package that cannot be found throws and discards the whole list.
     */
    private String getAllAdmins(Context mContext) throws PackageManager.NameNotFoundException
    {
    	 String listaAdmin = null;
    	 DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);   	 
    	 List<ComponentName> adminList = dpm.getActiveAdmins();
    	 if(adminList != null)
    	 {
    		 listaAdmin="";
    	    for(ComponentName app:adminList)
    	    {
    	    	 PackageManager pm = getPackageManager();
	    	     ApplicationInfo applicationInfo =pm.getApplicationInfo(app.getPackageName(), 0);
	    	     listaAdmin +=pm.getApplicationLabel(applicationInfo) +"\n";
    	    }
    	 }       
    	    return listaAdmin;
    }
    
    private String getPasswordType() {
    	
        String listaAdmin = null;
    	DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName name= dpm.getActiveAdmins().get(0);
		
		int quality= dpm.getPasswordQuality(null);     
        dpm.getPasswordQuality(null);
        
		return listaAdmin;    
    }  
    
    // Returns the name of the Telegram account registered on the device
    public String get_telegram_account()
    { 
    	String tlf="";
    	Pattern pattern = Patterns.EMAIL_ADDRESS;
    	Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts(); 
    	for (Account account : accounts) { 
    	// With several matching accounts the last one in getAccounts order wins, and with none the
    	// empty string is returned.
    	if(account.type.equalsIgnoreCase("org.telegram.messenger"))
    		{
    	    	tlf=account.name;
    		}
    	} 
    	return tlf;
    }
}
