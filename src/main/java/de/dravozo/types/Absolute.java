package de.dravozo.types;

import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.types.impl.AbstractType;

/**
 * The {@code Absolute} type represents a numeric value with a unit,
 * optionally bounded by a minimum and a maximum and with a resolution.
 */
public final class Absolute extends AbstractType {

    /**
     * All four fields may be null, and all four take part in equals, hashCode and toString.
     */
    private final String unit;
    private final Double min;
    private final Double max;
    private final Double resolution;

    /**
     * Initializes the {@code Absolute} object. Calls the super constructor and
     * sets the correct type.
     *
     * @param name        the name of the type
     * @param description a (short) description of self; may be {@code null}
     *                    if there is no description
     * @param required    {@code true} if the element is required,
     *                    {@code false} if optional
     * @param unit        the unit of the value
     * @param min         the minimum value; may be {@code null}
     * @param max         the maximum value; may be {@code null}
     * @param resolution  the resolution; may be {@code null}
     */
    public Absolute(String name, String description, boolean required,
                    String unit, Double min, Double max, Double resolution) {
        super(name, description, required, DravozoElementFactory.TYPE_ABSOLUTE);
        this.unit = unit;
        this.min = min;
        this.max = max;
        this.resolution = resolution;
    }

    /**
     * @return the unit
     */
    public String getUnit() {
        return unit;
    }

    /**
     * @return the minimum, or {@code null} if not set
     */
    public Double getMin() {
        return min;
    }

    /**
     * @return the maximum, or {@code null} if not set
     */
    public Double getMax() {
        return max;
    }

    /**
     * @return the resolution, or {@code null} if not set
     */
    public Double getResolution() {
        return resolution;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // The hash starts from the superclass value, so name, description, required flag and type
        // code count too.
        int result = super.hashCode();
        result = prime * result + ((unit == null) ? 0 : unit.hashCode());
        // Double.hashCode and Double.equals work on the bit pattern, so 0.0 and -0.0 differ here,
        // and NaN equals NaN.
        result = prime * result + ((min == null) ? 0 : min.hashCode());
        result = prime * result + ((max == null) ? 0 : max.hashCode());
        result = prime * result
                + ((resolution == null) ? 0 : resolution.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals returns false for null and for another class, so obj is non-null and of the
        // same class past this point.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        Absolute other = (Absolute) obj;
        // A null field equals only a null field. The same pattern repeats for min, max and
        // resolution.
        if (unit == null) {
            if (other.unit != null)
                return false;
        }
        else if (!unit.equals(other.unit))
            return false;
        if (min == null) {
            if (other.min != null)
                return false;
        }
        else if (!min.equals(other.min))
            return false;
        if (max == null) {
            if (other.max != null)
                return false;
        }
        else if (!max.equals(other.max))
            return false;
        if (resolution == null) {
            if (other.resolution != null)
                return false;
        }
        else if (!resolution.equals(other.resolution))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // description and the required flag are left out of the text, though they do count in
        // equals.
        return "[Absolute: name=" + getName() + ";unit=" + unit + ";min=" + min
                + ";max=" + max + ";resolution=" + resolution + "]";
    }
}
