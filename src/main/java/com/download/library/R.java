package com.download.library;

public final class R {
    public static final class string {
        public static final int download_click_open;
        public static final int download_coming_soon_download;
        public static final int download_current_downloaded_length;
        public static final int download_current_downloading_progress;
        public static final int download_download_fail = 2131689532;
        public static final int download_file_download;
        public static final int download_paused;
        public static final int download_tips = 2131689535;
        public static final int download_trickter;

        // Assigned here so these ids are not inlined as compile-time constants
        static {
            download_click_open = 2131689528;
            download_coming_soon_download = 2131689529;
            download_current_downloaded_length = 2131689530;
            download_current_downloading_progress = 2131689531;
            download_file_download = 2131689533;
            download_paused = 2131689534;
            download_trickter = 2131689536;
        }

        private string() {
        }
    }

    public static final class xml {
        public static final int download_files_public = 2131886080;

        private xml() {
        }
    }

    private R() {
    }
}
