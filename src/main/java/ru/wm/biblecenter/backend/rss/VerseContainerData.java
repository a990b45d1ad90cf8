/*
 * Declares a container that accepts verses and returns its last verse.
 */
package ru.wm.biblecenter.backend.rss;

import ru.wm.biblecenter.model.Verse;

public interface VerseContainerData {

    void addVerse(final Verse verse);

    Verse getLastVerse();

}
