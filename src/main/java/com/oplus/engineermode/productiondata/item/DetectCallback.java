package com.oplus.engineermode.productiondata.item;

import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;

/**
 * All check items will callback this when complete
 */
public interface DetectCallback {

    /**
     * Detect done callback
     *
     * @param category Detect result of category
     */
    void detectDone(ProductionDataDetailCategory category);
}
