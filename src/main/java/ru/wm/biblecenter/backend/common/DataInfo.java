/*
 * Describes one downloadable data set by display name, relative url and DataType. Identity rests
 * on the url alone, and cache invalidation is weekly unless a subclass overrides it.
 */
package ru.wm.biblecenter.backend.common;

import java.io.Serializable;

import ru.wm.biblecenter.cache.InvalidateStrategy;
import ru.wm.biblecenter.cache.WeeklyInvalidateStrategy;

public class DataInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * AbstractDataLoadingJob clears this when a load ends, whether it succeeded or failed.
     */
    public boolean loading;
    public final String name;
    public final String url;
    public final DataType dataType;

    /**
     * Read when DataTypesConfiguration builds its urls during class initialisation, so changing it
     * later does not alter those urls.
     */
    public static int PROTOCOL_VERSION = 4;

    public DataInfo(String name, String url, DataType dataType) {
        this.loading = false;
        this.name = name;
        this.url = url;
        this.dataType = dataType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an anonymous subclass never equals a plain DataInfo,
        // even with the same url.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DataInfo other = (DataInfo) obj;
        if (url == null) {
            if (other.url != null) {
                return false;
            }
        } else if (!url.equals(other.url)) {
            return false;
        }

        return true;
    }

    public InvalidateStrategy getInvalidateStrategy() {
        return new WeeklyInvalidateStrategy();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return String.format("%s", url);
    }

}
