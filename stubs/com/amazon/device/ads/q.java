// Stand-in for the Amazon Mobile Ads SDK's ad listener, letter-named as the Amazon wrappers
// implement it: a(ad, properties) loaded, a(ad, error) failed to load, a(ad) expanded,
// b(ad) collapsed, c(ad) dismissed. Calls arrive on the main looper.
package com.amazon.device.ads;

public interface q {
    void a(e ad, w properties);

    void a(e ad, m error);

    void a(e ad);

    void b(e ad);

    void c(e ad);
}
