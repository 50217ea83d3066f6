// Stand-in for the AdColony SDK's ad, as handed to listeners; nothing is read from it.
package com.jirbo.adcolony;

public class AdColonyAd {
}
