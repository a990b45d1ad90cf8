/*
 * Contract for encrypting the files of a Bible described by an IBibleInfo.
 */
package ru.wm.biblecenter.model.bible;

public interface IBibleEncrypter {

	void encrypt(IBibleInfo bibleInfo);

}
