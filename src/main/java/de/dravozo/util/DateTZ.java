package de.dravozo.util;

import de.dravozo.xml.XSDate;

/**
 * A point in time together with the offset from UTC it was given in.
 */
public final class DateTZ {

    private final long time;
    private final int offset;

    /**
     * @param time   milliseconds since 1970-01-01T00:00:00Z
     * @param offset offset from UTC in milliseconds (east positive)
     */
    public DateTZ(long time, int offset) {
        this.time = time;
        this.offset = offset;
    }

    /**
     * @return milliseconds since 1970-01-01T00:00:00Z
     */
    public long getTime() {
        return time;
    }

    /**
     * @return offset from UTC in milliseconds
     */
    public int getOffset() {
        return offset;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The 64-bit time is folded into 32 bits the same way Long.hashCode does it.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + offset;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DateTZ other = (DateTZ) obj;
        // The same instant with different offsets is unequal. Example: time 0 with offset 0
        // differs from time 0 with offset 3600000.
        return time == other.time && offset == other.offset;
    }

    /**
     * @return the xs:dateTime text, e.g. {@code 2023-11-14T17:13:20.999-05:00}
     */
    @Override
    public String toString() {
        return XSDate.dateTZToXs(this, 3);
    }
}
