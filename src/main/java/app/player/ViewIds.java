package app.player;

/**
 * Holds view ids for looking up views; the fields are plain static ints, so any code can reassign
 * them.
 */
public final class ViewIds {


    public static int viewId1 = 2131361897;

    public static int viewId2 = 2131361898;

    public static int viewId3 = 2131361899;

    public static int viewId4 = 2131361900;

    public static int viewId5 = 2131361971;

    public static int viewId6 = 2131361976;

    public static int viewId7 = 2131361977;

    public static int viewId8 = 2131361978;

    public static int viewId9 = 2131361979;

    public static int viewId10 = 2131361980;

    public static int viewId11 = 2131361981;

    public static int viewId12 = 2131361982;

    public static int viewId13 = 2131361983;

    public static int viewId14 = 2131361984;

    public static int viewId15 = 2131361990;

    public static int viewId16 = 2131362037;

    public static int viewId17 = 2131362085;

    public static int viewId18 = 2131362172;

    public static int viewId19 = 2131362185;

    public static int viewId20 = 2131362187;

    public static int viewId21 = 2131362189;

    public static int viewId22 = 2131362190;

    public static int viewId23 = 2131362194;

    public static int viewId24 = 2131362203;

    public static int viewId25 = 2131362205;

    public static int viewId26 = 2131362207;

    public static int viewId27 = 2131362210;

    public static int viewId28 = 2131362214;

    public static int viewId29 = 2131362220;

    public static int viewId30 = 2131362221;

    public static int viewId31 = 2131362224;

    public static int viewId32 = 2131362231;

    public static int viewId33 = 2131362325;

    public static int viewId34 = 2131362326;

    public static int viewId35 = 2131362327;

    public static int viewId36 = 2131362337;

    public static int viewId37 = 2131362338;

    public static int viewId38 = 2131362387;

    public static int viewId39 = 2131362388;

    public static int viewId40 = 2131362389;

    public static int viewId41 = 2131362395;

    public static int viewId42 = 2131362570;

    public static int viewId43 = 2131362599;

    public static int viewId44 = 2131362600;

    public static int viewId45 = 2131362602;

    public static int viewId46 = 2131362603;

    public static int viewId47 = 2131362604;

    public static int viewId48 = 2131362612;

    public static int viewId49 = 2131362615;

    public static int viewId50 = 2131362648;

    public static int viewId51 = 2131362704;

    public static int viewId52 = 2131362830;

    public static int viewId53 = 2131362857;

    public static int viewId54 = 2131362892;

    public static int viewId55 = 2131362911;

    public static int viewId56 = 2131362912;

    public static int viewId57 = 2131362913;

    public static int viewId58 = 2131362914;

    public static int viewId59 = 2131362919;

    public static int viewId60 = 2131362920;

    public static int viewId61 = 2131362970;

    public static int viewId62 = 2131362985;

    public static int viewId63 = 2131362986;

}
