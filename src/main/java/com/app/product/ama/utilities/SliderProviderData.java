/*
 * Pairs the two providers shown side by side on one slide of SliderAdapterRM; either may be null,
 * which hides that card.
 */
package com.app.product.ama.utilities;

public class SliderProviderData {
   ProviderData dataOdd,dataEven;

    public ProviderData getDataOdd() {
        return dataOdd;
    }

    public void setDataOdd(ProviderData dataOdd) {
        this.dataOdd = dataOdd;
    }

    public ProviderData getDataEven() {
        return dataEven;
    }

    public void setDataEven(ProviderData dataEven) {
        this.dataEven = dataEven;
    }
}
