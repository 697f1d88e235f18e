/*
 * Supplies the list of bands that are available for one radio technology.
 */
package com.oplus.rftoolkitlib.interfaces;

import com.oplus.rftoolkitlib.Band;
import com.oplus.rftoolkitlib.enumtype.RadioTech;

import java.util.List;

public interface BandCapQuery {
    List<Band> getBands(RadioTech radioTech);
}
