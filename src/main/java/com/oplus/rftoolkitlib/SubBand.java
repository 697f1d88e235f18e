/*
 * Names one divided part of a Band by pairing a Band built from the given one with a sub index,
 * and gives value equality and hashing over both.
 */
package com.oplus.rftoolkitlib;

public class SubBand {
    private Band band;
    private int divided;

    public SubBand(Band band, int divided) {
        this.band = new Band(band);
        this.divided = divided;
    }

    public SubBand(PATestCase testcase) {
        this.band = new Band(testcase.getBand());
        this.divided = testcase.subBand;
    }

    public SubBand(SubBand another) {
        this.band = new Band(another.getBand());
        this.divided = another.getSub();
    }

    public int hashCode() {
        // Hashes the toString text, for example the band's text followed by "-3" for divided 3.
        // Equal instances hash alike only while equal Bands also give equal toString text.
        return this.toString().hashCode();
    }

    public String toString() {
        return this.band.toString() + "-" + this.divided;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SubBand other = (SubBand) obj;
        if (!this.band.equals(other.getBand()))
            return false;
        if (this.divided != other.getSub())
            return false;
        return true;
    }

    public Band getBand() {
        return this.band;
    }

    public int getSub() {
        return this.divided;
    }
}
