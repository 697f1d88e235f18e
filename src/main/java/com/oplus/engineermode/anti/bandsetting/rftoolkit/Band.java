/*
 * Names one band inside one radio technology and serves as a hash map key for antenna lists.
 * Equality compares technology and number, and the hash is taken from the display label, so two
 * equal bands always hash alike.
 */
package com.oplus.engineermode.anti.bandsetting.rftoolkit;

public class Band {
    private int band;
    private Tech tech;

    public Band(Tech tech, int band) {
        this.tech = tech;
        this.band = band;
    }

    public Band(Band band) {
        this.tech = band.getTech();
        this.band = band.getNumber();
    }

    /**
     * Parses a decimal band number after trimming spaces. Any failure, including a null string,
     * leaves -1. For example, " 3 " gives 3 and "B3" gives -1.
     */
    public Band(Tech tech, String band) {
        this.tech = tech;
        try {
            this.band = Integer.parseInt(band.trim());
        } catch (Exception e) {
            this.band = -1;
        }
    }

    public Tech getTech() {
        return tech;
    }

    public int getNumber() {
        return band;
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    /**
     * Builds a short display label from the technology, e.g. LTE band 3 gives "LTE B3" and NR band
     * 78 gives "N78". Both CDMA kinds share the "BC" form.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        switch (this.tech) {
            case GSM:
                sb.append("G" + band);
                break;
            case WCDMA:
                sb.append("W B" + band);
                break;
            case CDMA: case CDMA_1XEVDO:
                sb.append("BC" + band);
                break;
            case LTE:
                sb.append("LTE B" + band);
                break;
            case NR:
                sb.append("N" + band);
                break;
            default:
                sb.append("B" + band);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        final Band other = (Band) obj;
        if (this.tech != other.getTech()) {
            return false;
        }
        if (this.band != other.getNumber()) {
            return false;
        }

        return true;
    }

}
