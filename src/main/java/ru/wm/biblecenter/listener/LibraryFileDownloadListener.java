/*
 * Callback that is handed the library item whose file should be downloaded.
 */
package ru.wm.biblecenter.listener;

import ru.wm.biblecenter.model.library.LibraryItem;

public interface LibraryFileDownloadListener {

    void processItemDownload(LibraryItem libraryItem);
    
}
