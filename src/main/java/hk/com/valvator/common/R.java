package hk.com.valvator.common;

public final class R {
    public static final class array {
        public static final int empty=2130837535;
    }
    public static final class color {
        public static final int number_pad_common=2131034213;
        public static final int number_pad_delete=2131034214;
        public static final int number_pad_tick=2131034215;
    }
    public static final class drawable {
        public static final int error=2131165629;
        public static final int label_active=2131165897;
        public static final int label_normal=2131165898;
        public static final int message_background=2131165910;
        public static final int message_read=2131165911;
        public static final int message_unread=2131165912;
        public static final int progress_style=2131165973;
        public static final int tick=2131166033;
    }
    public static final class id {
        public static final int btnCancel=2131231035;
        public static final int btnConfirm=2131231048;
        public static final int btnNegative=2131231093;
        public static final int btnNum0=2131231099;
        public static final int btnNum1=2131231100;
        public static final int btnNum2=2131231101;
        public static final int btnNum3=2131231102;
        public static final int btnNum4=2131231103;
        public static final int btnNum5=2131231104;
        public static final int btnNum6=2131231105;
        public static final int btnNum7=2131231106;
        public static final int btnNum8=2131231107;
        public static final int btnNum9=2131231108;
        public static final int btnNumConfirm=2131231109;
        public static final int btnNumDelete=2131231110;
        public static final int btnPositive=2131231113;
        public static final int btnpanel=2131231180;
        public static final int imgIcon=2131231377;
        public static final int lblContent=2131231499;
        public static final int lblLicenseNo=2131231517;
        public static final int lblMessage=2131231523;
        public static final int lblMessage2=2131231524;
        public static final int lblTime=2131231563;
        public static final int lblTitle=2131231567;
        public static final int pnlDummy=2131231710;
        public static final int pnlTitle=2131231732;
        public static final int pnlTopContainer=2131231733;
        public static final int txtContent=2131231929;
    }
    public static final class layout {
        public static final int dialog_detail_edittext=2131427385;
        public static final int dialog_pull_message=2131427390;
        public static final int dialog_yes_no=2131427400;
        public static final int listitem_dropdown=2131427426;
        public static final int userctrl_number_pad=2131427499;
        public static final int userctrl_number_pad_cross2=2131427500;
        public static final int userctrl_number_pad_horizontal=2131427501;
    }
    public static final class string {
        public static final int ErrAuthFail=2131624044;
        public static final int ErrInternetFail=2131624046;
        public static final int ErrInternetFailLongTerm=2131624047;
        public static final int action_settings=2131624282;
        public static final int app_name=2131624290;
        public static final int arrow_left=2131624291;
        public static final int cancel=2131624307;
        public static final int confirm=2131624374;
        public static final int cross=2131624378;
        public static final int decimal=2131624384;
        public static final int delete=2131624389;
        public static final int empty=2131624404;
        public static final int message=2131624493;
        public static final int no=2131624528;
        public static final int num0=2131624538;
        public static final int num1=2131624539;
        public static final int num15=2131624540;
        public static final int num2=2131624541;
        public static final int num3=2131624542;
        public static final int num30=2131624543;
        public static final int num4=2131624544;
        public static final int num45=2131624545;
        public static final int num5=2131624546;
        public static final int num6=2131624547;
        public static final int num60=2131624548;
        public static final int num7=2131624549;
        public static final int num8=2131624550;
        public static final int num9=2131624551;
        public static final int ok=2131624553;
        public static final int tick=2131624590;
        public static final int yes=2131624609;
    }
    public static final class style {
        public static final int AppBaseTheme=2131689476;
        public static final int AppTheme=2131689477;
        public static final int CommonButton=2131689631;
        public static final int CommonColumn=2131689632;
        public static final int CommonLabel=2131689633;
        public static final int CommonLabel_Box=2131689634;
        public static final int CommonLabel_Box_Active=2131689635;
        public static final int CommonLabel_Header=2131689636;
        public static final int CommonLabel_L=2131689637;
        public static final int CommonRow=2131689638;
        public static final int KeyPadButton=2131689641;
        public static final int KeyPadButton_Action=2131689642;
        public static final int KeyPadButton_Right=2131689643;
        public static final int KeyPadButton_horizontal=2131689644;
        public static final int KeyPadButton_horizontal_Action=2131689645;
        public static final int KeyPadButton_horizontal_Right=2131689646;
        public static final int PanelBorder=2131689647;
        public static final int PullMessageDialog=2131689660;
    }
}
