/*
 * Holds a volatile status that DownloadTask polls and cancelDownload sets.
 */
package com.cytaren.app.model.load.download;

public final class DownloadState {
	
	public static final int DOWNLOADING        = 1;
    public static final int DOWNLOAD_CANCELED = 2;
    
    volatile int status = DOWNLOADING;
    	
}
