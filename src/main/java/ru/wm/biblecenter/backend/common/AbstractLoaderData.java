/*
 * Serializable base for loaded data, carrying the server date it was stamped with.
 */
package ru.wm.biblecenter.backend.common;

import java.io.Serializable;
import java.util.Date;

public abstract class AbstractLoaderData implements Serializable {

    public Date lastUpdate;

}
