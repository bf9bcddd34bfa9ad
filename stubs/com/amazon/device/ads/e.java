// Stand-in for the Amazon Mobile Ads SDK's ad type that its listener calls report on.
package com.amazon.device.ads;

public interface e {
}
