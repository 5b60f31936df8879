package com.calnomex.lauralara;

public final class R {

    private R() {}

    public static final class drawable {
        public static int app_icon = 0x7f010000;
        public static int avatares_realistas = 0x7f010001;
        public static int brinquedos_reais = 0x7f010002;
        public static int cenario_alimentacao = 0x7f010003;
        public static int cenario_escovar_dentes = 0x7f010004;
        public static int cenario_lavar_maos = 0x7f010005;
        public static int cenario_licao_casa = 0x7f010006;
        public static int gemeas = 0x7f010007;
        public static int gemeas_abraco = 0x7f010008;
        public static int ic_launcher = 0x7f010009;
        public static int lara_carry = 0x7f01000a;
        public static int lara_pick4 = 0x7f01000b;
        public static int lara_place3 = 0x7f01000c;
        public static int lara_sprites = 0x7f01000d;
        public static int lara_walk6 = 0x7f01000e;
        public static int laura_carry = 0x7f01000f;
        public static int laura_pick4 = 0x7f010010;
        public static int laura_place3 = 0x7f010011;
        public static int laura_sprites = 0x7f010012;
        public static int laura_walk6 = 0x7f010013;
        public static int objetos_rotina = 0x7f010014;
        public static int quarto = 0x7f010015;

        private drawable() {}
    }

    public static final class raw {
        public static int audio_completo_narradora = 0x7f020000;
        public static int bonus = 0x7f020001;
        public static int colocar = 0x7f020002;
        public static int conclusao = 0x7f020003;
        public static int fala_01 = 0x7f020004;
        public static int fala_02 = 0x7f020005;
        public static int fala_03 = 0x7f020006;
        public static int fala_04 = 0x7f020007;
        public static int fala_05 = 0x7f020008;
        public static int fala_06 = 0x7f020009;
        public static int fala_07 = 0x7f02000a;
        public static int fala_08 = 0x7f02000b;
        public static int fala_09 = 0x7f02000c;
        public static int fala_10 = 0x7f02000d;
        public static int fala_11 = 0x7f02000e;
        public static int fala_12 = 0x7f02000f;
        public static int fala_13 = 0x7f020010;
        public static int fala_14 = 0x7f020011;
        public static int fala_15 = 0x7f020012;
        public static int fala_16 = 0x7f020013;
        public static int fala_17 = 0x7f020014;
        public static int fala_18 = 0x7f020015;
        public static int fala_19 = 0x7f020016;
        public static int fala_20 = 0x7f020017;
        public static int fala_21 = 0x7f020018;
        public static int fala_22 = 0x7f020019;
        public static int fala_23 = 0x7f02001a;
        public static int novo_audio_ambiente = 0x7f02001b;
        public static int passo = 0x7f02001c;
        public static int passos_meninas = 0x7f02001d;
        public static int pegar = 0x7f02001e;

        private raw() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f030000;

        private style() {}
    }
}
