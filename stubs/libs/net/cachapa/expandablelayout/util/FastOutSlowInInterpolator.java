// Stand-in for expandablelayout's net.cachapa.expandablelayout.util.FastOutSlowInInterpolator (the library
// is not on Maven Central): the same curve, taken from AndroidX.
package net.cachapa.expandablelayout.util;

public class FastOutSlowInInterpolator extends androidx.interpolator.view.animation.FastOutSlowInInterpolator {
}
