/*
 * Holds a band filter read from configuration, either a type keyword (any, tdd or fdd) or a list
 * of band numbers but never both, and tests a Band against it.
 */
package com.oplus.rftoolkitlib;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BandConfig {

    private String type = "";
    private List<Integer> number = new ArrayList<Integer>();

    /**
     * A recognised type wins and the number string is then ignored. Numbers are comma-separated;
     * an entry that fails to parse is stored as 0, so "1, 3,x" gives [1, 3, 0].
     */
    public BandConfig(String type, String number) {
        if (type != null && !type.isEmpty()) {
            String tp = type.trim();
            if (tp.equalsIgnoreCase("any") || tp.equalsIgnoreCase("tdd")
                    || tp.equalsIgnoreCase("fdd")) {
                this.type = tp.toLowerCase(Locale.getDefault());
            }
        }
        if (this.type.isEmpty() && number != null && !number.isEmpty()) {
            String[] numbers = number.split(",");
            for (String b : numbers) {
                int n = 0;
                try {
                    n = Integer.parseInt(b.trim());
                } catch (NumberFormatException e) {
                }
                this.number.add(n);
            }
        }
    }

    public boolean bandEqual(Band band) {
        for (Integer b : number) {
            if (b.equals(band.getNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches nothing when only numbers were given; since && binds tighter than ||, "any" matches
     * every band while "tdd" and "fdd" split on isTdd().
     */
    public boolean typeEqual(Band band) {
        if (!type.isEmpty() && (type.equalsIgnoreCase("any")
                || type.equalsIgnoreCase("tdd") && band.isTdd()
                || type.equalsIgnoreCase("fdd") && !band.isTdd())) {
            return true;
        }
        return false;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (type.isEmpty()) {
            sb.append(number.toString());
        } else {
            sb.append(type);
        }
        return sb.toString();
    }

    public List<Integer> getNumber() {
        return number;
    }

}
