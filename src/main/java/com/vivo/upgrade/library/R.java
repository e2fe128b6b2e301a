package com.vivo.upgrade.library;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int vivo_upgrade_file_paths = 2132017161;

        private xml() {
        }
    }

}
