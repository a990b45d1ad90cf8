/*
 * Empty class with no fields or methods of its own.
 */
package ru.wm.biblecenter.backend.json;

public class AbstractJsonLoaderData {
}
