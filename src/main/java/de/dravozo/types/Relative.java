package de.dravozo.types;

import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.types.impl.AbstractType;

/**
 * The {@code Relative} type represents a numeric value without a unit,
 * optionally bounded by a minimum and a maximum (each with a label) and
 * with a resolution.
 */
public final class Relative extends AbstractType {

    /**
     * Every field may be null. Each one takes part in equals, hashCode and toString.
     */
    private final Double min;
    private final Double max;
    /**
     * The labels are plain text only. Two Relatives with the same bounds but different labels are
     * not equal.
     */
    private final String minLabel;
    private final String maxLabel;
    private final Double resolution;

    /**
     * Initializes the {@code Relative} object. Calls the super constructor and
     * sets the correct type.
     *
     * @param name        the name of the type
     * @param description a (short) description of self; may be {@code null}
     *                    if there is no description
     * @param required    {@code true} if the element is required,
     *                    {@code false} if optional
     * @param min         the minimum value; may be {@code null}
     * @param max         the maximum value; may be {@code null}
     * @param minLabel    the label of the minimum; may be {@code null}
     * @param maxLabel    the label of the maximum; may be {@code null}
     * @param resolution  the resolution; may be {@code null}
     */
    public Relative(String name, String description, boolean required,
                    Double min, Double max, String minLabel, String maxLabel,
                    Double resolution) {
        super(name, description, required, DravozoElementFactory.TYPE_RELATIVE);
        this.min = min;
        this.max = max;
        this.minLabel = minLabel;
        this.maxLabel = maxLabel;
        this.resolution = resolution;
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
     * @return the label of the minimum, or {@code null} if not set
     */
    public String getMinLabel() {
        return minLabel;
    }

    /**
     * @return the label of the maximum, or {@code null} if not set
     */
    public String getMaxLabel() {
        return maxLabel;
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
        // The superclass hash comes first, so name, description, required flag and type code count
        // too. The order of the fields changes the hash value but not equality.
        int result = super.hashCode();
        // Double.hashCode and Double.equals work on the bit pattern, so 0.0 and -0.0 differ here,
        // and NaN equals NaN.
        result = prime * result + ((min == null) ? 0 : min.hashCode());
        result = prime * result + ((max == null) ? 0 : max.hashCode());
        result = prime * result + ((minLabel == null) ? 0 : minLabel.hashCode());
        result = prime * result + ((maxLabel == null) ? 0 : maxLabel.hashCode());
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
        Relative other = (Relative) obj;
        // A null field equals only a null field. The same pattern repeats for all five fields.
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
        if (minLabel == null) {
            if (other.minLabel != null)
                return false;
        }
        else if (!minLabel.equals(other.minLabel))
            return false;
        if (maxLabel == null) {
            if (other.maxLabel != null)
                return false;
        }
        else if (!maxLabel.equals(other.maxLabel))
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
        return "[Relative: name=" + getName() + ";min=" + min + ";max=" + max
                + ";minLabel=" + minLabel + ";maxLabel=" + maxLabel
                + ";resolution=" + resolution + "]";
    }
}
