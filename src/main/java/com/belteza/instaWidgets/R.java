package com.belteza.instaWidgets;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int buttonPadding=0x7f060005;
        public static final int infoWidth=0x7f060004;
        public static final int smallWidgetButtonHeight=0x7f060003;
        public static final int smallWidgetButtonWidth=0x7f060002;
        public static final int smallWidgetHeight=0x7f060001;
        public static final int smallWidgetWidth=0x7f060000;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int background=0x7f020001;
        public static final int bullet_1=0x7f020002;
        public static final int bullet_2=0x7f020003;
        public static final int bullet_2a=0x7f020004;
        public static final int bullet_2b=0x7f020005;
        public static final int bullet_2c=0x7f020006;
        public static final int bullet_3=0x7f020007;
        public static final int bullet_4=0x7f020008;
        public static final int bullet_5=0x7f020009;
        public static final int bullet_6=0x7f02000a;
        public static final int belteza=0x7f02000b;
        public static final int defense_craft=0x7f02000c;
        public static final int forgotten_tales=0x7f02000d;
        public static final int go_to_facebook=0x7f02000e;
        public static final int ic_launcher=0x7f02000f;
        public static final int info=0x7f020010;
        public static final int lion_king=0x7f020011;
        public static final int medieval_empires=0x7f020012;
        public static final int monster_defense=0x7f020013;
        public static final int notification_logo=0x7f020014;
        public static final int promoicon72=0x7f020015;
        public static final int promoicon72_old=0x7f020016;
        public static final int title=0x7f020017;
        public static final int wallpaper=0x7f020018;
        public static final int welcome_logo=0x7f020019;
    }
    public static final class id {
        public static final int list_element=0x7f070001;
        public static final int mainBelteZaInfo=0x7f070005;
        public static final int mainBelteZaTextView=0x7f070004;
        public static final int mainCheckOtherTextView=0x7f070007;
        public static final int mainFacebookIcon=0x7f070006;
        public static final int mainIconImageButon=0x7f070002;
        public static final int mainInstructionsText=0x7f070003;
        public static final int mainPromoDefenseCraftImage=0x7f07000a;
        public static final int mainPromoForgottenTalesImage=0x7f070008;
        public static final int mainPromoLionKingImage=0x7f07000c;
        public static final int mainPromoMedievalEmpiresImage=0x7f070009;
        public static final int mainPromoMonsterDefenseImage=0x7f07000b;
        public static final int textView1=0x7f070000;
        public static final int widgetIconButton=0x7f07000d;
        public static final int widgetInfoButton=0x7f070010;
        public static final int widgetNextButton=0x7f07000e;
        public static final int widgetProgressBar=0x7f070011;
        public static final int widgetWallpaperButton=0x7f07000f;
    }
    public static final class layout {
        public static final int chooser=0x7f030000;
        public static final int list_element=0x7f030001;
        public static final int main=0x7f030002;
        public static final int widget=0x7f030003;
    }
    public static final class string {
        public static final int analitics_dispatch_period=0x7f050002;
        public static final int analitics_token=0x7f050001;
        public static final int app_name=0x7f050003;
        public static final int cdMainFacebook=0x7f050016;
        public static final int cdMainIcon=0x7f05000f;
        public static final int cdMainInstructions=0x7f050021;
        public static final int cdMainPromoCraft=0x7f05001b;
        public static final int cdMainPromoForgotten=0x7f050018;
        public static final int cdMainPromoLionKing=0x7f05001f;
        public static final int cdMainPromoMedieval=0x7f050022;
        public static final int cdMainPromoMonsterDefense=0x7f05001d;
        public static final int cdMainSeparator=0x7f050012;
        public static final int cdWidgetInfoButton=0x7f05000e;
        public static final int cdWidgetNextButton=0x7f05000c;
        public static final int cdWidgetRefreshButton=0x7f05000b;
        public static final int cdWidgetWallpaperButton=0x7f05000d;
        public static final int belteZaLink=0x7f050006;
        public static final int instagram_client_id=0x7f050000;
        public static final int mainBelteZa=0x7f050014;
        public static final int mainBelteZaInfo=0x7f050015;
        public static final int mainCheckOther=0x7f050017;
        public static final int mainDefenseCraft=0x7f05001c;
        public static final int mainForgottenTales=0x7f050019;
        public static final int mainIconCaption=0x7f050010;
        public static final int mainInstructionsText=0x7f050013;
        public static final int mainInstructionsTitle=0x7f050011;
        public static final int mainLionKing=0x7f050020;
        public static final int mainMedievalEmpires=0x7f05001a;
        public static final int mainMonsterDefense=0x7f05001e;
        public static final int mainTitle=0x7f050005;
        public static final int svcChangedWallpaper=0x7f05000a;
        public static final int svcServiceUnavailable=0x7f050007;
        public static final int svcUpdatingWidget=0x7f050008;
        public static final int svcUpdatingWidgetFinished=0x7f050009;
        public static final int widget_refresh=0x7f050004;
    }
    public static final class xml {
        public static final int appwidget_provider=0x7f040000;
    }
}
