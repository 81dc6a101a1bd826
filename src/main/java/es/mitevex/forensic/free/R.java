package es.mitevex.forensic.free;

public final class R {
    public static final class array {
        public static final int Meses=0x7f040003;
        public static final int array_permision_2=0x7f040004;
        public static final int select_accion=0x7f040001;
        public static final int select_action_longClick_list=0x7f040002;
        public static final int select_image=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bag=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int bg_button=0x7f020002;
        public static final int bg_info=0x7f020003;
        public static final int enviar=0x7f020004;
        public static final int filter=0x7f020005;
        public static final int icon_96=0x7f020006;
        public static final int lista=0x7f020007;
        public static final int setting1=0x7f020008;
        public static final int sync=0x7f020009;
    }
    public static final class id {
        public static final int b_filtro=0x7f070016;
        public static final int blista=0x7f070019;
        public static final int chk_desconocido=0x7f070004;
        public static final int chk_fecha=0x7f070007;
        public static final int chk_google=0x7f070003;
        public static final int chk_nombre=0x7f070008;
        public static final int chk_permisos=0x7f070005;
        public static final int chk_send=0x7f070009;
        public static final int chk_servicios=0x7f070006;
        public static final int chk_sistema=0x7f070002;
        public static final int info1=0x7f070015;
        public static final int itemData=0x7f070001;
        public static final int itemDescription=0x7f07000c;
        public static final int itemFecha1=0x7f07000e;
        public static final int itemFondo=0x7f07000b;
        public static final int itemList=0x7f07000a;
        public static final int itemMB=0x7f070010;
        public static final int itemMarket=0x7f07000f;
        public static final int itemReceivers=0x7f070011;
        public static final int itemRuta=0x7f07000d;
        public static final int itemServicios=0x7f070012;
        public static final int itemName=0x7f070000;
        public static final int itemPermisos=0x7f070013;
        public static final int itemPermisos2=0x7f070014;
        public static final int t_info1=0x7f07001a;
        public static final int t_info2=0x7f07001f;
        public static final int t_info3=0x7f070022;
        public static final int t_info4=0x7f070024;
        public static final int t_info_adb=0x7f07001c;
        public static final int t_info_adminDevices=0x7f070020;
        public static final int t_info_adminDevices_detail=0x7f070021;
        public static final int t_info_bk=0x7f07001e;
        public static final int t_info_cuentas=0x7f070023;
        public static final int t_info_imei=0x7f070025;
        public static final int t_info_od=0x7f07001d;
        public static final int t_info_root=0x7f07001b;
        public static final int listaFiles=0x7f070018;
        public static final int ruta=0x7f070017;
    }
    public static final class layout {
        public static final int custondialog_sr=0x7f030000;
        public static final int dialog_lista_app_filtros=0x7f030001;
        public static final int itemrow=0x7f030002;
        public static final int lista=0x7f030003;
        public static final int lista_files=0x7f030004;
        public static final int main=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f050004;
        public static final int b_borrar=0x7f05000a;
        public static final int b_cargar=0x7f05000d;
        public static final int b_crear=0x7f050009;
        public static final int b_editar=0x7f05000c;
        public static final int b_guardar=0x7f050008;
        public static final int b_lista=0x7f050005;
        public static final int b_opcion=0x7f05000f;
        public static final int b_salvar=0x7f05000e;
        public static final int b_volver=0x7f05000b;
        public static final int banner_ad_unit_id=0x7f05001a;
        public static final int banner_ad_unit_id_test=0x7f05001b;
        public static final int dialog_acciones=0x7f050015;
        public static final int dialog_cargar=0x7f050012;
        public static final int dialog_no=0x7f050014;
        public static final int dialog_si=0x7f050013;
        public static final int galeria=0x7f050007;
        public static final int lista_vacia=0x7f050011;
        public static final int path_backup=0x7f050000;
        public static final int path_fotos=0x7f050002;
        public static final int path_fotos_visible=0x7f050003;
        public static final int path_raiz=0x7f050001;
        public static final int select=0x7f050006;
        public static final int t_dosis=0x7f050010;
        public static final int texto1=0x7f050016;
        public static final int texto2=0x7f050017;
        public static final int texto3=0x7f050018;
        public static final int texto4=0x7f050019;
    }
    public static final class style {
        public static final int boldText=0x7f060000;
        public static final int normalText=0x7f060001;
        public static final int CodeFont=0x7f060002;
        public static final int CodeFont0=0x7f060004;
        public static final int CodeFont1=0x7f060005;
        public static final int CodeFont2=0x7f060006;
        public static final int CodeFont_titulos=0x7f060003;
        public static final int CodeFont_opciones=0x7f060007;
        public static final int CodeFont_opciones_titulo=0x7f060008;
        public static final int CodeFont_filtros_checks=0x7f060009;
        public static final int Linea_Separadora_opciones=0x7f06000a;
    }
}
