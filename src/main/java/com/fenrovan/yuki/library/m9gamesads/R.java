package com.fenrovan.yuki.library.m9gamesads;

public final class R {
    private R() {
    }

    public static final class xml {
        public static int gdt_file_path = 0x7f120004;
        public static int pangle_file_paths = 0x7f120007;

        private xml() {
        }
    }
}
