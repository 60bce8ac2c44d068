// Stand-in for the Facebook Audience Network SDK, which no registry here serves: it loads no ad.
package com.facebook.ads;

public class AdError {
}
